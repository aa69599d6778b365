/*
 * Declares lookups of experiment parameters keyed by a universe id together with either a key
 * string or a numeric key id. Four of the five lookups take a default-value argument; getString by
 * key string does not.
 */
package com.facebook.qe.api;

/**
 * Interface that allows access to QE parameters.
 */
public interface QeParamProvider {

  String getString(final int universeId, final char type, final String keyString);

  int getInt(final int universeId, final int keyId, final int defaultValue);

  boolean getBooleanForKey(final int universeId, final short keyId, final boolean def);

  String getStringForKey(final int universeId, final int keyId, char type, final String def);

  boolean getBoolean(final int universeId, final int keyId, short flagField, final boolean def);

}
