/*
 * Static factory methods that the injection framework calls with ($i, $ic, $injector), paired with
 * getters that fetch Android system services. Where a Context is needed, $injector is cast to
 * Context, and that cast fails with ClassCastException if it is anything else. Other getters
 * ignore $injector and use the Application from AppContextProvider. Most getters pass their result
 * through Assertions.assumeNotNull, while the connectivity paths return null instead.
 * getActiveNetworkInfo resolves its ConnectivityManager through an Ultralight binding rather than
 * from a Context directly.
 */
package com.facebook.oxygen.common.system;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.common.app.context.AppContextProvider;
import com.facebook.common.lang.Assertions;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.Ultralight;
import com.facebook.inject.NullableSupplier;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class SystemServices {
  public static final JobScheduler provideJobScheduler(
      int $i, InjectionContext $ic, Object $injector) {
    return SystemServices.getJobScheduler();
  }

  public static final ContentResolver provideContentResolver(
      int $i, InjectionContext $ic, Object $injector) {
    // Casts $injector at provide time, unlike provideConnectivityManagerProvider below.
    return SystemServices.getContentResolver((Context) $injector);
  }

  public static final PackageManager providePackageManager(
      int $i, InjectionContext $ic, Object $injector) {
    return SystemServices.getPackageManager();
  }

  public static final TelephonyManager provideTelephonyManager(
      int $i, InjectionContext $ic, Object $injector) {
    return SystemServices.getTelephonyManager((Context) $injector);
  }

  public static final NullableSupplier<NetworkInfo> provideNetworkInfoProvider(
      int $i, InjectionContext $ic, Object $injector) {
    // The supplier queries the active network on each getValue(), not once here.
    return new NetworkInfoProvider();
  }

  public static final NullableSupplier<ConnectivityManager> provideConnectivityManagerProvider(
      int $i, InjectionContext $ic, Object $injector) {
    // $injector is stored uncast, so a non-Context value only fails later, when getValue() casts
    // it.
    return new ConnectivityManagerProvider($injector);
  }

  public static final AlarmManager provideAlarmManager(
      int $i, InjectionContext $ic, Object $injector) {
    return SystemServices.getAlarmManager((Context) $injector);
  }

  public static final PowerManager providePowerManager(
      int $i, InjectionContext $ic, Object $injector) {
    return SystemServices.getPowerManager((Context) $injector);
  }

  public static final ActivityManager provideActivityManager(
      int $i, InjectionContext $ic, Object $injector) {
    return SystemServices.getActivityManager((Context) $injector);
  }

  /**
   * The cast result goes through assumeNotNull with the stated reason, and is not checked for null
   * here.
   */
  static ActivityManager getActivityManager(Context context) {
    // registered in SystemServiceRegistry since API 1, min SDK is 21+
    return Assertions.assumeNotNull(
        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE),
        "registered in SystemServiceRegistry since API 1, min SDK is 21+");
  }

  static PowerManager getPowerManager(Context context) {
    // registered in SystemServiceRegistry since API 1, min SDK is 21+
    return Assertions.assumeNotNull(
        (PowerManager) context.getSystemService(Context.POWER_SERVICE),
        "registered in SystemServiceRegistry since API 1, min SDK is 21+");
  }

  static AlarmManager getAlarmManager(Context context) {
    // registered in SystemServiceRegistry since API 1, min SDK is 21+
    return Assertions.assumeNotNull(
        (AlarmManager) context.getSystemService(Context.ALARM_SERVICE),
        "registered in SystemServiceRegistry since API 1, min SDK is 21+");
  }

  /**
   * Any exception is swallowed and mapped to null, so callers must handle a missing manager.
   */
  static ConnectivityManager getConnectivityManager(Context context) {
    try {
      return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    } catch (Exception e) {
      return null;
    }
  }

  static NetworkInfo getActiveNetworkInfo() {
    // Uses the application context, so this getter takes no Context parameter.
    Application context = AppContextProvider.getApplication();
    ConnectivityManager connectivityManager =
        (ConnectivityManager)
            Ultralight.getOptional(
                    BindingIds.CONNECTIVITY_MANAGER,
                    null,
                    context)
                .orNull();
    // Returns null both when no ConnectivityManager is bound and when Android reports no active
    // network.
    return connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
  }

  static TelephonyManager getTelephonyManager(Context context) {
    // registered in SystemServiceRegistry since API 1, min SDK is 21+
    return Assertions.assumeNotNull(
        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE),
        "registered in SystemServiceRegistry since API 1, min SDK is 21+");
  }

  /**
   * Reads from the Application rather than an injected Context.
   */
  static PackageManager getPackageManager() {
    // Although Context.getPackageManager() is marked as @Nullable, since
    // the minimum supported API is 21, this method is in fact guaranteed
    // to always return a non-null value
    return Assertions.assumeNotNull(
        AppContextProvider.getApplication().getPackageManager(),
        "Context.getPackageManager() is guaranteed non-null since API 1, min SDK is 21+");
  }

  /**
   * No null assertion here, unlike the other getters.
   */
  static ContentResolver getContentResolver(Context context) {
    return context.getContentResolver();
  }

  /**
   * Also reads from the Application rather than an injected Context, and passes the result through
   * assumeNotNull.
   */
  static JobScheduler getJobScheduler() {
    // registered in SystemServiceRegistry since API 21, min SDK is 23+
    return Assertions.assumeNotNull(
        (JobScheduler)
            AppContextProvider.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE),
        "registered in SystemServiceRegistry since API 21, min SDK is 23+");
  }
}
