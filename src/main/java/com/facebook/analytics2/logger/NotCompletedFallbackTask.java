/*
 * Handles a streamed event that did not complete: it first counts the event under the all-fallback
 * counter with a weight of one, then passes the event and its code back to the interceptor's
 * not-completed handling.
 */
package com.facebook.analytics2.logger;

import com.facebook.analytics2.fabric.handler.StreamingEvent;

class NotCompletedFallbackTask implements Runnable {
  final EventStreamingManager.BufferingInterceptor interceptor;
  final StreamingEvent event;
  final int eventCode;

  NotCompletedFallbackTask(final EventStreamingManager.BufferingInterceptor interceptor, final StreamingEvent event, final int eventCode) {
    this.interceptor = interceptor;
    this.event = event;
    this.eventCode = eventCode;
  }

  @Override
  public void run() {
    this.interceptor.this$0.countEvent("event.streaming.not_completed.all_fallback", this.event.getEventName(), this.event.getTraceId(), this.event.getEventParams(), 1L);
    this.interceptor.onNotCompleted(this.event, this.eventCode);
  }
}
