/*
 * Holds an immutable record of one notification's delivery data as public final fields, with
 * getters for three of them. The two shorter constructors chain into the full one: the
 * seven-argument form sets ttlInSeconds to null, and the eight-argument form sets skipStorage to
 * false. A caller therefore passes only what differs from those defaults.
 */
package com.facebook.rti.pushv2.delivery;

/**
 * What the delivery path keeps about one notification: its id and target package, logging and
 * timing data, the optional time to live, and whether it skips the delivery store.
 */
public class FbnsNotificationInfo {
  public final String pushNotifId;
  public final boolean logEvent;
  public final String jobId;
  public final String source;
  public final long enqueueTimeMs;
  public final long mqttProcessTimeMs;
  public final String receiverPackageName;
  /**
   * Boxed so that null can mean no time to live; it stays null unless a caller passes a value.
   */
  public final Long ttlInSeconds;
  /**
   * False through both shorter constructors; only the full constructor can set it.
   */
  public final boolean skipStorage;

  public FbnsNotificationInfo(
      String pushNotifId,
      boolean logEvent,
      String jobId,
      String source,
      long enqueueTimeMs,
      long mqttProcessTimeMs,
      String receiverPackageName) {
    this(pushNotifId, logEvent, jobId, source, enqueueTimeMs, mqttProcessTimeMs, receiverPackageName, null);
  }

  public FbnsNotificationInfo(
      String pushNotifId,
      boolean logEvent,
      String jobId,
      String source,
      long enqueueTimeMs,
      long mqttProcessTimeMs,
      String receiverPackageName,
      Long ttlInSeconds) {
    this(pushNotifId, logEvent, jobId, source, enqueueTimeMs, mqttProcessTimeMs, receiverPackageName, ttlInSeconds, false);
  }

  public FbnsNotificationInfo(
      String pushNotifId,
      boolean logEvent,
      String jobId,
      String source,
      long enqueueTimeMs,
      long mqttProcessTimeMs,
      String receiverPackageName,
      Long ttlInSeconds,
      boolean skipStorage) {
    this.pushNotifId = pushNotifId;
    this.logEvent = logEvent;
    this.jobId = jobId;
    this.source = source;
    this.enqueueTimeMs = enqueueTimeMs;
    this.mqttProcessTimeMs = mqttProcessTimeMs;
    this.receiverPackageName = receiverPackageName;
    this.ttlInSeconds = ttlInSeconds;
    this.skipStorage = skipStorage;
  }

  public String getPushNotifId() {
    return pushNotifId;
  }

  public boolean getLogEvent() {
    return logEvent;
  }

  public String getReceiverPackageName() {
    return receiverPackageName;
  }
}
