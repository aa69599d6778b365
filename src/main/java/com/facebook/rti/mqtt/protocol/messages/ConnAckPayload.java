/*
 * Carries the credentials and status a server returns in a connection acknowledgement, and
 * converts them to and from a flat JSON object with two-letter keys. Parsing never throws: null,
 * empty or malformed input yields an instance whose strings are empty and whose revision is 0.
 */
package com.facebook.rti.mqtt.protocol.messages;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.debug.logging.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class ConnAckPayload {
    private static final String TAG = "b";
    public String clientKey = "";
    public String clientSecret = "";
    public String deviceId = "";
    public String deviceSecret = "";
    public int serverRevision;
    public String resultCode = "";

    public String toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // putOpt skips a null value, so a field set to null is left out of the JSON rather than
        // written as null.
        json.putOpt("ck", this.clientKey);
        json.putOpt("cs", this.clientSecret);
        json.putOpt("di", this.deviceId);
        json.putOpt("ds", this.deviceSecret);
        json.put("sr", this.serverRevision);
        json.putOpt("rc", this.resultCode);
        return json.toString();
    }

    public static ConnAckPayload fromJson(String str) {
        ConnAckPayload connAckPayload = new ConnAckPayload();
        if (str == null || str.isEmpty()) {
            return connAckPayload;
        }
        try {
            JSONObject json = new JSONObject(str);
            // optString yields an empty string for an absent key, which matches the field
            // defaults, so a missing key and an empty value look the same after parsing.
            connAckPayload.clientKey = json.optString("ck");
            connAckPayload.clientSecret = json.optString("cs");
            connAckPayload.serverRevision = json.optInt("sr", 0);
            connAckPayload.deviceId = json.optString("di");
            connAckPayload.deviceSecret = json.optString("ds");
            connAckPayload.resultCode = json.optString("rc");
            return connAckPayload;
        } catch (JSONException e) {
            DebugLog.error(TAG, e, "Failed to serialize ConnAckPayload");
            return new ConnAckPayload();
        }
    }

    @Override
    public String toString() {
        try {
            return toJson();
        } catch (JSONException e) {
            DebugLog.warn(TAG, e, "failed to serialize");
            // An empty string, not null, signals that serialization failed, so callers
            // concatenating the result never see an exception.
            return "";
        }
    }
}
