/*
 * Tracks the SIM operator over time, keeping the first and the latest operator seen in
 * SharedPreferences and notifying listeners when either changes. initialize queries once, then
 * posts a starter to the handler, which registers a service-state listener. Service-state changes
 * and a fifteen-minute poll that reschedules itself both lead into querySimState. Only a SIM in
 * the READY state is recorded; updateSimInfo compares it with the stored latest SIM, writes both
 * records and fires first-SIM and new-SIM events. run, the boot callback, only logs.
 */
package com.facebook.preloads.platform.common.sim;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.base.app.context.AppContextProvider;
import com.facebook.di.BindingIds;
import com.facebook.debug.logging.DebugLog;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.boot.BootListener;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter3;
import com.facebook.oxygen.common.init.BackgroundInitializer;
import com.google.common.base.Optional;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class SimTracker implements BootListener, BackgroundInitializer {

  private static final String TAG = "SimTracker";
  /**
   * 900000 ms is 15 minutes between polls.
   */
  private static final long QUERY_INTERVAL = 900000L;

  /**
   * The first-SIM pair is written only while its operator key is absent; the latest-SIM pair is
   * overwritten on every update.
   */
  private static final String NATIVE_APP_MANAGER_FIRST_SIM_OPERATOR =
      "app_manager/configuration/first_sim/operator";
  private static final String NATIVE_APP_MANAGER_FIRST_SIM_OPERATOR_NAME =
      "app_manager/configuration/first_sim/operator_name";
  private static final String NATIVE_APP_MANAGER_LAST_SIM_OPERATOR =
      "app_manager/configuration/latest_sim/operator";
  private static final String NATIVE_APP_MANAGER_LAST_SIM_OPERATOR_NAME =
      "app_manager/configuration/latest_sim/operator_name";

  /**
   * The same handler runs the deferred listener registration and every periodic poll.
   */
  private final InjectProvider<Handler> mainHandler =
      Ultralight.getProvider(BindingIds.HANDLER);

  private final InjectProvider<SharedPreferences> preferences =
      InjectorRegistry.getProvider(BindingIds.SHARED_PREFERENCES);

  private final InjectProvider<ErrorReporter3> errorReporter =
      InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);

  /**
   * Captured when the tracker is built and passed to the TelephonyManager provider.
   */
  private final Context context = AppContextProvider.getContext();

  private final InjectProvider<TelephonyManager> telephonyManager =
      Ultralight.getProvider(BindingIds.TELEPHONY_MANAGER, context);

  private final InjectProvider<SimListenerDispatcher> dispatcher =
      Ultralight.getProvider(BindingIds.SIM_LISTENER_DISPATCHER);

  /**
   * A single poller per tracker lets removeCallbacks cancel the pending run before a new one is
   * queued.
   */
  private final SimStatePoller poller = new SimStatePoller();

  public static final SimTracker provide(int id, InjectionContext injectionContext, Object obj) {
    return new SimTracker();
  }

  /**
   * The first check runs synchronously and also starts the polling chain; listener registration is
   * deferred to the handler.
   */
  @Override
  public void initialize() {
    DebugLog.debug(TAG, "onLowPriorityInit");
    checkSimState();
    mainHandler.get().post(new SimTrackerStarter(this));
  }

  @Override
  public void run() {
    DebugLog.debug(TAG, "onBootComplete()");
  }

  /**
   * Any failure, whether in getting the manager or in registering, is reported rather than thrown.
   */
  final void registerPhoneStateListener() {
    try {
      // The listener holds this tracker and calls checkSimState on every service-state change.
      PhoneStateListener phoneStateListener = new ServiceStateListener(this);
      telephonyManager.get()
          .listen(phoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
    } catch (Throwable err) {
      errorReporter.get().report(TAG, err);
    }
  }

  public void checkSimState() {
    querySimState(false);
  }

  /**
   * calledFromTimer only changes logging; both paths record SIM info and reschedule the poll in
   * the same way.
   */
  void querySimState(final boolean calledFromTimer) {
    try {
      DebugLog.debug(TAG, "querySimState() Check sim state calledFromTimer=%s", calledFromTimer);
      int simState = telephonyManager.get().getSimState();
      // Absent and other non-READY states leave stored SIM data unchanged, so removing a SIM fires
      // no event.
      if (simState == TelephonyManager.SIM_STATE_ABSENT) {
        DebugLog.debug(TAG, "querySimState() Sim is absent.");
      } else if (simState == TelephonyManager.SIM_STATE_READY) {
        String operator = telephonyManager.get().getSimOperator();
        String operatorName = telephonyManager.get().getSimOperatorName();
        DebugLog.debug(TAG, "querySimState() Sim is ready: \"%s\", \"%s\"", operator, operatorName);
        boolean simChanged = updateSimInfo(new SimInfo(operator, operatorName));
        if (calledFromTimer && simChanged) {
          DebugLog.debug(TAG, "querySimState() Sim updated by timer");
        }
      } else {
        DebugLog.debug(TAG, "querySimState() Sim is not ready (%d)", simState);
      }

      // Reschedule the periodic poll.
      synchronized (this) {
        // Removing first keeps only one poll pending, even when service-state callbacks trigger
        // queries between timer runs; without it, each callback would add another repeating chain.
        mainHandler.get().removeCallbacks(poller);
        mainHandler.get().postDelayed(poller, QUERY_INTERVAL);
      }
    } catch (Throwable err) {
      // An error anywhere above, including in getSimState, also skips rescheduling, so polling
      // stops until the next service-state change or initialize.
      errorReporter.get().report(TAG, err);
    }
  }

  /**
   * @return whether first or last network changed
   */
  public boolean updateSimInfo(SimInfo newSimInfo) {
    // When no latest SIM is stored, getLatestSim falls back to the first SIM, so the comparison is
    // made against that.
    Optional<SimInfo> prevSim = getLatestSim();
    // Example: a stored latest SIM of operator "111" and name "X" against a new ("111","X") gives
    // false, while a new ("111","Y") gives true; with nothing stored the result is true.
    boolean newSim = !prevSim.isPresent() || !prevSim.get().equals(newSimInfo);

    // Apply new event.
    boolean firstSimUpdated = false;
    SharedPreferences.Editor editor = preferences.get().edit();
    // Only the operator key is checked. putString with null removes a key, so a SIM whose operator
    // is null leaves this key absent, and the next update again counts as a first SIM.
    if (!preferences.get().contains(NATIVE_APP_MANAGER_FIRST_SIM_OPERATOR)) {
      firstSimUpdated = true;
      editor.putString(NATIVE_APP_MANAGER_FIRST_SIM_OPERATOR, newSimInfo.operator);
      editor.putString(NATIVE_APP_MANAGER_FIRST_SIM_OPERATOR_NAME, newSimInfo.operatorName);
    }
    editor.putString(NATIVE_APP_MANAGER_LAST_SIM_OPERATOR, newSimInfo.operator);
    editor.putString(NATIVE_APP_MANAGER_LAST_SIM_OPERATOR_NAME, newSimInfo.operatorName);
    // commit writes synchronously before any listener runs, so a listener that calls getFirstSim
    // or getLatestSim sees the new values.
    editor.commit();

    // Notify listeners
    if (firstSimUpdated) {
      DebugLog.debug(TAG, "First sim detected: %s", newSimInfo);
      // Both events fire on the very first record, because with nothing stored newSim is also
      // true.
      dispatcher.get().notifyFirstSim(newSimInfo);
    }
    if (newSim) {
      DebugLog.debug(TAG, "New sim detected: %s", newSimInfo);
      dispatcher.get().notifyNewSim(newSimInfo);
    }

    return firstSimUpdated || newSim;
  }

  public Optional<SimInfo> getFirstSim() {
    // An absent key means no SIM has been recorded yet.
    if (!preferences.get().contains(NATIVE_APP_MANAGER_FIRST_SIM_OPERATOR)) {
      return Optional.absent();
    }

    final String opr =
        preferences.get().getString(NATIVE_APP_MANAGER_FIRST_SIM_OPERATOR, null);
    final String oprName =
        preferences.get().getString(NATIVE_APP_MANAGER_FIRST_SIM_OPERATOR_NAME, null);

    // An empty or null operator counts as no SIM even when the key exists, so a stored name is
    // never returned on its own.
    if (TextUtils.isEmpty(opr)) {
      return Optional.absent();
    } else {
      return Optional.of(new SimInfo(opr, oprName));
    }
  }

  /**
   * Falls back to the first SIM when the latest operator key is missing or its value is empty.
   */
  public Optional<SimInfo> getLatestSim() {
    if (!preferences.get().contains(NATIVE_APP_MANAGER_LAST_SIM_OPERATOR)) {
      return getFirstSim();
    }

    final String opr = preferences.get().getString(
        NATIVE_APP_MANAGER_LAST_SIM_OPERATOR,
        null);
    final String oprName = preferences.get().getString(
        NATIVE_APP_MANAGER_LAST_SIM_OPERATOR_NAME,
        null);

    if (TextUtils.isEmpty(opr)) {
      return getFirstSim();
    } else {
      return Optional.of(new SimInfo(opr, oprName));
    }
  }

  /**
   * Non-static inner class so it can call querySimState on its tracker; each run reschedules the
   * next one.
   */
  private class SimStatePoller implements Runnable {

    @Override
    public void run() {
      DebugLog.debug(TAG, "SimStatePoller() run()");
      querySimState(true);
    }
  }
}
