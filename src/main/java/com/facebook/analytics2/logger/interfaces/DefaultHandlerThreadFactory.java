/*
 * Starts each HandlerThread before returning it, so the caller always receives a running thread.
 */
package com.facebook.analytics2.logger.interfaces;

import android.content.Context;
import android.os.HandlerThread;

/** Makes a started HandlerThread with the given name and priority. */
public class DefaultHandlerThreadFactory implements HandlerThreadFactory {
  /**
   * Not read here; it is protected so subclasses can use it.
   */
  protected final Context context;

  public DefaultHandlerThreadFactory(Context context) {
    this.context = context;
  }

  @Override
  public HandlerThread createHandlerThread(String name, int priority) {
    HandlerThread thread = new HandlerThread(name, priority);
    thread.start();
    return thread;
  }
}
