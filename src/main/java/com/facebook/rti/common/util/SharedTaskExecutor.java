/*
 * Adds a soft report to the inherited service lookup whenever a requested system service comes
 * back absent.
 */
package com.facebook.rti.common.util;

import android.content.Context;

import com.facebook.common.errorreporting.SoftErrorReporter;

/** The service lookups shared by the push service's schedulers; failed lookups are reported. */
public class SharedTaskExecutor extends ServiceManager {
  private final SoftErrorReporter reporter;

  public SharedTaskExecutor(Context context, SoftErrorReporter reporter) {
    super(context);
    this.reporter = reporter;
  }

  @Override
  public <T> com.facebook.rti.common.guavalite.base.Optional<T> ensureService(String name, Class<T> serviceClass) {
    com.facebook.rti.common.guavalite.base.Optional<T> service = super.ensureService(name, serviceClass);
    // Present results pass straight through. With a null reporter, an absent result is returned
    // without any report. The message names the service that was asked for.
    if (!service.isPresent() && reporter != null) {
      reporter.softReport("SharedTaskExecutor", "System service unavailable: " + name, null);
    }
    return service;
  }
}
