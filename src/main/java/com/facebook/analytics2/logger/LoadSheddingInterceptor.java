/*
 * Wraps an EventConfigProvider and forwards every EventHandler call to it, filtering only onEvent.
 * The filter sheds a record only when three conditions hold together: the lowPower flag fixed at
 * construction, the processor config's low-power mode (read on every event), and a record carrying
 * -1, the normal-priority mark that Event uses. Shed records are counted under
 * event.dropped.load_shedding when the health counter is enabled, then released, and they never
 * reach the handler.
 */
package com.facebook.analytics2.logger;

import android.content.Context;

import com.facebook.analytics2.fabric.handler.EventConfigProvider;
import com.facebook.analytics2.fabric.handler.EventHandler;
import com.facebook.analytics2.fabric.handler.EventRecord;
import com.facebook.analytics2.healthcounter.HealthCounter;
import com.facebook.analytics2.logger.interfaces.EventIdGenerator;
import com.facebook.analytics2.logger.interfaces.HandlerThreadFactory;
import com.facebook.analytics2.logger.interfaces.StartupStateProvider;
import com.facebook.analytics2.logger.interfaces.UploadHook;
import com.facebook.analytics2.logger.legacy.eventprocessor.EventProcessorConfig;
import com.facebook.analytics2.logger.legacy.uploader.RetryPolicy;
import com.facebook.analytics2.logger.listener.EventStateListener;
import com.facebook.analytics2.session.BatchSession;
import com.facebook.analytics2.session.UserIdentity;
import com.facebook.analytics2.sink.DfmTagger;
import com.facebook.analytics2.upload.EventTagger;

/**
 * Stands between the logger and its event handler and sheds load: when the logger runs in low-power
 * mode and the processor config is in low-power mode too, normal events are released instead of
 * handed on (and counted as shed). Everything else goes to the handler unchanged.
 */
final class LoadSheddingInterceptor implements EventHandler {
  private final EventConfigProvider handler;
  private final HealthCounter healthCounter;
  private final EventProcessorConfig processorConfig;
  private final boolean lowPower;

  LoadSheddingInterceptor(
      Context context,
      EventConfigProvider handler,
      Class<? extends HandlerThreadFactory> handlerThreadFactoryClass,
      EventTagger eventTagger,
      DfmTagger dfmTagger,
      HealthCounter healthCounter,
      EventStateListener eventLevelListener,
      UploadHook uploadHook,
      EventIdGenerator eventIdGenerator,
      EventProcessorConfig processorConfig,
      RetryPolicy uploadPolicy,
      RetryPolicy fallbackUploadPolicy,
      long timeoutMs,
      StartupStateProvider startupState,
      int retryCount,
      boolean lowPower) {
    this.handler = handler;
    this.healthCounter = healthCounter;
    this.processorConfig = processorConfig;
    this.lowPower = lowPower;
  }

  @Override
  public void flush() {
    handler.flush();
  }

  @Override
  public void onSessionChanged(BatchSession session) {
    handler.onSessionChanged(session);
  }

  @Override
  public void onIdentityChanged(UserIdentity identity) {
    handler.onIdentityChanged(identity);
  }

  @Override
  public void onEvent(EventRecord eventRecord) {
    // Example: with both modes on, a normal event (-1) is shed while a high-priority one (-2) is
    // handed on. With lowPower false, nothing is shed.
    if (lowPower && processorConfig.isLowPowerMode() && eventRecord.getTimestampMs() == -1L) {
      // Checks isEnabled first, so a disabled counter is never asked for its sink.
      if (healthCounter.isEnabled()) {
        healthCounter
            .getSink()
            .count("event.dropped.load_shedding", eventRecord.getEventName(), eventRecord.getTraceId(), 1, false);
      }
      // Shed records are released here because they are not passed to the handler.
      eventRecord.release();
      return;
    }
    handler.onEvent(eventRecord);
  }

  @Override
  public void onEventDropped(EventRecord eventRecord) {
    // Dropped-event notices are forwarded even in low-power mode, because only onEvent filters.
    handler.onEventDropped(eventRecord);
  }
}
