/*
 * Keeps, per package, a retry count and a scheduled alarm for re-sending a token registration.
 * scheduleRetry derives the delay from the count and arms or re-arms that package's alarm; when
 * the alarm fires, it is dropped and the listener runs outside the lock. A fire leaves the count
 * in place, so the next retry for that package waits longer, and only cancelRetry resets it. Every
 * access to the two maps holds the instance lock.
 */
package com.facebook.rti.push.service;

import android.content.Context;

import com.facebook.debug.logging.DebugLog;
import com.facebook.rti.common.alarm.FbnsScheduledAlarm;
import com.facebook.rti.common.alarm.FbnsScheduledAlarmUseCase;
import com.facebook.rti.common.fbnssecureintent.SecureContextHelper;
import com.facebook.rti.common.guavalite.base.Optional;
import com.facebook.rti.common.preferences.interfaces.PreferenceStoreFactory;
import com.facebook.rti.common.time.ElapsedRealtimeClock;
import com.facebook.rti.common.util.GracefulSystemMethodHelper;
import com.facebook.rti.common.util.ServiceManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Retries a token registration that got no answer: one alarm per package. With backoff on, each
 * further retry of the same package waits twice as long, up to MAX_DELAY_MS; a cancel resets it.
 */
public class RegistrarRetry {
  private static final String TAG = "RegistrarRetry";
  /**
   * 30 seconds is 30,000 ms, and MAX_DELAY_MS is 3,600,000 ms.
   */
  static final long BASE_DELAY_MS = TimeUnit.SECONDS.toMillis(30);
  static final long MAX_DELAY_MS = TimeUnit.HOURS.toMillis(1);

  /** Runs a retry when its alarm fires. */
  public interface RetryListener {
    void retryTokenRegistration(String packageName, String appId, Optional<String> regReqTraceId);
  }

  private final Context context;
  private final ServiceManager serviceManager;
  private final ElapsedRealtimeClock clock;
  private final GracefulSystemMethodHelper systemMethodHelper;
  private final Map<String, FbnsScheduledAlarm> alarms = new HashMap<>();
  /**
   * Retries scheduled per package since its last cancel; this count is the exponent of the
   * backoff.
   */
  private final Map<String, Integer> attempts = new HashMap<>();
  private boolean retryEnabled;
  private boolean backoffEnabled;
  private RetryListener retryListener;

  public RegistrarRetry(
      Context context,
      ServiceManager serviceManager,
      ElapsedRealtimeClock clock,
      SecureContextHelper secureContextHelper,
      GracefulSystemMethodHelper systemMethodHelper,
      PreferenceStoreFactory preferences) {
    this.context = context;
    this.serviceManager = serviceManager;
    this.clock = clock;
    this.systemMethodHelper = systemMethodHelper;
  }

  public synchronized void setRetryEnabled(boolean retryEnabled) {
    this.retryEnabled = retryEnabled;
  }

  public synchronized void setBackoffEnabled(boolean backoffEnabled) {
    this.backoffEnabled = backoffEnabled;
  }

  public synchronized void setRetryListener(RetryListener retryListener) {
    this.retryListener = retryListener;
  }

  /** Schedules (or moves) the package's retry; does nothing while retries are off. */
  public synchronized void scheduleRetry(
      final String packageName, final String appId, final Optional<String> regReqTraceId) {
    // While retries are off, nothing changes: no count is bumped and no alarm moves.
    if (!retryEnabled) {
      return;
    }
    int attempt = attempts.containsKey(packageName) ? attempts.get(packageName) : 0;
    // With backoff on, attempt 0 waits 30 s, attempt 1 waits 60 s, and attempt 6 waits 1,920 s.
    // Attempt 7 would wait 3,840 s and is capped to 3,600 s. Capping the shift at 16 keeps 30,000
    // << 16 (about 1.97e9) far below long overflow for any count.
    long delayMs = backoffEnabled ? Math.min(MAX_DELAY_MS, BASE_DELAY_MS << Math.min(attempt, 16)) : BASE_DELAY_MS;
    // The count grows even with backoff off, so turning backoff on later starts from the
    // accumulated count.
    attempts.put(packageName, attempt + 1);
    FbnsScheduledAlarm alarm = alarms.get(packageName);
    // An existing alarm is reused, so its callback keeps the appId and trace id from the call that
    // created it.
    if (alarm == null) {
      alarm =
          new FbnsScheduledAlarm(
              context,
              serviceManager,
              clock,
              null,
              systemMethodHelper,
              () -> fire(packageName, appId, regReqTraceId),
              FbnsScheduledAlarmUseCase.FBNS_SCHEDULED_TOKEN_REGISTRATION_RETRY,
              packageName);
      alarms.put(packageName, alarm);
    }
    alarm.schedule(delayMs, TimeUnit.MILLISECONDS);
    DebugLog.d(TAG, "retry scheduled; package=%s, delayMs=%d", packageName, delayMs);
  }

  /** Drops the package's pending retry and its backoff. */
  public synchronized void cancelRetry(String packageName) {
    attempts.remove(packageName);
    FbnsScheduledAlarm alarm = alarms.remove(packageName);
    if (alarm != null) {
      alarm.cancel();
    }
  }

  private void fire(String packageName, String appId, Optional<String> regReqTraceId) {
    RetryListener listener;
    synchronized (this) {
      // Removing the alarm lets the next scheduleRetry build a fresh one that captures the new
      // appId and trace id, while the attempt count stays.
      FbnsScheduledAlarm alarm = alarms.remove(packageName);
      if (alarm != null) {
        alarm.cancel();
      }
      listener = retryListener;
    }
    // The listener is read under the lock but called after leaving it, so other threads can
    // schedule or cancel while the retry runs.
    if (listener != null) {
      listener.retryTokenRegistration(packageName, appId, regReqTraceId);
    }
  }
}
