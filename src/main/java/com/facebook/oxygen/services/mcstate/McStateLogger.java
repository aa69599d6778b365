/*
 * Logs a structured event with the platform version code and name, the device brand, manufacturer
 * and model, and two string maps taken from Params as state and extras. The platform lookup and
 * map building happen only when the event is sampled.
 */
package com.facebook.oxygen.services.mcstate;

import android.os.Build;

import com.facebook.analytics.structuredlogger.base.LoggerFactory;
import com.facebook.analytics.structuredlogger.events.OxygenServicesMcStateLog;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.InjectProvider;
import com.facebook.oxygen.common.params.Params;
import com.facebook.preloads.platform.common.info.PlatformInfoProvider;

import java.util.HashMap;
import java.util.Map;

@Nullsafe(value = Nullsafe.Mode.LOCAL)
public class McStateLogger {

  /**
   * Static provider shared by every instance, whereas the logger factory provider below belongs to
   * each instance.
   */
  private static final InjectProvider<PlatformInfoProvider> mcStateProvider =
      InjectorRegistry.getProvider(BindingIds.PLATFORM_INFO_PROVIDER);

  private final InjectProvider<LoggerFactory> structuredLogger =
      InjectorRegistry.getProvider(BindingIds.LOGGER_FACTORY);

  public static final McStateLogger create(
      int i, InjectionContext o, Object o2) {
    return new McStateLogger();
  }

  public void logReport(Params params, Params exposures) {
    OxygenServicesMcStateLog event =
        OxygenServicesMcStateLog.Factory.create(structuredLogger.get());
    // Returns before any platform lookup or map building when the event is not sampled.
    if (!event.isSampled()) {
      return;
    }
    PlatformInfoProvider.PlatformInfo info = mcStateProvider.get().getPlatformInfo();
    event
        .setSvVc(Long.valueOf(info.versionCode))
        .setSvVn(info.versionName)
        .setDeviceBrand(Build.BRAND)
        .setDeviceManufacturer(Build.MANUFACTURER)
        .setDeviceModel(Build.MODEL)
        .setState(toMap(params))
        .setExtras(toMap(exposures))
        .log();
  }

  private static Map<String, String> toMap(Params params) {
    // A null Params becomes an empty map; McStateReporter passes null exposures, so extras are
    // empty for its reports.
    if (params == null) {
      return new HashMap<>();
    }

    return params.getValues();
  }
}
