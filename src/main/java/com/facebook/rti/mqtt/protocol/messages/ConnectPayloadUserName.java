/*
 * Holds the client information sent as the user name of a connect request, and rebuilds it from a
 * JSON object keyed by ClientInfoField JSON keys. fromJson first gathers the topic list and the
 * app-specific string map, then reads each scalar through typed helpers that return null for an
 * absent key. That keeps a missing field distinct from a zero or false value. Any JSONException
 * during parsing makes fromJson return null instead of a partial object, and toString masks
 * identifying fields for logging.
 */
package com.facebook.rti.mqtt.protocol.messages;

import com.facebook.mqtt.model.thrift.NetworkTypeInfo;
import com.facebook.debug.logging.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectPayloadUserName {
    private static final String TAG = "f";
    /**
     * Boxed types let each optional field be null when its key is absent from the parsed JSON;
     * publishFormat is the lone primitive.
     */
    public final Long userId;
    public final String agent;
    public final Long capabilities;
    public final Long mqttSessionId;
    public final Integer networkType;
    public final Integer networkSubtype;
    public final Boolean makeUserAvailableInForeground;
    public final Boolean noAutomaticForeground;
    public final String deviceClientId;
    public final String deviceClientSecret;
    public final Boolean initialForegroundState;
    public final Long endpointCapabilities;
    public final int publishFormat;
    public final String clientType;
    public final String appId;
    public final List<String> subscribeTopics;
    public final String connectHash;
    public final String datacenterPreference;
    public final Byte clientStack;
    public final Map<String, String> appSpecificInfo;
    public final Long loggerUserId;
    public final NetworkTypeInfo networkTypeInfo;

    /**
     * Stores each argument as given; the list and map are kept by reference, so later changes by
     * the caller show through these final fields.
     */
    public ConnectPayloadUserName(Long userId, String agent, Long capabilities, Long mqttSessionId, Integer networkType, Integer networkSubtype, Boolean makeUserAvailableInForeground, Boolean noAutomaticForeground, String deviceClientId, String deviceClientSecret, Boolean initialForegroundState, Long endpointCapabilities, int publishFormat, String clientType, String appId, List<String> subscribeTopics, String connectHash, String datacenterPreference, Byte clientStack, Map<String, String> appSpecificInfo, Long loggerUserId, NetworkTypeInfo networkTypeInfo) {
        this.userId = userId;
        this.agent = agent;
        this.capabilities = capabilities;
        this.mqttSessionId = mqttSessionId;
        this.networkType = networkType;
        this.networkSubtype = networkSubtype;
        this.makeUserAvailableInForeground = makeUserAvailableInForeground;
        this.noAutomaticForeground = noAutomaticForeground;
        this.deviceClientId = deviceClientId;
        this.deviceClientSecret = deviceClientSecret;
        this.initialForegroundState = initialForegroundState;
        this.endpointCapabilities = endpointCapabilities;
        this.publishFormat = publishFormat;
        this.clientType = clientType;
        this.appId = appId;
        this.subscribeTopics = subscribeTopics;
        this.connectHash = connectHash;
        this.datacenterPreference = datacenterPreference;
        this.clientStack = clientStack;
        this.appSpecificInfo = appSpecificInfo;
        this.loggerUserId = loggerUserId;
        this.networkTypeInfo = networkTypeInfo;
    }

    /**
     * The has check comes first because optLong returns 0 for a missing key; a present but
     * non-numeric value still reads as 0.
     */
    private static Long readLong(JSONObject json, ClientInfoField field) {
        if (!json.has(field.getJsonKey())) {
            return null;
        }
        return Long.valueOf(json.optLong(field.getJsonKey()));
    }

    private static String readString(JSONObject json, ClientInfoField field) {
        if (!json.has(field.getJsonKey())) {
            return null;
        }
        return json.optString(field.getJsonKey());
    }

    /**
     * A present value that is neither a boolean nor the text true or false reads as false, since
     * optBoolean falls back to its default.
     */
    private static Boolean readBoolean(JSONObject json, ClientInfoField field) {
        if (!json.has(field.getJsonKey())) {
            return null;
        }
        return Boolean.valueOf(json.optBoolean(field.getJsonKey()));
    }

    private static Integer readInteger(JSONObject json, ClientInfoField field) {
        if (!json.has(field.getJsonKey())) {
            return null;
        }
        return Integer.valueOf(json.optInt(field.getJsonKey()));
    }

    // Returns null when the value is missing or not a valid byte.
    private static Byte readByte(JSONObject json, ClientInfoField field) {
        try {
            // No has check is needed here, though a missing key also logs a warning. For example,
            // 12 parses to 12, while 200 falls outside -128 to 127 and ends in the catch.
            return Byte.valueOf(Byte.parseByte(json.optString(field.getJsonKey())));
        } catch (Exception e) {
            DebugLog.warn(TAG, e, "Failed to parse byte value for client info field");
            return null;
        }
    }

    /**
     * Returns null for malformed JSON; otherwise topics and appSpecificInfo are never null, only
     * empty when their keys are absent.
     */
    public static ConnectPayloadUserName fromJson(String str) {
        try {
            JSONObject json = new JSONObject(str);
            List<String> topics = new ArrayList<>();
            JSONArray topicsArray = json.optJSONArray(ClientInfoField.SUBSCRIBE_TOPICS.getJsonKey());
            // The null test sits in the loop condition, so an absent or non-array topics value
            // leaves the list empty.
            for (int i = 0; topicsArray != null && i < topicsArray.length(); i++) {
                topics.add(topicsArray.getString(i));
            }
            Map<String, String> appInfo = new HashMap<>();
            JSONObject appInfoJson = json.optJSONObject(ClientInfoField.APP_SPECIFIC_INFO.getJsonKey());
            if (appInfoJson != null) {
                Iterator<String> keys = appInfoJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    appInfo.put(key, appInfoJson.getString(key));
                }
            }
            // Only network type defaults to -1 instead of null when absent. The publish format
            // string goes through ProtocolParser.parseCode to become the int field, and the
            // possibly null network type info integer is handed to NetworkTypeInfo.findByValue.
            // Arguments must follow the constructor's parameter order exactly, since neighbouring
            // parameters share types and a swap would still compile.
            return new ConnectPayloadUserName(readLong(json, ClientInfoField.USER_ID), readString(json, ClientInfoField.AGENT), readLong(json, ClientInfoField.CAPABILITIES), readLong(json, ClientInfoField.CLIENT_MQTT_SESSION_ID), Integer.valueOf(json.optInt(ClientInfoField.NETWORK_TYPE.getJsonKey(), -1)), readInteger(json, ClientInfoField.NETWORK_SUBTYPE), readBoolean(json, ClientInfoField.MAKE_USER_AVAILABLE_IN_FOREGROUND), readBoolean(json, ClientInfoField.NO_AUTOMATIC_FOREGROUND), readString(json, ClientInfoField.DEVICE_ID), readString(json, ClientInfoField.DEVICE_SECRET), readBoolean(json, ClientInfoField.INITIAL_FOREGROUND_STATE), readLong(json, ClientInfoField.ENDPOINT_CAPABILITIES), ProtocolParser.parseCode(readString(json, ClientInfoField.PUBLISH_FORMAT)), readString(json, ClientInfoField.CLIENT_TYPE), readString(json, ClientInfoField.APP_ID), topics, readString(json, ClientInfoField.CONNECT_HASH), readString(json, ClientInfoField.DATACENTER_PREFERENCE), readByte(json, ClientInfoField.CLIENT_STACK), appInfo, readLong(json, ClientInfoField.LOGGER_USER_ID), NetworkTypeInfo.findByValue(readInteger(json, ClientInfoField.NETWORK_TYPE_INFO)));
        } catch (JSONException e) {
            DebugLog.error(TAG, e, "Failed to deserialize ConnectPayloadUserName");
            return null;
        }
    }

    @Override
    public String toString() {
        // User id, device client id and device client secret print as <redacted>. Endpoint
        // capabilities, publish format, topics, datacenter preference, client stack, app-specific
        // info, logger user id and network type info are left out entirely.
        return "ConnectPayloadUserName {user_id = <redacted>, user_agent = " + this.agent + ", capabilities = " + this.capabilities + ", mqtt_session_id = " + this.mqttSessionId + ", network_type = " + this.networkType + ", network_subtype = " + this.networkSubtype + ", chat_on = " + this.makeUserAvailableInForeground + ", no_auto_fg = " + this.noAutomaticForeground + ", device_client_id = <redacted>, device_client_secret = <redacted>, fg_keepalive = " + this.initialForegroundState + ", client_type = " + this.clientType + ", app_id = " + this.appId + ", connect_payload_hash = " + this.connectHash + "}";
    }
}
