/*
 * Base class for the work a DelegatingService forwards to it. It has defaults for every lifecycle
 * call except onBind, and reaches the host through the parent passed to its constructor.
 */
package com.facebook.service.delegate;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * The work of a {@link DelegatingService}. The base methods do what Service's own do; subclasses
 * override the ones they need and reach the host through getContext, getHostService and stopSelf.
 */
public abstract class ServiceDelegate {

  private final DelegatingService parent;

  protected ServiceDelegate(DelegatingService parent) {
    this.parent = parent;
  }

  public Context getContext() {
    return parent;
  }

  public Service getHostService() {
    return parent;
  }

  public void stopSelf() {
    parent.stopSelf();
  }

  public void stopSelf(int startId) {
    // Goes through stopSelfResult and drops its boolean, so callers cannot tell whether the stop
    // took effect for this startId.
    parent.stopSelfResult(startId);
  }

  public void onCreate() {}

  public int onStartCommand(Intent intent, int flags, int startId) {
    return Service.START_STICKY;
  }

  public abstract IBinder onBind(Intent intent);

  public boolean onUnbind(Intent intent) {
    return false;
  }

  public void onRebind(Intent intent) {}

  public void onDestroy() {}

  public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
    // Calls the host's base dump directly, which skips the host's own dump override, so the two
    // never call each other in a loop.
    parent.dumpHost(fd, writer, args);
  }
}
