/*
 * Passes each broadcast it receives, with its intent unchanged, to the worker that Ultralight
 * returns for the PERIODIC_WORK_GUARD_WORKER binding; the receiver itself holds no state.
 */
package com.facebook.preloads.platform.common.periodicwork;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.Ultralight;

/** Receives the guard alarms of {@link PeriodicWorkGuard} and queues their work. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class PeriodicWorkGuardReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    // The worker is looked up again on every broadcast rather than kept in a field.
    Ultralight.<PeriodicWorkGuardWorker>get(BindingIds.PERIODIC_WORK_GUARD_WORKER)
        .executeWork(intent);
  }
}
