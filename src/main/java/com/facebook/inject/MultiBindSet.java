/*
 * Multibind set whose members sit in an in-memory list instead of being resolved by id. The
 * list-backed provider is installed at construction, and size, contains, iteration and adds all go
 * straight to that list. indices maps each position to itself, so member i is read as list element
 * i.
 */
package com.facebook.inject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MultiBindSet<T> extends UltralightMultiBind<T> {

  private ListProvider<T> holder = new ListProvider<T>();

  public MultiBindSet(InjectionContext scope, int[] binderIds) {
    super(EmptyInjectors.get(), binderIds);
    setProvider(holder);
  }

  public static <T> MultiBindSet<T> of(InjectionContext scope, Set<T> items) {
    MultiBindSet<T> bind = new MultiBindSet<T>(EmptyInjectors.get(), new int[] {});
    bind.holder.items.addAll(items);
    return bind;
  }

  @Override
  public int size() {
    return holder.items.size();
  }

  @Override
  int[] indices() {
    // Example: three items give the indices 0, 1 and 2.
    int[] indices = new int[size()];
    for (int ix = 0; ix < indices.length; ix++) {
      indices[ix] = ix;
    }
    return indices;
  }

  @Override
  public boolean contains(Object o) {
    return holder.items.contains(o);
  }

  @Override
  public Iterator<T> iterator() {
    return holder.items.iterator();
  }

  @Override
  public boolean add(T object) {
    return holder.items.add(object);
  }

  @Override
  public boolean addAll(Collection<? extends T> items) {
    return holder.items.addAll(items);
  }

  class ListProvider<T> implements IntFunction {

    private final List<T> items = new ArrayList<T>();

    public ListProvider() {}

    @Override
    public Object get(int id) {
      // An id outside the list throws IndexOutOfBoundsException.
      return items.get(id);
    }
  }
}
