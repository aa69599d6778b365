/*
 * Holds the content provider authority and URI for the services configuration, plus the string
 * keys that name individual configuration entries.
 */
package com.facebook.oxygen.services.configuration.keys;

import android.net.Uri;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.oxygen.sdk.config.PackageNames;

@Nullsafe(value = Nullsafe.Mode.LOCAL)
public class ConfigurationConstants {
  public static final String authority =
      PackageNames.SERVICES_PACKAGE + ".configuration";

  public static final Uri contentUri =
      new Uri.Builder().scheme("content").authority(authority).build();

  /**
   * Each key is the literal string used for that entry, so changing a value here changes the
   * lookup key for every caller that reads the field.
   */
  public static class Keys {
    public static String fbnsKillSwitch = "fbns_kill_switch";

    public static String deviceId = "device_id";

    public static String familyDeviceId = "family_device_id";

    public static String identityKillSwitch = "identity_kill_switch";

    public static String privApiKillSwitch = "priv_api_kill_switch";

    public static String restrictedMode = "restricted_mode";

    public static String servicesSupportStackRollout =
        "services_support_stack_rollout";

    public static String dogfooderAccessToken =
        "dogfooder_access_token";

    public static String dogfooderOverrideUid =
        "dogfooder_override_uid";

    public static String dogfooderOriginalPackage =
        "dogfooder_original_package";
  }
}
