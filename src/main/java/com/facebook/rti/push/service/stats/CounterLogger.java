/*
 * Turns push-service events into counter events for a single sink. Each helper method picks a
 * fixed counter type and packs its arguments into a label array, mostly with a value of 1.
 * logCounter then drops empty labels and passes one CounterEvent in the "fbns_counters" group to
 * the sink given at construction.
 */
package com.facebook.rti.push.service.stats;

import android.text.TextUtils;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.rti.common.analytics.reporting.ErrorListener;

import java.util.LinkedList;
import java.util.List;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class CounterLogger {
    /**
     * Set once in the constructor; it receives every event this logger builds.
     */
    private final com.facebook.rti.common.analytics.reporting.ErrorListener mSink;

    public CounterLogger(ErrorListener sink) {
        this.mSink = sink;
    }

    public void logNotifications(String category, String name) {
        logCounter("notifications", new String[]{category, name}, 1L);
    }

    public void logRegistrations(String category, String name) {
        logCounter("registrations", new String[]{category, name}, 1L);
    }

    public void logServices(String category, String op, String info) {
        logCounter("services", new String[]{category, op, info}, 1L);
    }

    public void logFailures(String category, String err) {
        logCounter("failures", new String[]{category, err}, 1L);
    }

    public void logAckFailures(String category, String err) {
        logCounter("ack_failures", new String[]{category, err}, 1L);
    }

    /**
     * Here the counter value is the caller's duration rather than 1, as it also is in
     * logE2eLatency.
     */
    public void logLatency(String component, String session, String bucket, long duration) {
        logCounter("fbns_latency", new String[]{component, session, bucket}, duration);
    }

    public void logE2eLatency(String component, String mqttHost, String network, long duration) {
        logCounter("fbns_e2e_latency", new String[]{component, mqttHost, network}, duration);
    }

    public void logIpcAuth(String clientPackage, String endpoint, String verificationStatus, String allowlistVersion) {
        logCounter(
                "fbns_ipc_auth",
                new String[]{clientPackage, endpoint, verificationStatus, allowlistVersion},
                1L);
    }

    /**
     * Null or empty labels are dropped rather than kept as blanks, so later labels shift position:
     * labels {"a", "", "c"} give dimensions [a, c], and an array of only empty labels gives an
     * empty list.
     */
    public void logCounter(String type, String[] labels, long value) {
        List<String> dimensions = new LinkedList<>();
        for (String label : labels) {
            if (!TextUtils.isEmpty(label)) {
                dimensions.add(label);
            }
        }
        com.facebook.rti.common.analytics.CounterEvent dp = new com.facebook.rti.common.analytics.CounterEvent("fbns_counters", type, value, dimensions);
        mSink.log(dp);
    }
}
