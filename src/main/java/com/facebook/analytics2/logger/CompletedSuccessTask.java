/*
 * Handles a streamed event that completed successfully: it hands the event's params to the owning
 * manager's listener if one is set, then counts the success, then releases the params.
 */
package com.facebook.analytics2.logger;

import com.facebook.analytics2.fabric.handler.StreamingEvent;
import com.facebook.analytics2.logger.listener.DebugEventListener;
import com.facebook.analytics2.logger.listener.EventListenerDispatcher;
import com.facebook.crudolib.params.ParamsCollectionMap;

class CompletedSuccessTask implements Runnable {
  final EventStreamingManager.BufferingInterceptor interceptor;
  final StreamingEvent event;

  CompletedSuccessTask(final EventStreamingManager.BufferingInterceptor interceptor, final StreamingEvent event) {
    this.interceptor = interceptor;
    this.event = event;
  }

  @Override
  public void run() {
    final ParamsCollectionMap eventParams = this.event.getEventParams();
    if (this.interceptor.this$0.eventListener != null) {
      // The event name given to the listener comes from the manager's event pool, or is empty when
      // there is no pool.
      EventListenerDispatcher.dispatch(this.interceptor.this$0.eventListener, eventParams, new DebugEventListener.EventParams.Builder().setEventName((this.interceptor.this$0.eventPool != null) ? this.interceptor.this$0.eventPool.getEventName() : "").build());
    }
    this.interceptor.this$0.countEvent("event.streaming.completed.success", this.event.getEventName(), this.event.getTraceId(), eventParams, 1L);
    // Release comes last because both the dispatch and the counter read these params.
    eventParams.release();
  }
}
