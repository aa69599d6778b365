/*
 * Collects binder ids that resolved to null, in a thread-safe set where a repeated id is stored
 * once.
 */
package com.facebook.inject;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class MissingBindingRecorder {

  public static Set<Integer> ids = new CopyOnWriteArraySet<Integer>();

  public static void add(int id) {
    ids.add(id);
  }
}
