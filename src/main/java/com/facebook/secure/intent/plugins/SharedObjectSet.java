/*
 * Holds one static set of arbitrary objects, which every caller of getObjects reads and changes
 * directly.
 */
package com.facebook.secure.intent.plugins;

import com.facebook.infer.annotation.Nullsafe;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@Nullsafe(Nullsafe.Mode.LOCAL)
public final class SharedObjectSet {

  /**
   * Backed by ConcurrentHashMap keys, so null elements are rejected and iterating never throws
   * ConcurrentModificationException.
   */
  private static final Set<Object> objects =
      Collections.newSetFromMap(new ConcurrentHashMap<>());

  /** Returns the shared, thread-safe set itself, not a copy. */
  public static Set<Object> getObjects() {
    return objects;
  }
}
