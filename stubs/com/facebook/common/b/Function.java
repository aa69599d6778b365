/* Stand-in for a one-method function interface of the maker's common library (outside code, not served;
   its own name is not known, and its package only by the shortened name com.facebook.common.b): turns a key
   into a value. The injection scopes build their per-class objects through it. */
package com.facebook.common.b;

public interface Function<K, V> {
    V apply(K key);
}
