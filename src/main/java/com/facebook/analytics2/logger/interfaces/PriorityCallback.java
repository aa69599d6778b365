/*
 * One hook, given the write's priority, called before the write goes ahead.
 */
package com.facebook.analytics2.logger.interfaces;

/** Lets the event processor wait before a write of the given priority. */
public interface PriorityCallback {
  void waitForRelease(ProcessorPriority priority);
}
