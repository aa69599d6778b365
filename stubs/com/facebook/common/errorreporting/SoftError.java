// Stand-in for the maker's structured soft error event (com.facebook.common.errorreporting), not served.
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
