package com.facebook.analytics2.logger;

/**
 * Filtering events with black-listed names.
 */
public interface EventBlacklist {
  /**
   * Returns true if the event name is black-listed.
   */
  boolean isBlacklisted(final String eventName);
}
