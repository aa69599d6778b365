package com.facebook.oxygen.common.network.matcher;

import com.facebook.infer.annotation.Nullsafe;

/** Data class of {@link ExceptionMatcher} result. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class MatchResult {
  /** If exception was found and matched to the given matchers. */
  public final boolean matched;

  /** A message that corresponds to the matched exception, null otherwise. */
  public final String message;

  /**
   * success() and failure() always carry a null message. successWithMessage passes its argument
   * through as given.
   */
  private MatchResult(boolean matched, String message) {
    this.matched = matched;
    this.message = message;
  }

  public static MatchResult success() {
    return new MatchResult(true, null);
  }

  public static MatchResult successWithMessage(String message) {
    return new MatchResult(true, message);
  }

  public static MatchResult failure() {
    return new MatchResult(false, null);
  }
}
