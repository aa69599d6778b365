/*
 * Collects a snapshot of the expected services package, the power state and the telephony state,
 * and sends it as one ServicesPeriodicStatus event followed by an audit entry.
 * reportPeriodicStatus checks the event gate first. It then builds the package, power and
 * telephony stats in that order, using the injected providers or the app context captured at
 * construction. A missing package and errors from the usage-stats lookup are absorbed inside the
 * builders, so a partial snapshot is still sent. Any other exception propagates to the caller.
 */
package com.facebook.oxygen.services.status;

import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.common.app.context.AppContextProvider;
import com.facebook.analytics.structuredlogger.events.ServicesPeriodicStatus;
import com.facebook.analytics.structuredlogger.stats.PackageInfo2;
import com.facebook.analytics.structuredlogger.stats.PackageInfoFactory;
import com.facebook.analytics.structuredlogger.stats.PowerStats;
import com.facebook.analytics.structuredlogger.stats.PowerStatsFactory;
import com.facebook.analytics.structuredlogger.stats.TelephonyStats;
import com.facebook.analytics.structuredlogger.stats.TelephonyStatsFactory;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.errorreporting.reporter.ErrorReporter3;
import com.facebook.oxygen.common.packages.info.PackageInfoHelper;
import com.facebook.oxygen.common.security.trust.PackageTrustChecker;
import com.facebook.oxygen.sdk.constants.PackageConstants;
import com.facebook.preloads.platform.common.sim.SimInfo;
import com.facebook.preloads.platform.common.sim.SimTracker;
import com.google.common.base.Optional;

