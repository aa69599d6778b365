/*
 * AnalyticsModule.createDisabledSampler returns instances of this sampler, whose isEnabled result
 * is fixed at false.
 */
package com.facebook.preloads.platform.support.analytics;

import com.facebook.analytics2.logger.interfaces.Sampler;

/**
 * Disables {@link Sampler} sampler
 */
class DisabledSampler implements Sampler{

    @Override
    public boolean isEnabled() {
        return false;
    }
}
