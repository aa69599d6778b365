package com.facebook.rti.common.trustedcheck;

import com.facebook.infer.annotation.Nullsafe;

/**
 * Process-wide registry of a checker that decides whether a particular operation is allowed. When
 * no checker is registered, nothing is allowed.
 */
@Nullsafe(Nullsafe.Mode.RUNTIME)
public class TrustedCheckRegistry {
  public static interface Checker {
    public boolean check();
  }

  private static Checker checker = null;

  /**
   * Passing null unregisters the checker, after which isAllowed returns false.
   */
  synchronized public static void setChecker(Checker newChecker) {
    checker = newChecker;
  }

  public static boolean isAllowed() {
    // Reads the field once, so a setChecker(null) between the null check and the call cannot lead
    // to calling a null checker.
    Checker checkerToCall = checker;
    if (checkerToCall == null) {
      return false;
    } else {
      return checkerToCall.check();
    }
  }
}
