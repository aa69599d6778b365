// Stand-in for the maker's general properties library (com.facebook.common.properties): an object
// that carries arbitrary key/value properties.
package com.facebook.common.properties;

public interface PropertyBag {
  void setProperty(Object key, Object value);

  Object getProperty(Object key);
}
