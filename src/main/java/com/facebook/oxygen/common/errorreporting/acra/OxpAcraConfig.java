/*
 * Holds the app name that AcraInitializer attaches to reports, and an enum mapping each custom
 * field to the string key it is stored under.
 */
package com.facebook.oxygen.common.errorreporting.acra;

/** The crash reporter's settings for one app: the name its reports carry, and its custom fields. */
public final class OxpAcraConfig {

  /** Custom fields the app adds to its crash reports. */
  public enum CustomFields {
    PROCESS_NAME_ON_START("process_name_on_start"),
    OXP_DEVICE_ID("oxp_device_id");

    /**
     * The key under which the field appears in crash reports, fixed per constant.
     */
    private final String fieldName;

    CustomFields(String fieldName) {
      this.fieldName = fieldName;
    }

    public String getFieldName() {
      return fieldName;
    }
  }

  private final String appName;

  public OxpAcraConfig(String appName) {
    this.appName = appName;
  }

  public String getAppName() {
    return appName;
  }
}
