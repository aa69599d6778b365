/*
 * Only two levels; these are the values PriorityCallback receives.
 */
package com.facebook.analytics2.logger.interfaces;

/** The priority of a write the event processor is about to make. */
public enum ProcessorPriority {
  HIGH,
  NORMAL,
}
