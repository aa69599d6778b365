/*
 * Thread-local that gives each thread its own new ContextStack on first access.
 */
package com.facebook.inject;

class ContextStackThreadLocal extends ThreadLocal {

  @Override
  protected Object initialValue() {
    return createStack();
  }

  protected ContextStack createStack() {
    return new ContextStack();
  }
}
