package com.facebook.preloads.platform.support.analytics;

import com.facebook.analytics2.logger.LogResult;

/**
 * Notified by {@link AnalyticsLogger} after an event has been logged.
 */
@Deprecated
public interface AnalyticsListener {

    /**
     * AnalyticsLogger calls this only for results whose isSuccess() is true.
     */
    void onLogged(LogResult metadata);

}
