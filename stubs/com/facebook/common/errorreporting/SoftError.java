// Stand-in for the maker's error-reporting library (com.facebook.common.errorreporting): one
// structured soft error (category, message, cause).
package com.facebook.common.errorreporting;

public final class SoftError {
  public final String category;
  public final String message;
  public final Throwable cause;

  public SoftError(String category, String message, Throwable cause) {
    this.category = category;
    this.message = message;
    this.cause = cause;
  }
}
