/*
 * Foreground initializer whose only work is asking the ProcessReporter binding to report once each
 * time initialize() runs.
 */
package com.facebook.oxygen.services.battery;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.oxygen.common.init.ForegroundInitializer;
import com.facebook.preloads.platform.common.tasks.ProcessReporter;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class ServicesInitializer implements ForegroundInitializer {
  private final InjectProvider<ProcessReporter> reporterProvider =
      InjectorRegistry.getProvider(BindingIds.PROCESS_REPORTER);

  public static final ServicesInitializer provideInitializer(
      int unusedInstanceKey, InjectionContext unusedInjectionContext, Object unused) {
    return new ServicesInitializer();
  }

  @Override
  public void initialize() {
    // The reporter is resolved here at call time, so constructing the initializer does not touch
    // that binding.
    reporterProvider.get().report();
  }
}
