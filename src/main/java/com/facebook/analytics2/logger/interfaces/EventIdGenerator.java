/*
 * One on/off switch; the interface itself produces no ids.
 */
package com.facebook.analytics2.logger.interfaces;

/** Whether the logger gives events their own ids; the app's DisabledChecker answers no. */
public interface EventIdGenerator {
  boolean isEnabled();
}
