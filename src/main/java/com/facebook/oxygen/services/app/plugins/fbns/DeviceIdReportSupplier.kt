package com.facebook.oxygen.services.app.plugins.fbns

import com.facebook.acra.CustomReportDataSupplier
import com.facebook.di.BindingIds
import com.facebook.injectlazy.Injectors
import com.facebook.oxygen.services.fbns.DeviceIdStore

/** Supplier for the device id from [DeviceIdStore]; used with ACRA. */
internal object DeviceIdReportSupplier : CustomReportDataSupplier {
  /**
   * Resolved on every report, so the id may be created while a report is built. The throwable is
   * ignored.
   */
  override fun getCustomData(report: Throwable?): String =
      (Injectors.resolve<Any>(BindingIds.DEVICE_ID_STORE) as DeviceIdStore).getOrCreateDeviceId()
}
