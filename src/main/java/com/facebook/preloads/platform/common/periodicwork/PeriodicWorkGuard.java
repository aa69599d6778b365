/*
 * Keeps one repeating guard alarm for each work type, battery and connectivity, set only while
 * that type has jobs, and records in shared preferences when each type last ran and when its guard
 * was last set. Every guard alarm goes through AlarmScheduler with the guard receiver class, so
 * the action alone tells the two apart. Init and a change of the periodic-work gatekeeper bring
 * the alarms in line with the current jobs, reschedule replaces them outright, and each executed
 * callback records its time and moves that type's guard a full interval forward.
 */
package com.facebook.preloads.platform.common.periodicwork;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.base.app.context.AppContextProvider;
import com.facebook.common.time.RealtimeSinceBootClock;
import com.facebook.common.time.Clock;
import com.facebook.debug.logging.DebugLog;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.ContextInjector;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.init.BackgroundInitializer;
import com.facebook.preloads.platform.common.util.text.StringFormatter;
import com.facebook.preloads.platform.support.gatekeeper.GatekeeperChangeListener;
import com.facebook.secure.pendingintent.SecurePendingIntent;

import java.util.Set;
import java.util.concurrent.TimeUnit;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class PeriodicWorkGuard implements BackgroundInitializer, GatekeeperChangeListener {

	// Interval for battery bound guard alarm
	public final long batteryIntervalMs = TimeUnit.MILLISECONDS.convert(3, TimeUnit.DAYS);

	// Interval for connectivity bound guard alarm, slightly higher than battery's
	public final long connectivityIntervalMs = TimeUnit.MILLISECONDS.convert(84, TimeUnit.HOURS);

	public static final PeriodicWorkGuard create(int bindingId, InjectionContext injectionContext, Object scope) {
		return new PeriodicWorkGuard();
	}

	/**
	 * Both context fields hold the same application context, and the alarm manager provider is
	 * bound against it.
	 */
	public PeriodicWorkGuard() {
		this.appContext = AppContextProvider.getContext();
		this.context = AppContextProvider.getContext();
		this.alarmManager = Ultralight.getProvider(BindingIds.ALARM_MANAGER, context);
		this.clock = InjectorRegistry.getProvider(BindingIds.REALTIME_SINCE_BOOT_CLOCK);
		this.timeSource = InjectorRegistry.getProvider(BindingIds.CLOCK);
		this.alarmScheduler = Ultralight.getProvider(BindingIds.ALARM_SCHEDULER);
		this.conditions = Ultralight.getProvider(BindingIds.PERIODIC_WORK_JOBS);
		this.prefs = InjectorRegistry.getProvider(BindingIds.SHARED_PREFERENCES);
	}

	@Override
	public void initialize() {
		DebugLog.debug(TAG, "onLowPriorityInit()");
		scheduleGuards();
	}

	@Override
	public void onGatekeeperChanged(Set<String> gatekeeperKeys) {
		// Only the periodic-work key starts a check; changes to other gatekeepers are ignored.
		if (gatekeeperKeys.contains("oxygen_preloads_enable_periodicwork")) {
			DebugLog.debug(TAG, "onGatekeeperChanged()");
			scheduleGuards();
		}
	}

	/**
	 * Reads whether each guard alarm already exists and lets scheduleIfNeeded keep, add or remove
	 * it, so an existing alarm for a type that has jobs keeps its original timing.
	 */
	private void scheduleGuards() {
		// Schedules new Guards for battery and connectivity types
		boolean batteryGuardScheduled = alarmScheduler.get().isScheduled(GUARD_BATTERY_CALLBACK,
				PeriodicWorkGuardWorker.GuardReceiverHolder.receiverClass);

		boolean connectivityGuardScheduled = alarmScheduler.get().isScheduled(GUARD_CONNECTIVITY_CALLBACK,
				PeriodicWorkGuardWorker.GuardReceiverHolder.receiverClass);

		scheduleIfNeeded(
			batteryGuardScheduled,
			connectivityGuardScheduled);
	}

	/**
	 * For each type there are four cases: jobs and no alarm sets one, jobs and an alarm keeps it,
	 * no jobs and an alarm cancels it, and neither does nothing. The two types are decided on
	 * their own, so battery jobs alone never set the connectivity guard.
	 */
	private void scheduleIfNeeded(boolean isBatteryAlarmAlreadyScheduled, boolean isConnectivityAlarmAlreadyScheduled) {
		DebugLog.debug(
			TAG,
			"schedule() isBatteryAlarmScheduled=%s, isConnectivityAlarmScheduled=%s",
			isBatteryAlarmAlreadyScheduled,
			isConnectivityAlarmAlreadyScheduled);

		if (conditions.get().hasBatteryJobs()) {
			if (!isBatteryAlarmAlreadyScheduled) {
				scheduleBatteryGuard();
			}
		} else if (isBatteryAlarmAlreadyScheduled) {
			cancelAlarm(GUARD_BATTERY_CALLBACK);
		}

		if (conditions.get().hasConnectivityJobs()) {
			if (!isConnectivityAlarmAlreadyScheduled) {
				scheduleConnectivityGuard();
			}
		} else if (isConnectivityAlarmAlreadyScheduled) {
			cancelAlarm(GUARD_CONNECTIVITY_CALLBACK);
		}
	}

	public void reschedule() {
		// Cancel the existing guard alarms and schedule them again as needed.
		boolean isBatteryAlarmAlreadyScheduled = alarmScheduler.get().isScheduled(GUARD_BATTERY_CALLBACK,
				PeriodicWorkGuardWorker.GuardReceiverHolder.receiverClass);

		boolean isConnectivityAlarmAlreadyScheduled = alarmScheduler.get().isScheduled(GUARD_CONNECTIVITY_CALLBACK,
				PeriodicWorkGuardWorker.GuardReceiverHolder.receiverClass);

		DebugLog.debug(
				TAG,
				"reschedule() isBatteryAlarmScheduled=%s, isConnectivityAlarmScheduled=%s",
				isBatteryAlarmAlreadyScheduled,
				isConnectivityAlarmAlreadyScheduled);

		if (isBatteryAlarmAlreadyScheduled) {
			cancelAlarm(GUARD_BATTERY_CALLBACK);
		}
		if (isConnectivityAlarmAlreadyScheduled) {
			cancelAlarm(GUARD_CONNECTIVITY_CALLBACK);
		}

		// Passing false for both gives every type that has jobs a fresh alarm a full interval from
		// now, because the existing ones were just cancelled.
		scheduleIfNeeded(false, false);
	}

	public void onBatteryBoundExecuted() {
		DebugLog.debug(TAG, "executeBatteryBound()");

		// This timestamp comes from the wall clock source, unlike the alarm trigger, which uses
		// time since boot; the write and the getters share this object's monitor.
		synchronized (this) {
			prefs.get()
					.edit()
					.putLong(BATTERY_LAST_EXECUTED, timeSource.get().now())
					.apply();
		}

		// Scheduling cancels the current battery guard and sets a new one, so the next guard fires
		// 3 days after this run and not on the old schedule.
		scheduleBatteryGuard();
	}

	public void onConnectivityBoundExecuted() {
		DebugLog.debug(TAG, "executeConnectivityBound()");

		synchronized (this) {
			prefs.get()
					.edit()
					.putLong(CONNECTIVITY_LAST_EXECUTED, timeSource.get().now())
					.apply();
		}

		// Same as the battery case, using the 84-hour interval.
		scheduleConnectivityGuard();
	}

	/**
	 * Each of these getters returns 0 when its key was never written, such as before the first run
	 * or the first guard.
	 */
	public synchronized long getBatteryLastExecuted() {
		return prefs.get().getLong(BATTERY_LAST_EXECUTED, 0);
	}

	public synchronized long getConnectivityLastExecuted() {
		return prefs.get().getLong(CONNECTIVITY_LAST_EXECUTED, 0);
	}

	public synchronized long getBatteryLastGuard() {
		return prefs.get().getLong(BATTERY_LAST_GUARD, 0);
	}

	public synchronized long getConnectivityLastGuard() {
		return prefs.get().getLong(CONNECTIVITY_LAST_GUARD, 0);
	}

	/**
	 * The first-trigger delay equals the repeat interval, so the first guard fires 3 days
	 * (259,200,000 ms) after scheduling and then about every 3 days; setInexactRepeating lets the
	 * system shift the exact times.
	 */
	private void scheduleBatteryGuard() {
		scheduleGuardAlarm(
				GUARD_BATTERY_CALLBACK,
				batteryIntervalMs,
				batteryIntervalMs,
				BATTERY_LAST_GUARD);
	}

	/**
	 * 84 hours is 302,400,000 ms, half a day longer than the battery interval, and it is used for
	 * both the delay and the repeat.
	 */
	private void scheduleConnectivityGuard() {
		scheduleGuardAlarm(
				GUARD_CONNECTIVITY_CALLBACK,
				connectivityIntervalMs,
				connectivityIntervalMs,
				CONNECTIVITY_LAST_GUARD);
	}

	private void scheduleGuardAlarm(String action, long delayMs, long intervalMs, String lastGuard) {
		// The existence check and the cancel are wrapped so that a failure there is only logged
		// and scheduling still goes ahead.
		try {
			boolean exists = alarmScheduler.get().isScheduled(action,
					PeriodicWorkGuardWorker.GuardReceiverHolder.receiverClass);

			if (exists) {
				cancelAlarm(action);
			}
		} catch (Throwable t) {
			DebugLog.error(
					TAG,
					"scheduleAlarm() failed to cancel/check existing alarm for action=%s",
					action,
					t);
		}

		DebugLog.debug(
				TAG,
				"scheduleAlarm() schedule alarm=%s in=%s, and repeating=%s",
				action,
				formatDuration(delayMs),
				formatDuration(intervalMs));

		// The trigger is time since boot plus the delay, which matches the ELAPSED_REALTIME alarm
		// type that AlarmScheduler uses.
		alarmScheduler.get().scheduleRepeating(
				clock.get().now() + delayMs,
				intervalMs,
				action,
				PeriodicWorkGuardWorker.GuardReceiverHolder.receiverClass
		);

		// The last-guard time is stored only after the alarm call returns, so an exception from
		// scheduleRepeating leaves the old value in place.
		synchronized (this) {
			prefs.get()
					.edit()
					.putLong(lastGuard, timeSource.get().now())
					.apply();
		}
	}

	private void cancelAlarm(String action) {
		DebugLog.debug(TAG, "cancelAlarm() alarm=%s", action);
		alarmScheduler.get().cancelAlarm(action, PeriodicWorkGuardWorker.GuardReceiverHolder.receiverClass);
	}

	public void cancelAllGuards() {
		cancelServiceAlarm(GUARD_BATTERY_CALLBACK);
		cancelServiceAlarm(GUARD_CONNECTIVITY_CALLBACK);
		cancelServiceAlarm(GUARD_PACKAGE_REPLACED);
	}

	// Cancels a guard alarm that targets PeriodicWorkGuardService, if it exists.
	private void cancelServiceAlarm(String action) {
		// These alarms target a service named by a class-name string and are looked up with
		// FLAG_NO_CREATE, which yields null when no matching pending intent exists, so nothing new
		// is created just to cancel it.
		ComponentName componentName = new ComponentName(
					appContext,
					"com.facebook.oxygen.appmanager.periodicwork.PeriodicWorkGuardService");
	
		Intent intent = new Intent(action);
		intent.setComponent(componentName);

		PendingIntent pendingIntent = SecurePendingIntent.builder()
				.withIntent(intent, appContext.getClassLoader())
				.restrictToOwnPackage()
				.getService(
						appContext,
						0x0,
						PendingIntent.FLAG_NO_CREATE);

		if (pendingIntent != null) {
			alarmManager.get().cancel(pendingIntent);
		}
	}

	/**
	 * Each unit is a whole-number division of the same total, not a remainder: 302,400,000 ms
	 * gives 5040mins(84hrs,3days) and 259,200,000 ms gives 4320mins(72hrs,3days).
	 */
	private String formatDuration(long millis) {
		long mins = millis / (1000 * 60);
		long hours = millis / (1000 * 60 * 60);
		long days = millis / (1000 * 60 * 60 * 24);

		return StringFormatter.format("%dmins(%dhrs,%ddays)", mins, hours, days);
	}

	// Intent action for battery bound guard alarm
	static final String GUARD_BATTERY_CALLBACK = "com.facebook.oxygen.appmanager.periodicwork.GUARD_BATTERY_CALLBACK";

	// Intent action for connectivity bound guard alarm
	static final String GUARD_CONNECTIVITY_CALLBACK = "com.facebook.oxygen.appmanager.periodicwork.GUARD_CONNECTIVITY_CALLBACK";

	// Intent action sent when package is replaced
	static final String GUARD_PACKAGE_REPLACED = "com.facebook.oxygen.appmanager.periodicwork.GUARD_PACKAGE_REPLACED";

	/**
	 * Keys for the wall-clock time of the last executed run of each type.
	 */
	private static final String BATTERY_LAST_EXECUTED = "/oxygen/app_manager/periodicwork/battery_last_executed";
	private static final String CONNECTIVITY_LAST_EXECUTED = "/oxygen/app_manager/periodicwork/connectivity_last_executed";

	/**
	 * Keys for the wall-clock time at which each guard alarm was last set.
	 */
	private static final String BATTERY_LAST_GUARD = "/oxygen/app_manager/periodicwork/battery_last_guard";
	private static final String CONNECTIVITY_LAST_GUARD = "/oxygen/app_manager/periodicwork/connectivity_last_guard";

	Context context;

	private static final String TAG = "PeriodicWorkGuard";

	private final InjectProvider<PeriodicWorkJobs> conditions;
	private final InjectProvider<RealtimeSinceBootClock> clock;
	private final InjectProvider<Clock> timeSource;
	private final InjectProvider<AlarmManager> alarmManager;
	private final InjectProvider<AlarmScheduler> alarmScheduler;
	private final InjectProvider<SharedPreferences> prefs;
	private final Context appContext;
}
