/*
 * Implements the file-storage event builder with a short required prefix: sv_vc and then sv_vn.
 * The second call returns DeviceInfoStep, which holds the remaining seven fields, each returning
 * the same step, plus the LogEventBuilder methods. One instance implements the top interface and
 * both step interfaces, so every setter returns this. Each value reaches the inherited put through
 * a with* method under a fixed key, and isEnabled and flush delegate to BaseEvent.
 */
package com.facebook.analytics.structuredlogger.events;

import java.util.Map;

import com.facebook.analytics.structuredlogger.base.BaseEvent;
import com.facebook.analytics.structuredlogger.base.EventLogger;
import com.facebook.analytics.structuredlogger.base.LoggerFactory;

final class OxygenServicesFileStorageEventLogImpl<T>
    extends BaseEvent
    implements OxygenServicesFileStorageEventLog,
    OxygenServicesFileStorageEventLog.DeviceInfoStep,
    OxygenServicesFileStorageEventLog.ServiceVersionNameStep {
  /**
   * Log an event of type 'oxygen_services_file_storage_event'.
   */
  static OxygenServicesFileStorageEventLogImpl create(LoggerFactory loggerFactory) {
    // The event name string selects the logger the factory builds. Every create call makes a new
    // logger and a new event object.
    EventLogger logger = loggerFactory.createLogger("oxygen_services_file_storage_event");
    return new OxygenServicesFileStorageEventLogImpl(logger);
  }

  private OxygenServicesFileStorageEventLogImpl(EventLogger logger) {
    super(logger);
  }

  @Override
  public boolean isEnabled() {
    return super.isEnabled();
  }

  @Override
  public DeviceInfoStep setDeviceBrand(String param) {
    // The DeviceInfoStep setters come first in this class, but declaration order has no effect;
    // the step order comes only from the interfaces' return types.
    return withDeviceBrand(param);
  }

  @Override
  public DeviceInfoStep setDeviceManufacturer(String param) {
    return withDeviceManufacturer(param);
  }

  @Override
  public DeviceInfoStep setDeviceModel(String param) {
    return withDeviceModel(param);
  }

  @Override
  public DeviceInfoStep setStorageTotalSizeKbytes(Long param) {
    // Storage size and key count are boxed Longs taken as given, with no unit conversion or range
    // check before put.
    return withStorageTotalSizeKbytes(param);
  }

  @Override
  public DeviceInfoStep setStorageTotalKeys(Long param) {
    return withStorageTotalKeys(param);
  }

  @Override
  public DeviceInfoStep setEventType(String param) {
    // event_type sits in the optional step here, unlike the MQTT events, where it opens the chain.
    return withEventType(param);
  }

  @Override
  public DeviceInfoStep setExtras(Map<String, String> param) {
    // The extras map is passed straight to put. Null or empty maps are not filtered in this class.
    return withExtras(param);
  }

  @Override
  public ServiceVersionNameStep setSvVc(Long param) {
    // This is the entry point of the chain. Its return type allows only setSvVn next.
    return withSvVc(param);
  }

  @Override
  public DeviceInfoStep setSvVn(String param) {
    // This returns DeviceInfoStep, so after sv_vn every remaining field is optional.
    return withSvVn(param);
  }

  public OxygenServicesFileStorageEventLogImpl withSvVc(Long param) {
    put("sv_vc", param);
    return this;
  }

  public OxygenServicesFileStorageEventLogImpl withSvVn(String param) {
    put("sv_vn", param);
    return this;
  }

  public OxygenServicesFileStorageEventLogImpl withEventType(String param) {
    put("event_type", param);
    return this;
  }

  public OxygenServicesFileStorageEventLogImpl withDeviceBrand(String param) {
    put("device_brand", param);
    return this;
  }

  public OxygenServicesFileStorageEventLogImpl withDeviceManufacturer(String param) {
    put("device_manufacturer", param);
    return this;
  }

  public OxygenServicesFileStorageEventLogImpl withDeviceModel(String param) {
    put("device_model", param);
    return this;
  }

  public OxygenServicesFileStorageEventLogImpl withExtras(Map<String, String> param) {
    put("extras", param);
    return this;
  }

  public OxygenServicesFileStorageEventLogImpl withStorageTotalSizeKbytes(Long param) {
    put("storage_total_size_kbytes", param);
    return this;
  }

  public OxygenServicesFileStorageEventLogImpl withStorageTotalKeys(Long param) {
    put("storage_total_keys", param);
    return this;
  }

  @Override
  public void flush() {
    super.flush();
  }
}
