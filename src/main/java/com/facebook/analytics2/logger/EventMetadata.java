/*
 * Immutable description of an event: name, category, log type and a sampled flag, all final and
 * set only through the static create overloads.
 */
package com.facebook.analytics2.logger;

import com.facebook.analytics2.fabric.handler.EventLogType;
import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class EventMetadata {

    public final String name;
    public final String category;
    public final EventLogType logType;
    public final boolean sampled;

    public static EventMetadata create(String name, String category, EventLogType logType, boolean sampled) {
        return new EventMetadata(name, category, logType, sampled);
    }

    public static EventMetadata create(String name, String category, boolean sampled) {
        return create(name, category, EventLogType.CLIENT_EVENT, sampled);
    }

    /**
     * Falls through the three-argument create, so the result has logType CLIENT_EVENT and sampled
     * false.
     */
    public static EventMetadata create(String name, String category) {
        return create(name, category, false);
    }

    /**
     * Private, so create is the only way to build one.
     */
    private EventMetadata(String name, String category, EventLogType logType, boolean sampled) {
        this.name = name;
        this.category = category;
        this.logType = logType;
        this.sampled = sampled;
    }
}
