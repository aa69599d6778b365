/*
 * Declares a flat, fluent logger for the 'oxygen_helium_state_sync' event, with seven setters that
 * each return the same interface. Because of that, no field order is enforced and any field may be
 * left unset before the inherited LogEventBuilder methods are called. The nested Factory only
 * forwards to the implementation's create.
 */
package com.facebook.analytics.structuredlogger.events;

import com.facebook.analytics.structuredlogger.base.LoggerFactory;
import com.facebook.analytics.structuredlogger.base.LogEvent;
import com.facebook.analytics.structuredlogger.base.LogEventBuilder;

/**
 * Logger for the 'oxygen_helium_state_sync' event.
 */
public interface OxygenHeliumStateSyncLog extends LogEvent,
    LogEventBuilder<OxygenHeliumStateSyncLog>
{
  /**
   * Set model
   */
  OxygenHeliumStateSyncLog setModel(String model);


  /**
   * Set os_version
   */
  OxygenHeliumStateSyncLog setOsVersion(Long osVersion);


  /**
   * Set manufacturer
   */
  OxygenHeliumStateSyncLog setManufacturer(String manufacturer);


  /**
   * Set previous_state
   */
  OxygenHeliumStateSyncLog setPreviousState(Long previousState);


  /**
   * Set new_state
   */
  OxygenHeliumStateSyncLog setNewState(Long newState);


  /**
   * Set app_name
   */
  OxygenHeliumStateSyncLog setAppName(String appName);


  /**
   * Set app_manager_device_id
   */
  OxygenHeliumStateSyncLog setAppManagerDeviceId(String appManagerDeviceId);


  public static class Factory {
    /**
     * Unlike the exposure logger's factory, this takes a raw LoggerFactory and no sampling config.
     */
    public static OxygenHeliumStateSyncLog create(
         LoggerFactory loggerFactory) {
      return OxygenHeliumStateSyncLogImpl.create(
          loggerFactory);
    }
  }
}
