/*
 * Loads the native JNI library at most once; the synchronized check-then-set flag turns repeated
 * calls into no-ops.
 */
package com.facebook.rti.notifgateway

import com.facebook.soloader.SoLoader

class NotifGatewayNativeLoader {
  companion object {
    var isLoaded: Boolean = false

    @Synchronized
    fun loadLibrary() {
      if (isLoaded) {
        return
      }

      SoLoader.loadLibrary("notifgateway-jni")
      isLoaded = true
    }
  }
}
