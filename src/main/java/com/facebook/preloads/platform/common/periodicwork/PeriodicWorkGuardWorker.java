/*
 * Handles the guard alarms and the package-replaced signal: requests come in through executeWork
 * and are dispatched by action in doWork. For a guard callback it reports the stored guard state
 * for that type to the guard scheduler and then calls cancelGuard on the periodic work scheduler.
 * After a package replace it reports the full state and has PeriodicWorkGuard rebuild its alarms.
 */
package com.facebook.preloads.platform.common.periodicwork;

import android.content.BroadcastReceiver;
import android.content.Intent;

import com.facebook.di.BindingIds;
import com.facebook.debug.logging.DebugLog;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter3;
import com.facebook.oxygen.common.jobqueue.JobWorker;
import com.facebook.oxygen.common.jobqueue.WorkerInfo;
import com.google.common.base.Preconditions;

/**
 * This worker runs when one of the guard alarms of {@link PeriodicWorkGuard} fires or when the
 * package was replaced.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class PeriodicWorkGuardWorker extends JobWorker {

	public static final PeriodicWorkGuardWorker create(int bindingId, InjectionContext injectionContext, Object scope) {
		return new PeriodicWorkGuardWorker();
	}

	@Override
	protected String getWorkerId() {
		// Returns the same id string as GuardWorkerProvider.getWorkerId.
		return "appmanager.periodicwork.PeriodicWorkGuardWorker";
	}

	/**
	 * Provider for the {@link PeriodicWorkGuardWorker}.
	 */
	public static class GuardWorkerProvider extends WorkerInfo {

		public static final GuardWorkerProvider create(int bindingId, InjectionContext injectionContext, Object scope) {
			return new GuardWorkerProvider();
		}

		public GuardWorkerProvider() {
			super(Ultralight.getProvider(BindingIds.PERIODIC_WORK_GUARD_WORKER));
		}

		@Override
		public String getWorkerId() {
			return "appmanager.periodicwork.PeriodicWorkGuardWorker";
		}
	}

	/** Holds the receiver class of the guard alarms. */
	public static class GuardReceiverHolder {

		/**
		 * PeriodicWorkGuard uses this class for every check, set and cancel of a guard alarm; the
		 * pending intents match on this class and the action, so an alarm set with another class
		 * would not be found.
		 */
		public static final Class<? extends BroadcastReceiver> receiverClass = PeriodicWorkGuardReceiver.class;
	}

	void executeWork(Intent intent) {
		super.enqueue(intent);
	}

	@Override
	protected void doWork(final Intent intent) {
		DebugLog.debug(TAG, "onExecuteWork(): %s", intent);

		// A null intent fails here with NullPointerException before any action is chosen.
		String action = Preconditions.checkNotNull(intent).getAction();

		// Captures any alarm originated work requests.
		if (PeriodicWorkGuard.GUARD_PACKAGE_REPLACED.equals(action)) {
			// The report reads the last-guard times before reschedule sets new alarms and
			// overwrites those times with the current time.
			scheduleAll();
			guard.get().reschedule();
		} else if (PeriodicWorkGuard.GUARD_BATTERY_CALLBACK.equals(action)) {
			// The battery and connectivity callbacks follow the same path, each with its own type.
			scheduleForType(PeriodicWorkType.BATTERY);
			scheduler.get().cancelGuard(PeriodicWorkType.BATTERY);
		} else if (PeriodicWorkGuard.GUARD_CONNECTIVITY_CALLBACK.equals(action)) {
			scheduleForType(PeriodicWorkType.CONNECTIVITY);
			scheduler.get().cancelGuard(PeriodicWorkType.CONNECTIVITY);
		} else {
			// An unknown or null action is logged and reported, and the schedule is left as it is.
			DebugLog.error(TAG, "onExecuteWork(): unknown intent received=%s", intent);
			errorReporter.get().report(TAG + "_UNKNOWN_ACTION", "Unrecognized action = " + action);
		}
	}

	// Hands the guard state over after the package was replaced
	private void scheduleAll() {
		// Every value is read fresh from preferences and the scheduler at call time, and a time
		// never recorded arrives as 0.
		guardScheduler.get().reportGuardReschedule(
				guard.get().getBatteryLastExecuted(),
				guard.get().getConnectivityLastExecuted(),
				guard.get().getBatteryLastGuard(),
				guard.get().getConnectivityLastGuard(),
				scheduler.get().getScheduledJobs(PeriodicWorkType.BATTERY),
				scheduler.get().getScheduledJobs(PeriodicWorkType.CONNECTIVITY));
	}

	// Hands the guard state over when the guard alarm of the given type fired
	private void scheduleForType(PeriodicWorkType type) {
		// The type that fired goes along with the timestamps and job sets of both types, so the
		// receiver sees the whole state and not just that type.
		guardScheduler.get().reportGuard(
				type,
				guard.get().getBatteryLastExecuted(),
				guard.get().getConnectivityLastExecuted(),
				guard.get().getBatteryLastGuard(),
				guard.get().getConnectivityLastGuard(),
				scheduler.get().getScheduledJobs(PeriodicWorkType.BATTERY),
				scheduler.get().getScheduledJobs(PeriodicWorkType.CONNECTIVITY));

	}

	private static final String TAG = "PeriodicWorkGuardWorker";

	private final InjectProvider<ErrorReporter3> errorReporter =
			InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);
	private final InjectProvider<PeriodicWorkScheduler> scheduler =
			Ultralight.getProvider(BindingIds.PERIODIC_WORK_SCHEDULER);
	private final InjectProvider<PeriodicWorkGuardScheduler> guardScheduler =
			Ultralight.getProvider(BindingIds.PERIODIC_WORK_GUARD_SCHEDULER);
	private final InjectProvider<PeriodicWorkGuard> guard =
			InjectorRegistry.getProvider(BindingIds.PERIODIC_WORK_GUARD);
}
