package com.facebook.crudolib.params;

import java.util.ArrayDeque;

/** Stand-in for crudolib's ParamsPool: hands out params maps and arrays and takes released ones back. */
public class ParamsPool {
  private static final ParamsPool INSTANCE = new ParamsPool();
  private final ArrayDeque<ParamsCollectionMap> maps = new ArrayDeque<>();
  private final ArrayDeque<ParamsArray> arrays = new ArrayDeque<>();

  public static ParamsPool getInstance() {
    return INSTANCE;
  }

  public synchronized ParamsCollectionMap acquireParams() {
    ParamsCollectionMap map = maps.poll();
    if (map == null) {
      map = new ParamsCollectionMap();
    }
    map.pool = this;
    return map;
  }

  public synchronized ParamsArray acquireArray() {
    ParamsArray array = arrays.poll();
    if (array == null) {
      array = new ParamsArray();
    }
    array.pool = this;
    return array;
  }

  synchronized void recycle(ParamsCollection collection) {
    collection.pool = null;
    if (collection instanceof ParamsCollectionMap) {
      maps.push((ParamsCollectionMap) collection);
    } else if (collection instanceof ParamsArray) {
      arrays.push((ParamsArray) collection);
    }
  }
}
