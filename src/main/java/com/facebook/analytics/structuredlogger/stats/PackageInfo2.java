/*
 * Package details payload: each setter stores one value in the inherited MapEvent map under an
 * fbs_-prefixed key and returns this for chaining. ServicesPeriodicStatus.setAppStats takes the
 * filled object as a whole.
 */
package com.facebook.analytics.structuredlogger.stats;

import com.facebook.analytics.structuredlogger.base.MapEvent;

import java.util.Map;

public final class PackageInfo2 extends MapEvent implements PackageInfoFactory {
  /**
   * Package-private, so code outside this package gets instances through
   * PackageInfoFactory.Factory.create.
   */
  PackageInfo2() {
    super();
  }

  public PackageInfo2 setVersionCode(Long value) {
    put("fbs_vc", value);
    return this;
  }

  public PackageInfo2 setVersionName(String value) {
    put("fbs_vn", value);
    return this;
  }

  public PackageInfo2 setLastUpdated(Double value) {
    put("fbs_last_updated", value);
    return this;
  }

  public PackageInfo2 setFirstInstalled(Double value) {
    put("fbs_first_installed", value);
    return this;
  }

  public PackageInfo2 setApkPath(String value) {
    put("fbs_apk_path", value);
    return this;
  }

  public PackageInfo2 setPreloaded(Boolean value) {
    put("fbs_is_preloaded", value);
    return this;
  }

  public PackageInfo2 setWhitelisted(Boolean value) {
    put("fbs_is_whitelisted", value);
    return this;
  }

  public PackageInfo2 setPermissions(Map<String, Boolean> value) {
    // Stores the caller's map itself, so later changes to it appear in toMap.
    put("fbs_permissions", value);
    return this;
  }

  public PackageInfo2 setPrivateApi(Boolean value) {
    put("fbs_private_api", value);
    return this;
  }
}
