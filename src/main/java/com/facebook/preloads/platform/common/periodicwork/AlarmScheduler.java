package com.facebook.preloads.platform.common.periodicwork;

import com.facebook.inject.Ultralight;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.base.app.context.AppContextProvider;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.ContextInjector;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.secure.pendingintent.SecurePendingIntent;

/**
 * Gating and utility layer for setting, canceling, and checking the states of offered {@link
 * AlarmManager}s. Use this in order to schedule and reschedule alarms for any {@link
 * PeriodicWorkType}.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class AlarmScheduler {

  public static final AlarmScheduler create(int bindingId, InjectionContext injectionContext, Object scope) {
    return new AlarmScheduler();
  }

  /**
   * Returns if the given {@param action} is currently scheduled
   *
   * @param action the action the BroadcastReceiver is looking for
   * @param receiverClass your target BroadcastReceiver class
   * @return true if the {@param action} alarm is scheduled, false otherwise
   */
  public synchronized boolean isScheduled(String action, Class<? extends BroadcastReceiver> receiverClass) {
    // Builds the same intent as buildPendingIntent (this action, this receiver class, request code
    // 0), so the lookup finds the PendingIntent the alarm was set with. Extras play no part in
    // that match.
    Intent intent = new Intent(appContext, receiverClass);
    intent.setAction(action);

    // FLAG_NO_CREATE returns null instead of creating a PendingIntent, so checking never leaves
    // one behind that would make a later check report true.
    PendingIntent existing =
        SecurePendingIntent.builder()
            .withIntent(intent, appContext.getClassLoader())
            .restrictToOwnPackage()
            .getBroadcast(appContext, 0x0, PendingIntent.FLAG_NO_CREATE);

    return existing != null;
  }

  /**
   * Cancels your alarm, if it exists, for {@param action} and {@param receiverClass}.
   *
   * @param action the action the receiver should trigger for
   * @param receiverClass the receiver for the alarm schedule
   */
  public synchronized void cancelAlarm(
      String action, Class<? extends BroadcastReceiver> receiverClass) {
    // This lookup uses FLAG_UPDATE_CURRENT, so it creates the PendingIntent if none exists yet.
    PendingIntent existing = buildPendingIntent(action, receiverClass);

    // If there is an existing alarm, we'll cancel it.
    if (existing != null) {
      alarmManager.get().cancel(existing);
      // Cancelling the PendingIntent itself, not only the alarm, is what makes isScheduled return
      // false afterwards, because isScheduled only looks for a live PendingIntent.
      existing.cancel();
    }
  }

  /**
   * Schedules a new repeating alarm with the given {@param initialDelayMs} as the time of the
   * first trigger and {@param repeatIntervalMs} as the interval to repeat the alarm.
   *
   * @param initialDelayMs time for initial trigger
   * @param repeatIntervalMs interval for repeating the alarm
   * @param action the action the receiver will trigger
   * @param receiverClass target receiver on this intent
   */
  public synchronized void scheduleRepeating(
      long initialDelayMs,
      long repeatIntervalMs,
      String action,
      Class<? extends BroadcastReceiver> receiverClass) {
    // initialDelayMs is an absolute ELAPSED_REALTIME time, not a delay; callers add it to a
    // since-boot clock. Inexact, so the system may batch or shift it. An alarm set with a matching
    // PendingIntent is replaced, never duplicated.
    alarmManager.get().setInexactRepeating(AlarmManager.ELAPSED_REALTIME, initialDelayMs, repeatIntervalMs, buildPendingIntent(action, receiverClass));
  }

  /**
   * Schedules a new (one time) alarm to fire at the given {@param triggerAtMs}.
   *
   * @param triggerAtMs time for trigger
   * @param action the action the receiver will trigger
   * @param receiverClass target receiver on this intent
   */
  public synchronized void scheduleOnce(
      long triggerAtMs,
      String action,
      Class<? extends BroadcastReceiver> receiverClass) {
    // triggerAtMs is on the ELAPSED_REALTIME base as well.
    alarmManager.get().set(AlarmManager.ELAPSED_REALTIME, triggerAtMs, buildPendingIntent(action, receiverClass));
  }

  /**
   * Builds a PendingIntent that can be passed to AlarmManager
   *
   * @param action action for the intent filter
   * @param receiverClass target receiver on this intent
   */
  private PendingIntent buildPendingIntent(String action, Class<? extends BroadcastReceiver> receiverClass) {
    // One PendingIntent per (action, receiverClass) pair, always with request code 0, so repeated
    // calls reuse and update the same one.
    Intent intent = new Intent(appContext, receiverClass);
    intent.setAction(action);

    return SecurePendingIntent.builder()
        .withIntent(intent, appContext.getClassLoader())
        .restrictToOwnPackage()
        .getBroadcast(appContext, 0x0, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  Context context = AppContextProvider.getContext();
  private final InjectProvider<AlarmManager> alarmManager =
      Ultralight.getProvider(BindingIds.ALARM_MANAGER, context);
  private final Context appContext = AppContextProvider.getContext();

}
