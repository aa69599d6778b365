/*
 * One callback, given the name of the process that woke.
 */
package com.facebook.oxygen.common.process;

/** Told each time a process of the app wakes up. */
public interface ProcessWakeupReporter {
  void reportWakeup(String processName);
}
