/*
 * Immutable record of one stored notification; every field is final and set once in the
 * constructor.
 */
package com.facebook.rti.mqtt.common.delivery;

import com.facebook.rti.common.guavalite.base.Optional;

/**
 * A stored notification as read back from a delivery store: how long it has been pending, its
 * logging flag, when it was sent, its job, source and processing time, its id and target package.
 */
public class NotificationDeliveryInfo {
  /**
   * A plain long, so every record has it, unlike the Optional fields.
   */
  public final long deliveryTimeMs;
  /** Whether the notification's events are logged. */
  public final Optional<Boolean> boolOpt;
  /** When the server sent it (wall time, ms). */
  public final Optional<Long> longOpt;
  public final String jobId;
  public final String source;
  /** How long the client took to process it (ms). */
  public final Optional<Long> longOpt2;
  public final String pushNotifId;
  public final String packageName;

  /**
   * Parameter names differ from field names: logEvent goes to boolOpt, sentTimeMs to longOpt,
   * mqttProcessTimeMs to longOpt2 and notifId to pushNotifId. Callers must keep their arguments in
   * this order.
   */
  public NotificationDeliveryInfo(
      long deliveryTimeMs,
      Optional<Boolean> logEvent,
      Optional<Long> sentTimeMs,
      String jobId,
      String source,
      Optional<Long> mqttProcessTimeMs,
      String notifId,
      String packageName) {
    this.deliveryTimeMs = deliveryTimeMs;
    this.boolOpt = logEvent;
    this.longOpt = sentTimeMs;
    this.jobId = jobId;
    this.source = source;
    this.longOpt2 = mqttProcessTimeMs;
    this.pushNotifId = notifId;
    this.packageName = packageName;
  }
}
