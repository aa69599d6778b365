package com.facebook.analytics.structuredlogger.events;

import java.util.Map;

import com.facebook.analytics.structuredlogger.base.LoggerFactory;
import com.facebook.analytics.structuredlogger.base.LogEvent;
import com.facebook.analytics.structuredlogger.base.LogEventBuilder;

/**
 * Logger for the 'oxygen_services_file_storage_event' event.
 */
public interface OxygenServicesFileStorageEventLog extends LogEvent {
  /**
   * Set sv_vc.  This is the first step in a progressive builder.
   */
  ServiceVersionNameStep setSvVc(Long svVc);

  /**
   * First step in a progressive, step-builder pattern. This step sets
   * sv_vn.
   */
  public interface ServiceVersionNameStep {
    /**
     * Set sv_vn.
     */
    DeviceInfoStep setSvVn(String svVn);
  }

  /**
   * Second step in a progressive, step-builder pattern. This step sets
   * device_brand and device_manufacturer and device_model and storage_total_size_kbytes and
   * storage_total_keys and event_type and extras.
   */
  public interface DeviceInfoStep
      extends LogEventBuilder<OxygenServicesFileStorageEventLog> {
    /**
     * Set device_brand.
     */
    DeviceInfoStep setDeviceBrand(String deviceBrand);

    /**
     * Set device_manufacturer.
     */
    DeviceInfoStep setDeviceManufacturer(String deviceManufacturer);

    /**
     * Set device_model.
     */
    DeviceInfoStep setDeviceModel(String deviceModel);

    /**
     * Set storage_total_size_kbytes.
     */
    DeviceInfoStep setStorageTotalSizeKbytes(Long storageTotalSizeKbytes);

    /**
     * Set storage_total_keys.
     */
    DeviceInfoStep setStorageTotalKeys(Long storageTotalKeys);

    /**
     * Set event_type.
     */
    DeviceInfoStep setEventType(String eventType);

    /**
     * Set extras.
     */
    DeviceInfoStep setExtras(Map<String, String> extras);

  }

  public static class Factory {
    /**
     * Only sv_vc and sv_vn are ordered. DeviceInfoStep already extends LogEventBuilder, so the
     * device, storage, event_type and extras fields are all optional and order-free.
     * storage_total_size_kbytes is not converted here, so callers pass kilobytes, e.g. 2048 for 2
     * MiB.
     */
    public static OxygenServicesFileStorageEventLog create(LoggerFactory loggerFactory) {
      return OxygenServicesFileStorageEventLogImpl.create(loggerFactory);
    }
  }
}
