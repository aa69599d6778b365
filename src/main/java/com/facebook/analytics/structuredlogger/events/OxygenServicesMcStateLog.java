package com.facebook.analytics.structuredlogger.events;

import java.util.Map;

import com.facebook.analytics.structuredlogger.base.LoggerFactory;
import com.facebook.analytics.structuredlogger.base.LogEvent;
import com.facebook.analytics.structuredlogger.base.LogEventBuilder;

/**
 * Logger for the 'oxygen_services_mc_state' event.
 */
public interface OxygenServicesMcStateLog extends LogEvent {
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
    DeviceBrandStep setSvVn(String svVn);
  }

  /**
   * Second step in a progressive, step-builder pattern. This step sets
   * device_brand.
   */
  public interface DeviceBrandStep {
    /**
     * Set device_brand.
     */
    DeviceManufacturerStep setDeviceBrand(String deviceBrand);
  }

  /**
   * Third step in a progressive, step-builder pattern. This step sets
   * device_manufacturer.
   */
  public interface DeviceManufacturerStep {
    /**
     * Set device_manufacturer.
     */
    DeviceModelStep setDeviceManufacturer(String deviceManufacturer);
  }

  /**
   * Fourth step in a progressive, step-builder pattern. This step sets
   * device_model.
   */
  public interface DeviceModelStep {
    /**
     * Set device_model.
     */
    StateStep setDeviceModel(String deviceModel);
  }

  /**
   * Fifth step in a progressive, step-builder pattern. This step sets
   * state.
   */
  public interface StateStep {
    /**
     * Set state.
     */
    ExtrasStep setState(Map<String, String> state);
  }

  /**
   * Sixth step in a progressive, step-builder pattern. This step sets
   * extras.
   */
  public interface ExtrasStep
      extends LogEventBuilder<OxygenServicesMcStateLog> {
    /**
     * Set extras.
     */
    ExtrasStep setExtras(Map<String, String> extras);

  }

  public static class Factory {
    /**
     * Six required steps: sv_vc, sv_vn, device_brand, device_manufacturer, device_model, then
     * state. Only ExtrasStep extends LogEventBuilder, so extras is the single optional field.
     * Unlike the file storage event, the device fields here are mandatory.
     */
    public static OxygenServicesMcStateLog create(LoggerFactory loggerFactory) {
      return OxygenServicesMcStateLogImpl.create(loggerFactory);
    }
  }
}
