/*
 * Declares a single switch, isEnabled, that is consulted before a config fetch runs.
 */
package com.facebook.preloads.platform.support.mobileconfig;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public interface FetchGate {
    boolean isEnabled();
}
