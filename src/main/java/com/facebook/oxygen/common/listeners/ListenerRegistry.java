/*
 * Combines a caller-supplied listener set with a weak-keyed map whose entries disappear once their
 * keys are collected. getListeners returns Guava's live, unmodifiable union view of both sides.
 */
package com.facebook.oxygen.common.listeners;

import com.facebook.infer.annotation.Nullsafe;
import com.google.common.collect.MapMaker;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class ListenerRegistry<LISTENER> {

  private final Set<LISTENER> listeners;
  private final Map<LISTENER, Boolean> weakListeners;

  public ListenerRegistry(final Set<LISTENER> listeners) {
    this.listeners = listeners;
    this.weakListeners = new MapMaker().weakKeys().makeMap();
  }

  public Set<LISTENER> getListeners() {
    return Sets.union(listeners, weakListeners.keySet());
  }
}
