/*
 * Hands each alarm broadcast to PeriodicWorkAlarmWorker and does no work of its own.
 */
package com.facebook.preloads.platform.common.periodicwork;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.Ultralight;

/** Receives the periodic work alarms of {@link PeriodicWorkDispatcher} and queues their work. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class PeriodicWorkAlarmReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    // The worker is looked up from the injector on each broadcast and is given the intent as
    // received.
    Ultralight.<PeriodicWorkAlarmWorker>get(BindingIds.PERIODIC_WORK_ALARM_WORKER)
        .executeWork(intent);
  }
}
