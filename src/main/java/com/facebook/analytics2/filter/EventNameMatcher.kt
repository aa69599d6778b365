/*
 * Declares a yes-or-no test applied to an event name.
 */
package com.facebook.analytics2.filter

interface EventNameMatcher {
  fun matches(eventName: String): Boolean
}
