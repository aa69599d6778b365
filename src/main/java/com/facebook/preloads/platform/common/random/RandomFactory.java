/*
 * Provides factory methods for injection that return a new Random or SecureRandom on every call.
 * The injection arguments are ignored, and the package-private helpers build the instances.
 */
package com.facebook.preloads.platform.common.random;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;

import java.security.SecureRandom;
import java.util.Random;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class RandomFactory {

  public static final SecureRandom provideSecureRandom(
      int callerToken, InjectionContext injectionContext, Object scope) {
    return newSecureRandom();
  }

  public static final Random provideRandom(
      int callerToken, InjectionContext injectionContext, Object scope) {
    return newRandom();
  }

  static Random newRandom() {
    return new Random();
  }

  static SecureRandom newSecureRandom() {
    return new SecureRandom();
  }
}