import java.util.HashMap;
import java.util.Map;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class PeriodicStatusLogger {
  private final InjectProvider<PackageManager> packageManager;
  private final InjectProvider<PackageInfoHelper>
      packageInfoHelper;
  private final Context context;
  private final InjectProvider<PowerManager> powerManager;
  /**
   * Decides the privateApi field through isTrusted on the fetched PackageInfo.
   */
  private final InjectProvider<PackageTrustChecker> permissionChecker;
  private final InjectProvider<ErrorReporter3> errorReporter;
  private final InjectProvider<TelephonyManager> telephonyManager;
  /**
   * Supplies the first and latest SIM records that buildNetworkStatus reads.
   */
  private final InjectProvider<SimTracker> preloadSignatures;
  private final InjectProvider<com.facebook.analytics.structuredlogger.base.LoggerFactory> structuredLogger;
  /**
   * Receives one audit entry after each event that is sent.
   */
  private final InjectProvider<com.facebook.oxygen.common.audit.AuditLogger> eventLogger;


  public static final PeriodicStatusLogger create(
      int unused,
      com.facebook.inject.InjectionContext context,
      Object unused2) {

    return new PeriodicStatusLogger();
  }

  /**
   * Only resolves providers. The app context captured here is also used directly for system
   * services in buildUsageStatus and addPowerSaveState.
   */
  public PeriodicStatusLogger() {
    this.packageManager = InjectorRegistry.getProvider(BindingIds.PACKAGE_MANAGER);
    this.packageInfoHelper = Ultralight.getProvider(BindingIds.PACKAGE_INFO_HELPER);
    this.context = AppContextProvider.getContext();
    this.powerManager = Ultralight.getProvider(BindingIds.POWER_MANAGER, context);
    this.permissionChecker = InjectorRegistry.getProvider(BindingIds.PACKAGE_TRUST_CHECKER);
    this.errorReporter = InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);
    this.telephonyManager = Ultralight.getProvider(BindingIds.TELEPHONY_MANAGER, context);
    this.preloadSignatures = InjectorRegistry.getProvider(BindingIds.SIM_TRACKER);
    this.structuredLogger = InjectorRegistry.getProvider(BindingIds.LOGGER_FACTORY);
    this.eventLogger = Ultralight.getProvider(BindingIds.AUDIT_LOGGER);
  }

  /**
   * Sends the package, power and telephony status when the event is enabled.
   */
  public void reportPeriodicStatus() {
    ServicesPeriodicStatus servicesPeriodicStatus =
        ServicesPeriodicStatus.Factory.create(structuredLogger.get());
    // Returning early skips every builder, so no package, power or telephony queries run and no
    // audit entry is written while the event is disabled.
    if (!servicesPeriodicStatus.isEnabled()) {
      return;
    }

    // Builders run in argument order (package, then power, then telephony), and send() runs only
    // after all three return.
    servicesPeriodicStatus.setAppStats(buildPackageStatus())
        .setPowerStats(buildUsageStatus())
        .setTelephonyStats(buildNetworkStatus())
        .send();
    // Written only after send() returns; if a builder or send throws, this audit entry is skipped.
    eventLogger.get().log("ServicesPeriodicStatusLogger", PackageConstants.EXPECTED_SERVICES_PACKAGE, "reportPeriodicEvent", "attempt");
  }

  /**
   * Fills a PackageInfo2 for the expected services package. If the package is not installed, only
   * versionName is set, to "not_installed", and every other field keeps the factory's default.
   */
  private PackageInfo2 buildPackageStatus() {
    PackageInfo2 packageStatus = PackageInfoFactory.Factory.create();
    try {
      // GET_PERMISSIONS is needed so that requestedPermissions and requestedPermissionsFlags are
      // filled for addPermissions.
      final PackageInfo packageInfo = packageManager.get().getPackageInfo(
          PackageConstants.EXPECTED_SERVICES_PACKAGE, PackageManager.GET_PERMISSIONS);

      // versionCode is an int widened to long, and the install and update times are epoch
      // milliseconds converted to double, which stays exact below 2^53 ms.
      final long versionCode = packageInfo.versionCode;
      final double lastUpdated = packageInfo.lastUpdateTime;
      final double firstInstalled = packageInfo.firstInstallTime;

      packageStatus.setVersionCode(versionCode)
          .setVersionName(packageInfo.versionName)
          .setLastUpdated(lastUpdated)
          .setFirstInstalled(firstInstalled);
      // applicationInfo can be null, in which case apkPath stays unset.
      if (packageInfo.applicationInfo != null) {
        packageStatus.setApkPath(packageInfo.applicationInfo.sourceDir);
      }

      packageStatus.setPreloaded(packageInfoHelper.get().isPreloaded(packageInfo));
      // whitelisted records whether the package is exempt from battery optimizations.
      packageStatus.setWhitelisted(
          powerManager.get().isIgnoringBatteryOptimizations(
              PackageConstants.EXPECTED_SERVICES_PACKAGE));

      addPermissions(packageStatus, packageInfo);
      packageStatus.setPrivateApi(isTrustedPackage(packageInfo));

    } catch (PackageManager.NameNotFoundException e) {
      packageStatus.setVersionName("not_installed");
    }
    return packageStatus;
  }

  private boolean isTrustedPackage(PackageInfo packageInfo) {
    return permissionChecker.get().isTrusted(packageInfo);
  }

  /**
   * Keeps each pair whose flag lacks REQUESTED_PERMISSION_GRANTED, so every stored value is false.
   * For example, permissions {A, B} with flags {GRANTED, 0} give {B=false}. The loop stops at the
   * shorter array, and nothing is recorded if either array is null.
   */
  public void addPermissions(PackageInfo2 packageStatus, PackageInfo
      packageInfo) {
    // Only permissions that were requested but not granted are recorded.
    if (packageInfo.requestedPermissions != null &&
        packageInfo.requestedPermissionsFlags != null) {

      String[] permissions = packageInfo.requestedPermissions;
      int[] flags = packageInfo.requestedPermissionsFlags;

      final Map<String, Boolean> perms = new HashMap<String, Boolean>();
      for (int i = 0; i < permissions.length && i < flags.length; i++) {
        final boolean granted =
            ((flags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0);

        if (!granted) {
          perms.put(permissions[i], granted);
        }
      }

      addPermissionFlags(packageStatus, perms);
    }
  }

  /**
   * An empty map leaves the permissions field unset, so a package with every permission granted
   * reports no permissions at all.
   */
  public static void addPermissionFlags(PackageInfo2 packageStatus, Map<String, Boolean> perms) {
    if (perms.isEmpty()) {
      return;
    }
    packageStatus.setPermissions(perms);
  }

  /**
   * Usage-stats lookup errors are reported and swallowed, so the doze, uptime and power-save
   * fields are still filled afterwards.
   */
  private PowerStats buildUsageStatus() {
    PowerStats powerStats = PowerStatsFactory.Factory.create();
    try {
      final UsageStatsManager usageStatsManager =
          (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);

      if (usageStatsManager != null) {
        // Inactivity is checked for this app's own package name, read from the context, not for
        // the expected services package.
        powerStats.setInactive(usageStatsManager.isAppInactive(context.getPackageName()));
      }
    } catch (Exception e) {
      errorReporter.get().report("ServicesPeriodicStatusLogger", e);
    }
    // Doze comes from the injected PowerManager, outside the try, so an exception here propagates
    // out of reportPeriodicStatus.
    powerStats.setDoze(powerManager.get().isDeviceIdleMode());
    // Milliseconds since boot, including time spent in deep sleep.
    powerStats.setDeviceUptime(SystemClock.elapsedRealtime());

    addPowerSaveState(powerStats);

    return powerStats;
  }

  /**
   * Reads power-save mode from a PowerManager fetched through the context; if that lookup returns
   * null, the field stays unset.
   */
  private void addPowerSaveState(PowerStats powerStats) {
    PowerManager powerManager =
        (PowerManager) context.getSystemService(Context.POWER_SERVICE);

    if (powerManager != null) {
      powerStats.setPowerSavingMode(powerManager.isPowerSaveMode());
    }
  }

  /**
   * Fills operator and roaming data from TelephonyManager, and first and latest SIM data from the
   * SIM tracker. An absent SIM is recorded with the literal string "null" for both its MCC-MNC and
   * its name.
   */
  public TelephonyStats buildNetworkStatus() {
    final TelephonyStats telephonyStats = TelephonyStatsFactory.Factory.create();
    telephonyStats.setNetworkOperator(telephonyManager.get().getNetworkOperator())
        .setNetworkOperatorName(telephonyManager.get().getNetworkOperatorName())
        .setRoaming(telephonyManager.get().isNetworkRoaming());

    // Shared fallback for both SIM lookups; Optional.or returns the present SimInfo or this one.
    final SimInfo fallback = new SimInfo("null", "null");
    final Optional<SimInfo> firstSim = preloadSignatures.get().getFirstSim();
    telephonyStats.setFirstSimMccmnc(firstSim.or(fallback).operator)
        .setFirstSimName(firstSim.or(fallback).operatorName);

    final Optional<SimInfo> latestSim = preloadSignatures.get().getLatestSim();
    telephonyStats.setLatestSimMccmnc(latestSim.or(fallback).operator)
        .setLatestSimName(latestSim.or(fallback).operatorName);

    return telephonyStats;
  }
}
