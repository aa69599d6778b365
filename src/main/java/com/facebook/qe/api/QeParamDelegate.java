/*
 * Forwards every parameter lookup unchanged to a wrapped provider, so the results, defaults and
 * null handling all come from that delegate. Nothing is checked, cached or converted here.
 */
package com.facebook.qe.api;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.infer.annotation.NullsafeStrict;

@Nullsafe(Nullsafe.Mode.RUNTIME)
@NullsafeStrict
public class QeParamDelegate implements QeParamProvider {

  /**
   * Volatile, so a reference written here is seen by any thread calling the getters, without
   * locking.
   */
  private volatile QeParamProvider delegate;

  public QeParamDelegate(QeParamProvider delegate){
    this.delegate = delegate;
  }

  @Override
  public String getString(final int universeId, final char type, final String keyString) {
    // The arguments pass through exactly as received, including the type char and key string.
    return delegate.getString(universeId, type, keyString);
  }

  @Override
  public int getInt(final int universeId, final int keyId, final int defaultValue) {
    return delegate.getInt(universeId, keyId, defaultValue);
  }

  @Override
  public boolean getBooleanForKey(final int universeId, final short keyId, final boolean def) {
    // The short key id is forwarded as a short, matching the delegate's overload instead of
    // widening.
    return delegate.getBooleanForKey(universeId, keyId, def);
  }

  @Override
  public String getStringForKey(final int universeId, final int keyId, char type, final String def) {
    return delegate.getStringForKey(universeId, keyId, type, def);
  }

  @Override
  public boolean getBoolean(final int universeId, final int keyId, short flagField, final boolean def) {
    return delegate.getBoolean(universeId, keyId, flagField, def);
  }
}
