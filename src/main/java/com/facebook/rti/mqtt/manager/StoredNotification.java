/*
 * Base record for a stored notification, holding the intent, id and delivery metadata as final
 * fields shared by subclasses. The broadcast time and timeout flag default to absent and false
 * here, and the preference-backed subclass overrides both with persisted values.
 */
package com.facebook.rti.mqtt.manager;

import android.content.Intent;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.rti.common.guavalite.base.Optional;

@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class StoredNotification {
  public final Intent intent;
  public final String notifId;
  public final Optional<Boolean> logEvent;
  public final Optional<Long> queueTimeMs;
  public final String jobId;
  public final String source;
  public final Optional<Long> mqttProcessTimeMs;
  public final Optional<Long> ttlSeconds;

  public StoredNotification(
      Intent intent,
      String notifId,
      Optional<Boolean> logEvent,
      Optional<Long> queueTimeMs,
      String jobId,
      String source,
      Optional<Long> mqttProcessTimeMs,
      Optional<Long> ttlSeconds) {
    this.intent = intent;
    this.notifId = notifId;
    this.logEvent = logEvent;
    this.queueTimeMs = queueTimeMs;
    this.jobId = jobId;
    this.source = source;
    this.mqttProcessTimeMs = mqttProcessTimeMs;
    this.ttlSeconds = ttlSeconds;
  }

  /**
   * The base reports no broadcast time; subclasses that track one override this.
   */
  public Optional<Long> getBroadcastSentTs() {
    return Optional.absent();
  }

  public boolean isTimeoutSent() {
    return false;
  }
}
