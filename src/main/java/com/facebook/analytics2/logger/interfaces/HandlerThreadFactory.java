/*
 * Implementations are created by class, through a public constructor taking a Context.
 */
package com.facebook.analytics2.logger.interfaces;

import android.os.HandlerThread;

/** Makes the background threads the logger processes and uploads events on. */
public interface HandlerThreadFactory {
  HandlerThread createHandlerThread(String name, int priority);
}
