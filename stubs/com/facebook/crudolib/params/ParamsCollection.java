package com.facebook.crudolib.params;

/**
 * Stand-in for the maker's crudolib params library (com.facebook.crudolib.params): a collection of
 * event parameters that can nest maps and arrays and goes back to its pool on release().
 */
public abstract class ParamsCollection {
  ParamsPool pool;

  public abstract int size();

  abstract void clear();

  /** Empties the collection and hands it back to the pool it came from, if any. */
  public void release() {
    clear();
    if (pool != null) {
      pool.recycle(this);
    }
  }
}
