/*
 * Bit flags that tag a BandwidthTask: each EventTag carries one bit value, and each add method
 * passes a single tag's value to the task's addTag. maskTags clears any bit that no tag owns,
 * using a mask built once when the class loads.
 */
package com.facebook.analytics2.logger;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public final class EventTagManager {

    /**
     * Each value is a distinct power of two, so tags combine by OR without overlap; a new constant
     * must keep to that, and it joins the mask on its own.
     */
    static enum EventTag {
        USL_ENABLED(1L),
        LOGGED_THROUGH_REACT_NATIVE(2L),
        IS_NT_EVENTS(4L),
        LOGGED_FROM_COMPONENT_SCRIPT(8L),
        LOGGED_THROUGH_XPLAT(16L),
        LOGGED_FROM_VIEWPOINT(32L),
        HAS_DOWNLOADED_SAMPLING_POLICY(64L),
        IS_EVENT_IN_DOWNLOADED_SAMPLING_CONFIG(128L),
        IS_EVENT_IN_SESSIONLESS_SAMPLING_CONFIG(256L),
        IS_EVENT_LOGGED_DURING_STARTUP(512L),
        IS_EVENT_LOGGED_UNSAMPLED(1024L),
        LOGGED_FROM_BLOKS(16384L),
        SENT_BY_FALCO_FABRIC_ANDROID(8388608L),
        IS_EVENT_ELIGIBLE_FOR_STREAMING(1073741824L);

        private final long mVal;

        EventTag(long val) {
            mVal = val;
        }

        long getTag() {
            return mVal;
        }

    }

    private static final long allTagsMask;

    static {
        // ORs every constant: the eleven tags from 1 to 1024 give 2047, and adding 16384, 8388608
        // and 1073741824 gives a mask of 1082148863.
        long mask = 0L;
        for (EventTag tag : EventTag.values()) {
            mask |= tag.getTag();
        }

        allTagsMask = mask;
    }

    public static void addUslEnabled(BandwidthTask task) {
        task.addTag(EventTag.USL_ENABLED.getTag());
    }

    public static void addHasDownloadedSamplingPolicy(BandwidthTask task) {
        task.addTag(EventTag.HAS_DOWNLOADED_SAMPLING_POLICY.getTag());
    }

    public static void addIsEventInDownloadedSamplingConfig(BandwidthTask task) {
        task.addTag(EventTag.IS_EVENT_IN_DOWNLOADED_SAMPLING_CONFIG.getTag());
    }

    public static void addIsEventInSessionlessSamplingConfig(BandwidthTask task) {
        task.addTag(EventTag.IS_EVENT_IN_SESSIONLESS_SAMPLING_CONFIG.getTag());
    }

    public static void addIsEventLoggedDuringStartup(BandwidthTask task) {
        task.addTag(EventTag.IS_EVENT_LOGGED_DURING_STARTUP.getTag());
    }

    public static void addSentByFalcoFabricAndroid(BandwidthTask task) {
        task.addTag(EventTag.SENT_BY_FALCO_FABRIC_ANDROID.getTag());
    }

    public static void addIsEventEligibleForStreaming(BandwidthTask task) {
        task.addTag(EventTag.IS_EVENT_ELIGIBLE_FOR_STREAMING.getTag());
    }

    // Keeps only the bits that belong to a known tag.
    static long maskTags(long tags) {
        // Example: 4098 is 4096 plus 2; 4096 is no tag's bit, so the result is 2. Bits of tags
        // without an add method here are kept as well.
        return tags & allTagsMask;
    }
}
