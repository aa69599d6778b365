/*
 * Holds one name that SecurePendingIntentBase's builder writes into the "_ci_origin_" extra of
 * each intent it builds.
 */
package com.facebook.secure.common;

/** Names where an intent built by SecurePendingIntent comes from; the builder records it on the intent. */
public final class IntentOrigin {
  private final String name;

  public IntentOrigin(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
