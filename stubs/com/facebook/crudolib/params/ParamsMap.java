package com.facebook.crudolib.params;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for crudolib's ParamsMap: ordered key/value parameters; a put on a key replaces it. */
public class ParamsMap extends ParamsCollection {
  private final List<String> keys = new ArrayList<>();
  private final List<Object> values = new ArrayList<>();

  public ParamsMap put(String key, Object value) {
    int i = keys.indexOf(key);
    if (i >= 0) {
      values.set(i, value);
    } else {
      keys.add(key);
      values.add(value);
    }
    return this;
  }

  @Override
  public int size() {
    return keys.size();
  }

  public String getKey(int index) {
    return keys.get(index);
  }

  public Object getValue(int index) {
    return values.get(index);
  }

  @Override
  void clear() {
    keys.clear();
    values.clear();
  }
}
