package com.facebook.common.collections;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the maker's SafeIterationList (com.facebook.common.collections): a list that can be
 * added to while it is being iterated. Between beginIteration() and endIteration() the iterated list
 * stays as it was; an add in that time goes to a fresh copy.
 */
public class SafeIterationList<T> {
  private List<T> items = new ArrayList<>();
  private int iterations;

  public synchronized void add(T item) {
    if (iterations > 0) {
      items = new ArrayList<>(items);
    }
    items.add(item);
  }

  public synchronized List<T> beginIteration() {
    iterations++;
    return items;
  }

  public synchronized void endIteration() {
    iterations--;
  }
}
