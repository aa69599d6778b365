/* Stand-in for a one-method function interface of the maker's common library (outside code, not served; the
   name is shortened): turns a key into a value. The injection scopes build their per-class objects through it. */
package com.facebook.common.b;

public interface a_2<K, V> {
    V a(K key);
}
