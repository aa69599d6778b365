/*
 * Declares a single test that decides whether an event name is accepted.
 */
package com.facebook.analytics2.logger;

public interface EventNameFilter {
  boolean accepts(final String p0);
}
