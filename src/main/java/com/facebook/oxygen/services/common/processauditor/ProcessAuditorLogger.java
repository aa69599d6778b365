/*
 * Reports process wakeups to the audit log, passing the services package, the process name without
 * its first character and "wakeup" as the entry's values. Any Exception while fetching the logger
 * or writing the entry goes to the error reporter instead of reaching the caller.
 */
package com.facebook.oxygen.services.common.processauditor;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.audit.AuditLogger;
import com.facebook.oxygen.common.errorreporting.reporter.ErrorReporter3;
import com.facebook.oxygen.common.process.ProcessWakeupReporter;
import com.facebook.oxygen.sdk.signatures.SdkConstants;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class ProcessAuditorLogger implements ProcessWakeupReporter {
  private final InjectProvider<AuditLogger> auditLoggerProvider =
      Ultralight.getProvider(BindingIds.AUDIT_LOGGER);
  private final InjectProvider<ErrorReporter3> errorReporterProvider =
      InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);

  public static final ProcessAuditorLogger provideProcessAuditorLogger(
      int unusedInstanceKey, InjectionContext unusedInjectionContext, Object unused) {
    return new ProcessAuditorLogger();
  }

  @Override
  public void reportWakeup(String processName) {
    try {
      auditLoggerProvider
          .get()
          .log(
              "ServicesProcessAuditorLoggerImpl",
              SdkConstants.servicesPackage,
              stripPrefix(processName),
              "wakeup");
    } catch (Exception e) {
      errorReporterProvider
          .get()
          .logError(
              "ServicesProcessAuditorLoggerImpl",
              "Can not log process wakeup for services",
              e);
    }
  }

  /**
   * Example: ":remote" becomes "remote". An empty name throws StringIndexOutOfBoundsException and
   * a null name NullPointerException, both caught and reported in reportWakeup.
   */
  private static String stripPrefix(String processName) {
    // Drops the first character of the process name.
    return processName.substring(1);
  }
}
