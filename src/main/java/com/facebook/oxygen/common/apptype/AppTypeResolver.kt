/*
 * Picks the platform: the secondary one on dev builds and the primary one otherwise, checked again
 * on every call.
 */
package com.facebook.oxygen.common.apptype

import com.facebook.oxygen.common.platform.PlatformProvider
import com.facebook.preloads.platform.common.base.Platform

object AppTypeResolver {
  fun getAppType(): Platform {
    return if (com.facebook.common.build.BuildInfo.isDevBuild()) PlatformProvider.getSecondaryPlatform() else PlatformProvider.getPrimaryPlatform()
  }
}
