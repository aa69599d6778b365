/*
 * Parses one pushed notification from JSON text into immutable fields and stamps it with the local
 * time of parsing. Text fields are null when absent, actionType is null when absent or unknown,
 * sentTimeMs falls back to 0 and allowStopped to false. Each optional hint is absent only when its
 * key is missing, so a key that is present with a non-matching type still yields a present value
 * of false or 0.
 */
package com.facebook.rti.push.service;

import com.facebook.rti.common.guavalite.base.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A notification as the gateway pushes it on /fbns_msg: JSON with the notification id, target
 * package, the app's token, the payload and the delivery hints. queueTimeMs is when this client
 * received it.
 */
public class NotificationMessage {
  public final String notifId;
  public final String packageName;
  public final String token;
  public final String data;
  public final String collapseKey;
  public final String pim;
  public final String jobId;
  public final String source;
  public final PushNotificationActionType actionType;
  /** When the server sent it (wall time, ms); 0 when unknown. */
  public final long sentTimeMs;
  public final long queueTimeMs;
  /** Whether the notification's events are logged. */
  public final Optional<Boolean> boolOpt;
  /** Processing time reported with the notification (ms). */
  public final Optional<Long> longOpt;
  /** Time to live in seconds. */
  public final Optional<Long> ttlOpt;
  /** Whether the previous delivery attempt timed out. */
  public final Optional<Boolean> timeoutSent;
  /** Delivered to stopped packages too; such notifications are not kept for redelivery. */
  public final boolean allowStopped;

  private NotificationMessage(JSONObject json, long receivedAtMs) {
    notifId = json.optString("notifId", null);
    packageName = json.optString("packageName", null);
    token = json.optString("token", null);
    data = json.optString("data", null);
    collapseKey = json.optString("collapseKey", null);
    pim = json.optString("pim", null);
    jobId = json.optString("jobId", null);
    source = json.optString("source", null);
    // fromName returns null for an unknown or missing name, so actionType needs a null check
    // before use.
    actionType = PushNotificationActionType.fromName(json.optString("actionType", null));
    sentTimeMs = json.optLong("sentTimeMs", 0L);
    queueTimeMs = receivedAtMs;
    boolOpt = json.has("logEvent") ? Optional.of(json.optBoolean("logEvent")) : Optional.<Boolean>absent();
    longOpt = json.has("mqttProcessTimeMs") ? Optional.of(json.optLong("mqttProcessTimeMs")) : Optional.<Long>absent();
    ttlOpt = json.has("ttl") ? Optional.of(json.optLong("ttl")) : Optional.<Long>absent();
    timeoutSent = json.has("timeoutSent") ? Optional.of(json.optBoolean("timeoutSent")) : Optional.<Boolean>absent();
    allowStopped = json.optBoolean("allowStopped", false);
  }

  public static NotificationMessage deserialize(String payload) throws JSONException {
    // Throws JSONException when the text is not a JSON object. queueTimeMs comes from
    // System.currentTimeMillis here, the same wall-clock base as sentTimeMs.
    return new NotificationMessage(new JSONObject(payload), System.currentTimeMillis());
  }
}
