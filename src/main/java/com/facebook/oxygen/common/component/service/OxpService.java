/*
 * Makes every service entry point final. Each one counts the call with the process auditor, then
 * forwards to a handle method the subclass supplies; unbind and rebind have defaults. It also
 * keeps arbitrary key-value properties in a PropertyStore through PropertyBag, and fires a
 * one-shot signal during onDestroy.
 */
package com.facebook.oxygen.common.component.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.facebook.common.properties.PropertyBag;
import com.facebook.common.properties.PropertyStore;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter3;
import com.facebook.oxygen.common.signals.OneShotSignal;
import com.facebook.oxygen.common.util.processauditing.ProcessAuditor;

@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class OxpService extends Service implements PropertyBag {

  private InjectProvider<ProcessAuditor> processAuditor;

  private InjectProvider<ErrorReporter3> errorReporter;

  private final PropertyStore delegate = new PropertyStore();

  private final OneShotSignal destroySignal = new OneShotSignal();

  @SuppressLint({"CatchGeneralException", "ReflectionMethodUse"})
  private void auditCall(String method) {
    Class<?> clazz = getClass();
    try {
      processAuditor.get().incrementCounter(clazz, method, ProcessAuditor.CounterTypes.WAKEUP);
    } catch (Exception e) {
      try {
        errorReporter.get().report("OxpService_PROCESS_AUDITOR_CRASHED", clazz.getSimpleName(), e);
      } catch (Exception ignored) {
        // Intentionally ignored.
      }
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // The providers are assigned before the first auditCall, which dereferences them.
    processAuditor = InjectorRegistry.getProvider(BindingIds.PROCESS_AUDITOR);
    errorReporter = InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);
    auditCall("onCreate");
  }

  @Override
  public final int onStartCommand(Intent intent, int flags, int startId) {
    auditCall("onStartCommand");
    return handleStartCommand(intent, flags, startId);
  }

  @Override
  public final IBinder onBind(Intent intent) {
    auditCall("onBind");
    return handleBind(intent);
  }

  @Override
  public final boolean onUnbind(Intent intent) {
    auditCall("onUnbind");
    return handleUnbind(intent);
  }

  @Override
  public final void onRebind(Intent intent) {
    auditCall("onRebind");
    handleRebind(intent);
  }

  @Override
  public void setProperty(Object key, Object value) {
    // Keys and values go straight to the PropertyStore, and this class adds no checks of its own.
    delegate.put(key, value);
  }

  @Override
  public Object getProperty(Object key) {
    return delegate.get(key);
  }

  /** See {@link Service#onStartCommand(Intent, int, int)}. */
  public abstract int handleStartCommand(Intent intent, int flags, int startId);

  /** See {@link Service#onBind(Intent)}. */
  public abstract IBinder handleBind(Intent intent);

  /** See {@link Service#onUnbind(Intent)}. */
  public boolean handleUnbind(Intent intent) {
    // Returning false tells Android not to call onRebind when clients bind again, so handleRebind
    // runs only if a subclass overrides this to return true.
    return false;
  }

  /** See {@link Service#onRebind(Intent)}. */
  public void handleRebind(Intent intent) {}

  @Override
  public void onDestroy() {
    // The superclass teardown runs first, then the audit, and the destroy signal fires last.
    super.onDestroy();
    auditCall("onDestroy");
    destroySignal.fire();
  }
}
