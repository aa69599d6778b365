/*
 * Two calls: a bare message, or a tagged message with its error.
 */
package com.facebook.secure.logging;

/** Where the secure library writes what it checked and why it refused. */
public interface Logger {
  void log(String message);

  void log(String tag, String message, Throwable error);
}
