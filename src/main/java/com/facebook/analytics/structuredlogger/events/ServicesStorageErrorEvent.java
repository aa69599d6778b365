/*
 * Storage error event built as a staged chain over BaseEvent. One object implements
 * ChainedFieldLog and all its step interfaces, and each step setter returns it typed as the next
 * step, so callers see the fields in a fixed order. Every setter forwards to a named setter that
 * puts one value under a fixed key and returns this.
 */
package com.facebook.analytics.structuredlogger.events;

import com.facebook.analytics.structuredlogger.base.BaseEvent;
import com.facebook.analytics.structuredlogger.base.EventLogger;
import com.facebook.analytics.structuredlogger.base.LoggerFactory;

final class ServicesStorageErrorEvent<T> extends BaseEvent<T> implements
    ChainedFieldLog,
    ChainedFieldLog.FollowFieldStep,
    ChainedFieldLog.TrailingFieldsStep,
    ChainedFieldLog.LeadFieldStep {
  @Override
  public TrailingFieldsStep setFollowField(String value) {
    // Error type; from here on every setter returns TrailingFieldsStep, so details and the device
    // fields can be set in any order.
    return setErrorType(value);
  }

  @Override
  public LeadFieldStep setLongField(Long value) {
    // First in the chain: the version code goes under sv_vc, and the caller next sees
    // LeadFieldStep.
    return setVersionCode(value);
  }

  @Override
  public TrailingFieldsStep setFieldB(String value) {
    // The letters B to E map to details, device_brand, device_manufacturer and device_model, in
    // that order.
    return this.setDetails(value);
  }

  @Override
  public TrailingFieldsStep setFieldC(String value) {
    return this.setDeviceBrand(value);
  }

  @Override
  public TrailingFieldsStep setFieldD(String value) {
    return this.setDeviceManufacturer(value);
  }

  @Override
  public TrailingFieldsStep setFieldE(String value) {
    return this.setDeviceModel(value);
  }

  @Override
  public FollowFieldStep setLeadField(String value) {
    // Version name, under sv_vn; returning FollowFieldStep makes the error type come next.
    return setVersionName(value);
  }

  private ServicesStorageErrorEvent(EventLogger logger) {
    super(logger);
  }

  static ServicesStorageErrorEvent create(LoggerFactory loggerFactory) {
    EventLogger logger = loggerFactory.createLogger(
        "oxygen_services_storage_error_event");
    return new ServicesStorageErrorEvent(logger);
  }

  @Override
  public boolean isEnabled() {
    return super.isEnabled();
  }

  public ServicesStorageErrorEvent setVersionCode(Long value) {
    put("sv_vc", value);
    return this;
  }

  public ServicesStorageErrorEvent setVersionName(String value) {
    put("sv_vn", value);
    return this;
  }

  public ServicesStorageErrorEvent setErrorType(String value) {
    put("error_type", value);
    return this;
  }

  public ServicesStorageErrorEvent setDetails(String value) {
    put("details", value);
    return this;
  }

  public ServicesStorageErrorEvent setDeviceBrand(String value) {
    put("device_brand", value);
    return this;
  }

  public ServicesStorageErrorEvent setDeviceManufacturer(String value) {
    put("device_manufacturer", value);
    return this;
  }

  public ServicesStorageErrorEvent setDeviceModel(String value) {
    put("device_model", value);
    return this;
  }

  @Override
  public void flush() {
    super.flush();
  }
}
