// Stand-in for the maker's general properties library (com.facebook.common.properties): the
// thread-safe map behind a PropertyBag.
package com.facebook.common.properties;

import java.util.HashMap;
import java.util.Map;

public class PropertyStore {
  private final Map<Object, Object> properties = new HashMap<>();

  public synchronized void put(Object key, Object value) {
    properties.put(key, value);
  }

  public synchronized Object get(Object key) {
    return properties.get(key);
  }
}
