/*
 * An immutable value object with public final fields that reporters read directly.
 * AcraErrorReporter uses soft to choose both the log level and the crash category.
 */
package com.facebook.oxygen.common.errorreporting.api;

import javax.annotation.Nullable;

/**
 * One report handed to an {@link ErrorReporter}: a category (the reporting site), a message, the
 * cause if any, and whether it is soft (the app goes on) or not.
 */
public final class ErrorReport {
  public final String category;
  public final String message;
  @Nullable public final Throwable cause;
  public final boolean soft;

  public ErrorReport(String category, String message, @Nullable Throwable cause, boolean soft) {
    this.category = category;
    this.message = message;
    this.cause = cause;
    this.soft = soft;
  }
}
