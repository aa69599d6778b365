/*
 * Extends EventHandler with sampling by event name, so LoadSheddingInterceptor can wrap one and
 * forward handler calls to it.
 */
package com.facebook.analytics2.fabric.handler;

import com.facebook.sampling.SamplingResult;

/** The event handler the logger hands its events to; it also decides how each event name is sampled. */
public interface EventConfigProvider extends EventHandler {
  SamplingResult sample(String eventName);

  boolean isSamplingEnabled();
}
