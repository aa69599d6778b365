package com.facebook.crudolib.params;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for crudolib's ParamsArray: an ordered list of parameter values. */
public class ParamsArray extends ParamsCollection {
  private final List<Object> values = new ArrayList<>();

  public ParamsArray add(Object value) {
    values.add(value);
    return this;
  }

  @Override
  public int size() {
    return values.size();
  }

  public Object get(int index) {
    return values.get(index);
  }

  @Override
  void clear() {
    values.clear();
  }
}
