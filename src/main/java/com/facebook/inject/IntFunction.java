/*
 * A single-method interface, so it can be given as a lambda.
 */
package com.facebook.inject;

/** Gives the object bound to a binder id; a multibind resolves its members through one. */
public interface IntFunction {
  Object get(int binderId);
}
