/*
 * Logger2 implementation in which both methods do nothing, so every message is dropped.
 */
package com.facebook.preloads.platform.common.logging;

class NoOpLogger implements Logger2 {

  @Override
  public void log(String message) {

  }

  @Override
  public void log(String message, int level) {

  }

 }
