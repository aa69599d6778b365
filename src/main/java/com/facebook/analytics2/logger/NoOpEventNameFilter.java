/*
 * Implements the event-name filter so that it rejects every name it is given, null included.
 */
package com.facebook.analytics2.logger;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe({Nullsafe.Mode.LOCAL})
public class NoOpEventNameFilter implements EventNameFilter {
    @Override
    public boolean accepts(String eventName) {
        return false;
    }
}
