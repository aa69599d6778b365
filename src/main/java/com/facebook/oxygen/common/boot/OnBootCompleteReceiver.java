/*
 * Receives the ACTION_BOOT_COMPLETED broadcast, logs the intent and hands off to
 * BootCompleteWorker.triggerBoot, so the listener work runs on the job queue rather than inside
 * the receiver. initialize fills both providers and must run before handleAction, which
 * dereferences them.
 */
package com.facebook.oxygen.common.boot;

import android.content.Context;
import android.content.Intent;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.component.receiver.StaticBroadcastReceiver;
import com.facebook.oxygen.common.debug.IntentLogger;
import com.google.common.collect.ImmutableSet;

/**
 * BroadcastReceiver for BOOT_COMPLETE events that triggers {@link BootListener}s to run tasks on
 * boot complete.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class OnBootCompleteReceiver extends StaticBroadcastReceiver {
  private InjectProvider<IntentLogger> logger;

  private InjectProvider<BootCompleteWorker> bootWorker;

  @Override
  protected void initialize(Context context) {
    this.logger = InjectorRegistry.getProvider(BindingIds.INTENT_LOGGER);
    // Same binding that BootCompleteWorker.Factory registers, so triggerBoot enqueues on that
    // worker.
    this.bootWorker = Ultralight.getProvider(BindingIds.BOOT_COMPLETE_WORKER);
  }

  @Override
  protected ImmutableSet<String> getActionFilter(ActionFilterBuilder builder) {
    // Boot completion is the only action filtered.
    return builder.addAction(Intent.ACTION_BOOT_COMPLETED).build();
  }

  @Override
  protected void handleAction(Intent intent) {
    this.logger.get().logIntentDebug("OnBootCompleteReceiver", intent, "onReceive()");
    this.bootWorker.get().triggerBoot();
  }
}
