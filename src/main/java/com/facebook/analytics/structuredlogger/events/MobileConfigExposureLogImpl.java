/*
 * Implements the exposure logger on top of BaseEvent. create asks the LoggerFactory for an
 * EventLogger named 'mobile_config_exposure_log' with the sampling config. Every set* method
 * forwards to a matching with* method, which passes the value to the inherited put under its
 * snake_case key and returns the same object. isEnabled and flush only delegate to BaseEvent, so
 * the base class decides what happens to the stored fields.
 */
package com.facebook.analytics.structuredlogger.events;

import com.facebook.analytics.structuredlogger.base.BaseEvent;
import com.facebook.analytics.structuredlogger.base.EventLogger;
import com.facebook.analytics.structuredlogger.base.LoggerFactory;

final class MobileConfigExposureLogImpl<T>
    extends BaseEvent
    implements MobileConfigExposureLog
{
  /**
   * Log an event of type 'mobile_config_exposure_log'.
   */
  static <ConfigType> MobileConfigExposureLogImpl create(
      LoggerFactory<ConfigType> loggerFactory,
      ConfigType samplingConfig) {
    // The event name and sampling config both go to the factory. The name string is the only link
    // between this class and the logged event, so it must stay in step with the interface's event
    // name.
    EventLogger logger = loggerFactory.createLogger(
        "mobile_config_exposure_log",
        samplingConfig);
    return new MobileConfigExposureLogImpl(logger);
  }

  /**
   * The constructor is private, so instances exist only through create and therefore always hold a
   * factory-built logger.
   */
  private MobileConfigExposureLogImpl(EventLogger logger) {
    super(logger);
  }

  @Override
  public boolean isEnabled() {
    return super.isEnabled();
  }

  @Override
  public MobileConfigExposureLog setUnitType(Long type) {
    // This works as a MobileConfigExposureLog return because the implementation class implements
    // that interface. Chained calls keep acting on this one instance.
    return withUnitType(type);
  }

  @Override
  public MobileConfigExposureLog setLogEvent(String param) {
    return withLogEvent(param);
  }

  @Override
  public MobileConfigExposureLog setLoggingId(String param) {
    return withLoggingId(param);
  }

  @Override
  public MobileConfigExposureLog setDeviceId(String param) {
    return withDeviceId(param);
  }

  public MobileConfigExposureLogImpl withLogEvent(String param) {
    put("log_event", param);
    return this;
  }

  public MobileConfigExposureLogImpl withLoggingId(String param) {
    put("logging_id", param);
    return this;
  }

  public MobileConfigExposureLogImpl withDeviceId(String param) {
    put("device_id", param);
    return this;
  }

  public MobileConfigExposureLogImpl withUnitType(Long param) {
    put("unit_type", param);
    return this;
  }

  @Override
  public void flush() {
    super.flush();
  }
}
