/*
 * Presents a fixed array of binder ids as a lazy read-only Set. Its iterator resolves each id
 * through a provider on demand and skips ids that resolve to null, so nothing is built until
 * iteration.
 */
package com.facebook.inject;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A multibound set: it holds the binder ids of its members and resolves each one when it is
 * iterated. Until a provider is set, members resolve in the set's own scope; InjectorRegistry sets
 * one that resolves them as registry singletons.
 */
public class UltralightMultiBind<T> extends AbstractSet<T> {

  final InjectionContext scope;
  private final int[] ids;
  /**
   * Volatile so that a provider set on one thread is seen by iterators created on another. Each
   * iterator reads it once, when it is created.
   */
  private volatile IntFunction provider;

  public UltralightMultiBind(InjectionContext scope, int[] ids) {
    this.scope = scope;
    this.ids = ids;
  }

  public boolean needsProvider() {
    return provider == null;
  }

  public void setProvider(IntFunction provider) {
    this.provider = provider;
  }

  int[] indices() {
    return ids;
  }

  @Override
  public int size() {
    // Counts ids, not resolved members, so size can be larger than the number of elements
    // iteration yields when some slots resolve to null.
    return indices().length;
  }

  @Override
  public Iterator<T> iterator() {
    final int[] members = indices();
    // The source is fixed per iterator. A provider set mid-iteration only affects later iterators,
    // and without one each iterator gets a new MultiBindProvider over this set.
    final IntFunction source = provider == null ? new MultiBindProvider(this) : provider;
    return new Iterator<T>() {
      private int next = 0;
      // Holds a member resolved by hasNext until next takes it, so repeated hasNext calls never
      // resolve an id twice.
      private Object pending;

      // A member whose slot builds nothing (its class is not in the build) is not in the set.
      private boolean advance() {
        // Example: for ids {4, 7, 9} where 7 resolves to null, iteration yields the members for 4
        // and 9. Each id is resolved at most once per iterator.
        while (pending == null && next < members.length) {
          pending = source.get(members[next++]);
        }
        return pending != null;
      }

      @Override
      public boolean hasNext() {
        return advance();
      }

      @Override
      @SuppressWarnings("unchecked")
      public T next() {
        if (!advance()) {
          throw new NoSuchElementException();
        }
        T member = (T) pending;
        // Clearing pending makes the next advance resolve the following id rather than return the
        // same member again.
        pending = null;
        return member;
      }
    };
  }
}
