/*
 * The toggle is a static volatile field, so a switch made on one thread is seen by isEnabled on
 * any other.
 */
package com.facebook.config;

/**
 * Whether the injection scope stack tolerates a pop with nothing pushed (Ultralight.pop swallows
 * the error only while this is on). Off unless the toggle is switched.
 */
public class BufferingInterceptor {

  static volatile Toggle toggle = Toggle.OFF;

  public static boolean isEnabled() {
    return toggle.isEnabled();
  }
}
