/*
 * Thread-local that lazily creates one SecureRandom per thread on that thread's first get. Each
 * generator draws one long at creation so it seeds itself before any caller uses it.
 */
package com.facebook.mobileidservices.feo2.core.crypto;

import java.security.SecureRandom;

class ThreadLocalSecureRandom extends ThreadLocal {
  ThreadLocalSecureRandom() {}

  @Override
  protected Object initialValue() {
    return this.createRandom();
  }

  protected SecureRandom createRandom() {
    SecureRandom rnd = new SecureRandom();
    rnd.nextLong();
    return rnd;
  }
}
