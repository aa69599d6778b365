/*
 * Collects how the delivery of one notification ended and turns it into a JSON string. The ids and
 * the outcome are fixed at construction, while the two flags may be set afterwards; serialize
 * reads everything, so the flags must be set before it is called. Optional values are written only
 * when present, and the flags only when true.
 */
package com.facebook.rti.push.service;

import com.facebook.rti.common.fbnssecureintent.crossoperation.CrossPackageOperationOutcome;
import com.facebook.rti.common.guavalite.base.Optional;

import org.json.JSONException;
import org.json.JSONObject;

/** The ack sent on /fbns_msg_ack for one notification: how its delivery ended. */
public class FbnsAckMessage {
  private final String notifId;
  private final String token;
  private final String packageName;
  private final String jobId;
  private final CrossPackageOperationOutcome outcome;
  private final Optional<Boolean> logEvent;
  private final Optional<Long> enqueueTimeMs;
  private final Optional<Long> mqttProcessTimeMs;
  /**
   * Both default to false and stay out of the JSON until they are set to true.
   */
  private boolean notifAcked;
  private boolean broadcastSent;

  public FbnsAckMessage(
      String notifId,
      String token,
      String packageName,
      String jobId,
      CrossPackageOperationOutcome outcome,
      Optional<Boolean> logEvent,
      Optional<Long> enqueueTimeMs,
      Optional<Long> mqttProcessTimeMs) {
    this.notifId = notifId;
    this.token = token;
    this.packageName = packageName;
    this.jobId = jobId;
    this.outcome = outcome;
    this.logEvent = logEvent;
    this.enqueueTimeMs = enqueueTimeMs;
    this.mqttProcessTimeMs = mqttProcessTimeMs;
  }

  public void setNotifAcked(boolean notifAcked) {
    this.notifAcked = notifAcked;
  }

  public void setBroadcastSent(boolean broadcastSent) {
    this.broadcastSent = broadcastSent;
  }

  /**
   * The ack as JSON. With extraData the logging flag and the timing values go along too. Returns
   * "" when the values cannot be written.
   */
  public String serialize(boolean extraData) {
    try {
      JSONObject json = new JSONObject();
      json.put("notifId", notifId);
      // putOpt leaves out a key whose value is null, so a missing token, package or job id simply
      // omits that field.
      json.putOpt("token", token);
      json.putOpt("packageName", packageName);
      json.putOpt("jobId", jobId);
      // outcome and its result must be non-null; a NullPointerException here is not caught,
      // because only JSONException is.
      json.put("result", outcome.getResult().name());
      if (outcome.getDetail().isPresent()) {
        json.put("detail", outcome.getDetail().get());
      }
      if (notifAcked) {
        json.put("notifAcked", true);
      }
      if (broadcastSent) {
        json.put("broadcastSent", true);
      }
      // For example, serialize(false) on an ack that has timings still yields only notifId, token,
      // packageName, jobId, result, any detail and the set flags.
      if (extraData) {
        if (logEvent.isPresent()) {
          json.put("logEvent", logEvent.get());
        }
        if (enqueueTimeMs.isPresent()) {
          json.put("enqueueTimeMs", enqueueTimeMs.get());
        }
        if (mqttProcessTimeMs.isPresent()) {
          json.put("mqttProcessTimeMs", mqttProcessTimeMs.get());
        }
      }
      return json.toString();
    } catch (JSONException e) {
      return "";
    }
  }
}
