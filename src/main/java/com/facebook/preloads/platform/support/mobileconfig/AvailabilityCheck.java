/*
 * Declares a single yes-or-no check that implementers answer through isAvailable.
 */
package com.facebook.preloads.platform.support.mobileconfig;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public interface AvailabilityCheck {
    boolean isAvailable();
}
