/*
 * Public contract for the storage event, staged so that the version code is set first and the
 * version name second. Only then come the Builder's optional fields, which can be chained in any
 * order before the EventBuilder members are used.
 */
package com.facebook.analytics.structuredlogger.events;

import com.facebook.analytics.structuredlogger.base.EventBuilder;
import com.facebook.analytics.structuredlogger.base.EventStart;
import com.facebook.analytics.structuredlogger.base.LoggerFactory;

import java.util.Map;

public interface ServicesStorageEvent extends EventStart {

  Step setVersionCode(Long value);

  interface Step {

    Builder setVersionName(String value);
  }

  interface Builder extends EventBuilder<ServicesStorageEvent> {
    Builder setExtras(Map<String, String> value);

    Builder setEventType(String value);

    Builder setStorageTotalSizeKbytes(Long value);

    Builder setDeviceBrand(String value);

    Builder setStorageTotalKeys(Long value);

    Builder setDeviceManufacturer(String value);

    Builder setDeviceModel(String value);
  }

  class Factory {
    public static ServicesStorageEvent create(LoggerFactory loggerFactory) {
      return ServicesStorageEventImpl.create(loggerFactory);
    }

  }

}
