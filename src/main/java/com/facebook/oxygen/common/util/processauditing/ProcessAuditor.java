/*
 * Records process-start and wakeup events as audit counters. Each event passes "ProcessAuditor", a
 * component, an event and the lower-cased counter type to the injected AuditLogger. Every public
 * method funnels into record(), and the Class overloads use the class's name as the component.
 */
package com.facebook.oxygen.common.util.processauditing;

import com.facebook.di.BindingIds;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.audit.AuditLogger;

import java.util.Locale;

/**
 * Counts why the process was started or woken up: each event is one audit counter
 * /ProcessAuditor/&lt;component&gt;/&lt;event&gt;/&lt;counter type&gt;.
 */
public class ProcessAuditor {

  public enum CounterTypes {
    PROCESS_CREATED,
    WAKEUP
  }

  private final InjectProvider<AuditLogger> auditLogger =
      Ultralight.getProvider(BindingIds.AUDIT_LOGGER);

  public static final ProcessAuditor create(int id, InjectionContext context, Object opaque) {
    return new ProcessAuditor();
  }

  public void record(String component, String event, CounterTypes type) {
    // Locale.US keeps the case mapping fixed whatever the device locale, so PROCESS_CREATED always
    // becomes process_created.
    auditLogger
        .get()
        .log("ProcessAuditor", component, event, type.name().toLowerCase(Locale.US));
  }

  public void recordEvent(String component, String event, CounterTypes type) {
    record(component, event, type);
  }

  /**
   * getName gives the binary name, so a nested class appears as Outer$Inner.
   */
  public void recordComponentEvent(Class<?> component, String method, CounterTypes type) {
    record(component.getName(), method, type);
  }

  public void incrementCounter(Class<?> component, String method, CounterTypes type) {
    record(component.getName(), method, type);
  }
}
