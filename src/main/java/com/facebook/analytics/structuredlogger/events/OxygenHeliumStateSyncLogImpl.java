/*
 * Implements the state-sync logger on BaseEvent. create builds an EventLogger named
 * 'oxygen_helium_state_sync' from the factory and wraps it in a new instance. Each of the seven
 * set* overrides forwards to a with* method that passes its value to the inherited put under a
 * snake_case key and returns this. Since the interface returns itself from every setter, one
 * object serves the whole chain. isEnabled and flush only delegate to BaseEvent.
 */
package com.facebook.analytics.structuredlogger.events;

import com.facebook.analytics.structuredlogger.base.BaseEvent;
import com.facebook.analytics.structuredlogger.base.EventLogger;
import com.facebook.analytics.structuredlogger.base.LoggerFactory;

final class OxygenHeliumStateSyncLogImpl<T>
    extends BaseEvent
    implements OxygenHeliumStateSyncLog
{
  /**
   * Log an event of type 'oxygen_helium_state_sync'.
   */
  static OxygenHeliumStateSyncLogImpl create(
      LoggerFactory loggerFactory) {
    // The string given here is the only place the event name is fixed. Field keys below are
    // independent of it.
    EventLogger logger = loggerFactory.createLogger(
        "oxygen_helium_state_sync");
    return new OxygenHeliumStateSyncLogImpl(logger);
  }

  /**
   * Private, so callers outside the class go through create and never supply their own logger.
   */
  private OxygenHeliumStateSyncLogImpl(EventLogger logger) {
    super(logger);
  }

  @Override
  public boolean isEnabled() {
    return super.isEnabled();
  }

  @Override
  public OxygenHeliumStateSyncLog setModel(String param) {
    return withModel(param);
  }

  @Override
  public OxygenHeliumStateSyncLog setOsVersion(Long param) {
    // os_version, previous_state and new_state are boxed Longs, so null is accepted and passed to
    // put unchanged.
    return withOsVersion(param);
  }

  @Override
  public OxygenHeliumStateSyncLog setManufacturer(String param) {
    return withManufacturer(param);
  }

  @Override
  public OxygenHeliumStateSyncLog setPreviousState(Long param) {
    return withPreviousState(param);
  }

  @Override
  public OxygenHeliumStateSyncLog setNewState(Long param) {
    // The previous and new states are stored under separate keys and are not compared here. Equal
    // values are logged as given.
    return withNewState(param);
  }

  @Override
  public OxygenHeliumStateSyncLog setAppName(String param) {
    return withAppName(param);
  }

  @Override
  public OxygenHeliumStateSyncLog setAppManagerDeviceId(String param) {
    return withAppManagerDeviceId(param);
  }

  /**
   * The with* methods return the concrete class, which also satisfies the interface return type of
   * the set* methods.
   */
  public OxygenHeliumStateSyncLogImpl withModel(String param) {
    put("model", param);
    return this;
  }

  public OxygenHeliumStateSyncLogImpl withOsVersion(Long param) {
    put("os_version", param);
    return this;
  }

  public OxygenHeliumStateSyncLogImpl withManufacturer(String param) {
    put("manufacturer", param);
    return this;
  }

  public OxygenHeliumStateSyncLogImpl withPreviousState(Long param) {
    put("previous_state", param);
    return this;
  }

  public OxygenHeliumStateSyncLogImpl withNewState(Long param) {
    put("new_state", param);
    return this;
  }

  public OxygenHeliumStateSyncLogImpl withAppName(String param) {
    put("app_name", param);
    return this;
  }

  public OxygenHeliumStateSyncLogImpl withAppManagerDeviceId(String param) {
    // The key for this setter is 'app_manager_device_id'. Its spelling is the logged field name,
    // so renaming it changes what is recorded.
    put("app_manager_device_id", param);
    return this;
  }

  @Override
  public void flush() {
    super.flush();
  }
}
