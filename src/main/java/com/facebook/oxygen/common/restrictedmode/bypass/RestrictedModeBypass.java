/*
 * One yes-or-no query; implementations decide when it answers true.
 */
package com.facebook.oxygen.common.restrictedmode.bypass;

/** An optional binding that can lift restricted mode regardless of the ToS state. */
public interface RestrictedModeBypass {
  boolean shouldBypass();
}
