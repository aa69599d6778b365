/*
 * Declares a flat, fluent logger for the 'mobile_config_exposure_log' event. Each setter returns
 * the same interface, so the four fields can be set in any order and any number of times before
 * the inherited LogEventBuilder methods are used. The nested Factory hands a caller-chosen
 * sampling config through to the implementation's create.
 */
package com.facebook.analytics.structuredlogger.events;

import com.facebook.analytics.structuredlogger.base.LoggerFactory;
import com.facebook.analytics.structuredlogger.base.LogEvent;
import com.facebook.analytics.structuredlogger.base.LogEventBuilder;

/**
 * Logger for the 'mobile_config_exposure_log' event.
 */
public interface MobileConfigExposureLog extends LogEvent,
    LogEventBuilder<MobileConfigExposureLog>
{
  /**
   * Set log_event.
   */
  MobileConfigExposureLog setLogEvent(String logEvent);

  /**
   * Set logging_id.
   */
  MobileConfigExposureLog setLoggingId(String loggingId);

  /**
   * Set device_id.
   */
  MobileConfigExposureLog setDeviceId(String deviceId);

  /**
   * Set unit_type.
   */
  MobileConfigExposureLog setUnitType(Long unitType);

  public static class Factory {
    /**
     * ConfigType ties the factory and the sampling config together, so the compiler rejects a
     * config whose type the given LoggerFactory does not take.
     */
    public static <ConfigType> MobileConfigExposureLog create(
         LoggerFactory<ConfigType> loggerFactory,
         ConfigType samplingConfig) {
      return MobileConfigExposureLogImpl.create(
          loggerFactory,
          samplingConfig);
    }
  }
}
