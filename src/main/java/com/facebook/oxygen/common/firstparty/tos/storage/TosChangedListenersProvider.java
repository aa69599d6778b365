package com.facebook.oxygen.common.firstparty.tos.storage;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.di.BindingIds;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;

import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class TosChangedListenersProvider implements javax.inject.Provider {

  private final Set<TosChangedListener> listeners;

  public TosChangedListenersProvider() {
    // The set is read once at construction; every getListeners call re-sorts this same set.
    listeners = InjectorRegistry.getSet(BindingIds.TOS_CHANGED_LISTENERS);
  }

  /**
   * Returns a freshly sorted set, typed as Object because the Provider is raw.
   */
  @Override
  public Object get() {
    return getListeners();
  }

  public static final TosChangedListenersProvider provide(
      int id,
      InjectionContext context,
      Object qualifier) {
    return new TosChangedListenersProvider();
  }

  public SortedSet<TosChangedListener> getListeners() {
    // A new TreeSet is built on every call. URGENT sorts before NORMAL because of the enum
    // declaration order. Within one priority, listeners keep the iteration order of the injected
    // set, since a tie always places the new element after existing ones.
    SortedSet<TosChangedListener> sortedListeners =
        new TreeSet<>(
            (TosChangedListener a, TosChangedListener b) -> {
      // Attention, this function may *NOT* return 0 if both objects are different
      // Otherwise one of the objects would get evicted from the TreeSet
      // Never compare two TosChangedListeners and return 0,
      // although their priority might be equal

      int priorityComperator = a.getPriority().compareTo(b.getPriority());
      if (priorityComperator != 0) {
        return priorityComperator;
      } else {
        // Always return a number distinct from zero so we
        // keep the listener on TreeSet
        return 1;
      }
    });
    sortedListeners.addAll(listeners);
    return sortedListeners;
  }
}
