/*
 * On every broadcast, fetches the error reporter and process auditor providers, counts the wake-up
 * and runs the subclass's initialize. It then checks the intent's action against the set the
 * subclass builds through ActionFilterBuilder. Listed actions go to handleAction, and anything it
 * throws is reported instead of propagating. Any other action is reported as unknown and dropped.
 * onReceive is final, so subclasses shape behaviour only through the abstract hooks.
 */
package com.facebook.oxygen.common.component.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter3;
import com.facebook.oxygen.common.util.processauditing.ProcessAuditor;
import com.facebook.preloads.platform.common.text.format.StringFormatter;
import com.google.common.collect.ImmutableSet;

import java.util.HashSet;
import java.util.Set;

@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class StaticBroadcastReceiver extends BroadcastReceiver {

  private InjectProvider<ErrorReporter3> errorReporter;

  private InjectProvider<ProcessAuditor> processAuditor;

  @SuppressLint({"CatchGeneralException", "ReflectionMethodUse"})
  private void auditReceive() {
    Class<?> clazz = getClass();
    try {
      processAuditor.get().incrementCounter(clazz, "onReceive", ProcessAuditor.CounterTypes.WAKEUP);
    } catch (Exception e) {
      try {
        errorReporter
            .get()
            .report("StaticBroadcastReceiver_PROCESS_AUDITOR_CRASHED", clazz.getName(), e);
      } catch (Exception ignored2) {
        // Intentionally ignored.
      }
    }
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    errorReporter = InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);
    processAuditor = InjectorRegistry.getProvider(BindingIds.PROCESS_AUDITOR);

    auditReceive();
    initialize(context);
    // A fresh builder is passed on each broadcast. An intent with a null action is never in the
    // set, so it takes the unknown-action path.
    if (!getActionFilter(new ActionFilterBuilder()).contains(intent.getAction())) {
      reportUnknownAction(intent);
      return;
    }

    try {
      handleAction(intent);
    } catch (Throwable e) {
      errorReporter.get().report("StaticBroadcastReceiver_RECEIVER_CRASHED", getClass().getName(), e);
    }
  }

  /**
   * Uses the errorReporter provider that onReceive assigns, so this must only run after onReceive
   * has started.
   */
  protected void reportUnknownAction(Intent intent) {
    String msg =
        StringFormatter.format(
            "Current class: %s. Intent component: %s. Unknown action: \"%s\"",
            getClass().getName(), intent.getComponent(), intent.getAction());
    errorReporter.get().reportMessage("StaticBroadcastReceiver_UNKNOWN_ACTION", msg);
  }

  /** Provides the broadcast actions that this receiver is interested in. */
  protected abstract ImmutableSet<String> getActionFilter(ActionFilterBuilder filterBuilder);

  /** Called on every broadcast, before the action is checked. */
  protected abstract void initialize(Context context);

  protected abstract void handleAction(Intent intent);

  public static class ActionFilterBuilder {
    private final Set<String> actions = new HashSet<>();

    public ActionFilterBuilder addAction(String action) {
      actions.add(action);
      return this;
    }

    /**
     * Duplicate actions collapse into one entry. ImmutableSet.copyOf throws on a null element, so
     * adding a null action makes build fail.
     */
    public ImmutableSet<String> build() {
      return ImmutableSet.copyOf(actions);
    }
  }
}
