/*
 * Hands out cryptographically strong random bytes. The SecureRandom comes from a static
 * ThreadLocal, so all instances share one generator per thread, and threads never contend on a
 * single generator.
 */
package com.facebook.mobileidservices.feo2.core.crypto;

import android.annotation.SuppressLint;

import com.facebook.infer.annotation.Nullsafe;

import java.security.SecureRandom;

@SuppressLint("TrulyRandom")
@Nullsafe(Nullsafe.Mode.LOCAL)
public class SecureRandomProvider {

  private static final ThreadLocal<SecureRandom> localRandom = new ThreadLocalSecureRandom();

  public SecureRandom getRandom() {
    final SecureRandom random = localRandom.get();
    if (random == null) {
      throw new AssertionError("Thread doesn't have local SecureRandom instance");
    }
    return random;
  }

  /**
   * Returns a new array of exactly length bytes. A negative length throws
   * NegativeArraySizeException from the allocation.
   */
  public byte[] randomBytes(int length) {
    byte[] buffer = new byte[length];
    getRandom().nextBytes(buffer);
    return buffer;
  }

}
