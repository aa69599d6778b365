package com.facebook.preloads.platform.common.validation;

import com.facebook.infer.annotation.Nullsafe;
import com.google.common.base.Preconditions;

import java.util.regex.Pattern;

/** Validates slash-separated path names. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public final class PathValidator {

  /**
   * One or more segments, each a slash then at least one allowed character: "/a/b.c" matches;
   * "a/b", "/a/" and "" do not.
   */
  private static final Pattern pathPattern = Pattern.compile("(/[a-zA-Z0-9-_.]+)+");
  public static final Pattern invalidCharPattern = Pattern.compile("[^a-zA-Z0-9-_.]");

  /** @return true if the name is valid, false otherwise */
  public static boolean isValid(String name) {
    // Null is reported as invalid rather than raising an error.
    return name != null && pathPattern.matcher(name).matches();
  }

  /** Returns the name, failing the check if it is invalid. */
  public static String requireValid(String name) {
    Preconditions.checkArgument(
        isValid(name),
        "Name should have this pattern: '%s' but was '%s'",
        pathPattern.pattern(),
        String.valueOf(name));
    return name;
  }

 }
