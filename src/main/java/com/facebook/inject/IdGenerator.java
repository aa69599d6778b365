/*
 * Interns Integer keys in a concurrent map that only grows.
 */
package com.facebook.inject;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Gives one canonical Integer object per binder id. InjectorRegistry locks on it and keys its
 * singleton map with it, so equal ids must always give the same object.
 */
public class IdGenerator {

  private static final ConcurrentHashMap<Integer, Integer> keys =
      new ConcurrentHashMap<Integer, Integer>();

  public static Integer keyFor(int binderId) {
    // Integer.valueOf alone shares objects only for -128 to 127, so an id like 421 would give a
    // new object each time; putIfAbsent settles races by returning whichever key was stored first.
    Integer key = Integer.valueOf(binderId);
    Integer existing = keys.putIfAbsent(key, key);
    return existing == null ? key : existing;
  }
}
