/*
 * AnalyticsModule.createDisabledChecker returns instances of this generator, whose isEnabled
 * result is fixed at false.
 */
package com.facebook.preloads.platform.support.analytics;

import com.facebook.analytics2.logger.interfaces.EventIdGenerator;

/** Always reports as disabled. */
class DisabledChecker implements EventIdGenerator {

    @Override
    public boolean isEnabled() {
        return false;
    }
}
