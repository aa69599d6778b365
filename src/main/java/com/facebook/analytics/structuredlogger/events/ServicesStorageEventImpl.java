/*
 * Implements the staged storage event over BaseEvent with a single object that serves as
 * ServicesStorageEvent, Step and Builder, so each stage returns this under a narrower type. Every
 * interface setter calls its ...2 twin, which puts one value under a fixed field name on the
 * logger at once and returns the concrete type.
 */
package com.facebook.analytics.structuredlogger.events;

import com.facebook.analytics.structuredlogger.base.BaseEvent;
import com.facebook.analytics.structuredlogger.base.EventLogger;
import com.facebook.analytics.structuredlogger.base.LoggerFactory;

import java.util.Map;

final class ServicesStorageEventImpl<T> extends BaseEvent<T> implements
    ServicesStorageEvent,
    ServicesStorageEvent.Builder,
    ServicesStorageEvent.Step {
  @Override
  public ServicesStorageEvent.Builder setEventType(String value) {
    return setEventType2(value);
  }

  @Override
  public ServicesStorageEvent.Builder setExtras(Map value) {
    // The raw Map parameter still overrides the interface's Map<String, String> method because
    // both erase to Map. Handing it to setExtras2 is an unchecked conversion, so entry types are
    // not checked on this path.
    return setExtras2(value);
  }

  @Override
  public ServicesStorageEvent.Step setVersionCode(Long value) {
    // Entry stage: sv_vc is written and the caller gets only Step, whose sole method is
    // setVersionName.
    return setVersionCode2(value);
  }

  @Override
  public ServicesStorageEvent.Builder setStorageTotalSizeKbytes(Long value) {
    return setStorageTotalSizeKbytes2(value);
  }

  @Override
  public ServicesStorageEvent.Builder setDeviceBrand(String value) {
    return setDeviceBrand2(value);
  }

  @Override
  public ServicesStorageEvent.Builder setStorageTotalKeys(Long value) {
    return setStorageTotalKeys2(value);
  }

  @Override
  public ServicesStorageEvent.Builder setDeviceManufacturer(String value) {
    return setDeviceManufacturer2(value);
  }

  @Override
  public ServicesStorageEvent.Builder setDeviceModel(String value) {
    return setDeviceModel2(value);
  }

  @Override
  public ServicesStorageEvent.Builder setVersionName(String value) {
    // Ends the required stages by writing sv_vn and exposing the Builder setters.
    return setVersionName2(value);
  }

  private ServicesStorageEventImpl(EventLogger logger) {
    super(logger);
  }

  static ServicesStorageEventImpl create(LoggerFactory loggerFactory) {
    EventLogger logger = loggerFactory.createLogger(
        "oxygen_services_storage_event");
    return new ServicesStorageEventImpl(logger);
  }

  @Override
  public boolean isEnabled() {
    return super.isEnabled();
  }

  public ServicesStorageEventImpl setVersionCode2(Long value) {
    put("sv_vc", value);
    return this;
  }

  public ServicesStorageEventImpl setVersionName2(String value) {
    put("sv_vn", value);
    return this;
  }

  public ServicesStorageEventImpl setEventType2(String value) {
    put("event_type", value);
    return this;
  }

  public ServicesStorageEventImpl setDeviceBrand2(String value) {
    put("device_brand", value);
    return this;
  }

  public ServicesStorageEventImpl setDeviceManufacturer2(String value) {
    put("device_manufacturer", value);
    return this;
  }

  public ServicesStorageEventImpl setDeviceModel2(String value) {
    put("device_model", value);
    return this;
  }

  public ServicesStorageEventImpl setExtras2(Map<String, String> value) {
    // Picks BaseEvent's Map overload, so the whole extras map goes to the logger as one field
    // value.
    put("extras", value);
    return this;
  }

  public ServicesStorageEventImpl setStorageTotalSizeKbytes2(Long value) {
    put("storage_total_size_kbytes", value);
    return this;
  }

  public ServicesStorageEventImpl setStorageTotalKeys2(Long value) {
    put("storage_total_keys", value);
    return this;
  }

  @Override
  public void flush() {
    super.flush();
  }
}
