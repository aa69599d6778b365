/*
 * Wires the device id into error reporting and into FBNS receiver registration.
 * configureErrorReporter first registers DeviceIdReportSupplier for the device id custom field. It
 * then sets the critical app data device id from flags: an empty id when batching is enabled, the
 * id from DeviceIdStore.getOrCreateDeviceId when only compression is enabled, and nothing
 * otherwise. applyRestrictedMode passes the context, the controller and the resolved DeviceIdStore
 * to FbnsReceiverRegistrar.register.
 */
package com.facebook.oxygen.services.app.plugins.fbns

import android.content.Context
import com.base.app.context.AppContextProvider
import com.facebook.acra.criticaldata.CriticalAppData
import com.facebook.di.BindingIds
import com.facebook.injectlazy.Injectors
import com.facebook.oxygen.common.errorreporting.acra.OxpAcraConfig
import com.facebook.oxygen.common.errorreporting.core.OxpErrorReporter
import com.facebook.oxygen.common.restrictedmode.RestrictedModeController
import com.facebook.oxygen.services.fbns.DeviceIdStore
import com.facebook.oxygen.services.fbns.FbnsReceiverRegistrar
import com.facebook.preloads.platform.support.mobileconfig.OxpMC
import app.flags.UploadFlags

/** Plugin for setting up the services app's handling of the device id. */
object DeviceIdPlugin {

  /** Configure the error reporter object with the supplier for the device id. */
  fun configureErrorReporter(errorReporter: OxpErrorReporter) {
    errorReporter.setCustomDataSupplier(
        OxpAcraConfig.CustomFields.OXP_DEVICE_ID.fieldName, DeviceIdReportSupplier)

    // A failure while resolving bindings or setting critical data is reported, not thrown, and the
    // supplier registered above stays in place.
    try {
      val oxConfig = Injectors.resolve<Any>(BindingIds.OXP_MC) as OxpMC
      // Batching is checked first, so the empty id wins when both flags are on.
      if (UploadFlags.isBatchingEnabled(oxConfig)) {
        // Report an empty device id
        CriticalAppData.setDeviceId(AppContextProvider.getAppContext() as Context, "")
      } else if (UploadFlags.isCompressionEnabled(oxConfig)) {
        val deviceIdStore = Injectors.resolve<Any>(BindingIds.DEVICE_ID_STORE) as DeviceIdStore
        CriticalAppData.setDeviceId(
            AppContextProvider.getAppContext() as Context,
            deviceIdStore.getOrCreateDeviceId())
      }
    } catch (t: Throwable) {
      errorReporter.report("FbnsServicesAppPlugin_set_device_id_failed", t)
    }
  }

  /** Perform restricted mode handling for services app. */
  fun applyRestrictedMode(
      context: Context,
      restrictedMode: RestrictedModeController
  ) {
    FbnsReceiverRegistrar.register(
        context,
        restrictedMode,
        Injectors.resolve<Any>(BindingIds.DEVICE_ID_STORE) as DeviceIdStore)
  }
}
