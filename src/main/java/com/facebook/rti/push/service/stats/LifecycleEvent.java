/*
 * Carries one push-service lifecycle event with timing, screen, emulator, exception and action
 * details, and serializes it as JSON. Setters return this, so callers can chain them after the
 * constructor. toJson puts the name and formatted time at the top level. It puts every detail,
 * plus the base event's container, device and locale fields and any extra info, in a nested
 * "extra" object. All instances share the same base event name, and withProfile hands back the
 * same instance.
 */
package com.facebook.rti.push.service.stats;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.rti.common.analytics.AnalyticsEvent;
import com.facebook.rti.common.analytics.TimeUtil;

import org.json.JSONException;
import org.json.JSONObject;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class LifecycleEvent extends AnalyticsEvent {

    private static final String TAG = "d";
    /**
     * The only detail fixed at construction; it is written under "event".
     */
    private final String mEvent;
    /**
     * The five times are written unchanged under the s_ keys and stay 0 when never set.
     */
    private long mBootTime;
    private long mMqttTime;
    private long mNetTime;
    private long mServiceTime;
    private long mScreenTime;
    private boolean mEmulator;
    /**
     * Null until set. org.json drops a key whose value is null, so an unset exception or action is
     * left out of the JSON.
     */
    private String mException;
    private boolean mScreenOn;
    private String mAction;

    public LifecycleEvent(
            String event, String containerType, String deviceModel, String deviceMaker, String locale) {
        super("fbns_push_service_lifecycle", containerType, deviceModel, deviceMaker, locale);
        mEvent = event;
    }

    public String getEvent() {
        return mEvent;
    }

    public String getException() {
        return mException;
    }

    public LifecycleEvent setException(String exception) {
        mException = exception;
        return this;
    }

    public String getAction() {
        return mAction;
    }

    public LifecycleEvent setAction(String action) {
        mAction = action;
        return this;
    }

    public boolean isScreenOn() {
        return mScreenOn;
    }

    public LifecycleEvent setScreenOn(boolean screenOn) {
        mScreenOn = screenOn;
        return this;
    }

    public long getBootTime() {
        return mBootTime;
    }

    public LifecycleEvent setBootTime(long bootTime) {
        mBootTime = bootTime;
        return this;
    }

    public long getMqttTime() {
        return mMqttTime;
    }

    public LifecycleEvent setMqttTime(long mqttTime) {
        mMqttTime = mqttTime;
        return this;
    }

    public long getNetTime() {
        return mNetTime;
    }

    public LifecycleEvent setNetTime(long netTime) {
        mNetTime = netTime;
        return this;
    }

    public long getScreenTime() {
        return mScreenTime;
    }

    public LifecycleEvent setScreenTime(long screenTime) {
        mScreenTime = screenTime;
        return this;
    }

    public long getServiceTime() {
        return mServiceTime;
    }

    public LifecycleEvent setServiceTime(long serviceTime) {
        mServiceTime = serviceTime;
        return this;
    }

    public boolean isEmulator() {
        return mEmulator;
    }

    public LifecycleEvent setEmulator(boolean emulator) {
        mEmulator = emulator;
        return this;
    }

    @Override
    public JSONObject toJson() {
        // A fresh object is built on each call, so setter calls made after one serialization show
        // up in the next.
        JSONObject payload = new JSONObject();
        try {
            payload.put("name", getName());
            payload.put("time", TimeUtil.formatTime(getTime()));
            JSONObject extra = new JSONObject();
            extra.put("event", getEvent());
            extra.put("exc", getException());
            extra.put("actn", getAction());
            extra.put("ctnr", getContainer());
            extra.put("scn_on", isScreenOn());
            extra.put("s_boot", getBootTime());
            extra.put("s_mqtt", getMqttTime());
            extra.put("s_net", getNetTime());
            extra.put("s_scn", getScreenTime());
            extra.put("s_svc", getServiceTime());
            extra.put("is_emp", isEmulator());
            extra.put("d_model", getDeviceModel());
            extra.put("d_manuf", getDeviceManufacturer());
            extra.put("locale", getLocale());
            JSONObject connectionData = ExtraInfoSerializer.toJson(getExtraInfo());
            // The "extra_info" key is added only when the serializer returns a non-null object.
            if (connectionData != null) {
                extra.put("extra_info", connectionData);
            }
            payload.put("extra", extra);
        } catch (JSONException e) {
            com.facebook.debug.logging.DebugLog.logException(TAG, e, "Failed to serialize");
        }
        return payload;
    }

    /**
     * The profile is ignored: no copy is made and nothing about it is recorded.
     */
    @Override
    public AnalyticsEvent withProfile(String profile) {
        return this;
    }
}
