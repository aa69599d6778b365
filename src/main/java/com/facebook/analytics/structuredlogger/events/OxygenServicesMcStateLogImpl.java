/*
 * Implements the services state-event builder with six steps. One object implements the top
 * interface and every step interface, and each setter returns this typed as the next step. That
 * enforces sv_vc, sv_vn, device_brand, device_manufacturer, device_model and state in that order.
 * The final ExtrasStep takes optional extras and exposes the LogEventBuilder methods. Each setter
 * calls a with* method that passes the value to the inherited put under its key.
 */
package com.facebook.analytics.structuredlogger.events;

import java.util.Map;

import com.facebook.analytics.structuredlogger.base.BaseEvent;
import com.facebook.analytics.structuredlogger.base.EventLogger;
import com.facebook.analytics.structuredlogger.base.LoggerFactory;

final class OxygenServicesMcStateLogImpl<T>
    extends BaseEvent
    implements OxygenServicesMcStateLog,
    OxygenServicesMcStateLog.DeviceBrandStep,
    OxygenServicesMcStateLog.DeviceManufacturerStep,
    OxygenServicesMcStateLog.DeviceModelStep,
    OxygenServicesMcStateLog.ExtrasStep,
    OxygenServicesMcStateLog.StateStep,
    OxygenServicesMcStateLog.ServiceVersionNameStep {
  /**
   * Log an event of type 'oxygen_services_mc_state'.
   */
  static OxygenServicesMcStateLogImpl create(LoggerFactory loggerFactory) {
    // The factory receives only the event name, with no sampling config.
    EventLogger logger = loggerFactory.createLogger("oxygen_services_mc_state");
    return new OxygenServicesMcStateLogImpl(logger);
  }

  private OxygenServicesMcStateLogImpl(EventLogger logger) {
    super(logger);
  }

  @Override
  public boolean isEnabled() {
    return super.isEnabled();
  }

  @Override
  public DeviceManufacturerStep setDeviceBrand(String param) {
    // The overrides are listed out of chain order. What fixes the sequence is each method's
    // declared return type.
    return withDeviceBrand(param);
  }

  @Override
  public DeviceModelStep setDeviceManufacturer(String param) {
    return withDeviceManufacturer(param);
  }

  @Override
  public StateStep setDeviceModel(String param) {
    return withDeviceModel(param);
  }

  @Override
  public ExtrasStep setState(Map<String, String> param) {
    // state is a required Map step. The map is passed to put as given, so whether it is null or
    // empty is not checked here.
    return withState(param);
  }

  @Override
  public ExtrasStep setExtras(Map<String, String> param) {
    // ExtrasStep returns itself, so extras may be set once, several times or not at all before the
    // builder methods.
    return withExtras(param);
  }

  @Override
  public ServiceVersionNameStep setSvVc(Long param) {
    // The chain starts here. This returns ServiceVersionNameStep, so sv_vn must follow.
    return withSvVc(param);
  }

  @Override
  public DeviceBrandStep setSvVn(String param) {
    return withSvVn(param);
  }

  public OxygenServicesMcStateLogImpl withSvVc(Long param) {
    put("sv_vc", param);
    return this;
  }

  public OxygenServicesMcStateLogImpl withSvVn(String param) {
    put("sv_vn", param);
    return this;
  }

  public OxygenServicesMcStateLogImpl withDeviceBrand(String param) {
    put("device_brand", param);
    return this;
  }

  public OxygenServicesMcStateLogImpl withDeviceManufacturer(String param) {
    put("device_manufacturer", param);
    return this;
  }

  public OxygenServicesMcStateLogImpl withDeviceModel(String param) {
    put("device_model", param);
    return this;
  }

  /**
   * Both map fields go to put by reference through this method and withExtras, without a copy.
   */
  public OxygenServicesMcStateLogImpl withState(Map<String, String> param) {
    put("state", param);
    return this;
  }

  public OxygenServicesMcStateLogImpl withExtras(Map<String, String> param) {
    put("extras", param);
    return this;
  }

  @Override
  public void flush() {
    super.flush();
  }
}
