/*
 * Records a named client event; the uploader reports "upload" through it.
 */
package com.facebook.preloads.platform.support.analytics;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public interface ClientEventLogger {

  void logEvent(String eventName);
}
