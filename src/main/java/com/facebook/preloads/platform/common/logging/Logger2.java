/*
 * Logging contract with two forms: a plain message, and a message with an integer level.
 */
package com.facebook.preloads.platform.common.logging;

public interface Logger2 {

  void log(String message);

  void log(String message, int level);

 }
