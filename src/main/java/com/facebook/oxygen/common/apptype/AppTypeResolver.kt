package com.facebook.oxygen.common.apptype

import com.facebook.oxygen.common.platform.PlatformProvider
import com.facebook.preloads.platform.common.apptype.AppType

object AppTypeResolver {
  fun getAppType(): AppType {
    // Dev builds get the dev app type; every other build gets prod.
    return if (com.facebook.common.build.BuildInfo.isDevBuild()) PlatformProvider.getAppTypeDev() else PlatformProvider.getAppTypeProd()
  }
}
