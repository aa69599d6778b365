/*
 * Holds the notification store settings and builds them through a builder that fills in defaults.
 * The settings are the package name that suffixes the preference file, the maximum tracked size,
 * and whether per-item TTL expiry is used. fromJson reads the keys pkg, size and ttl_expiry and
 * falls back to defaults for missing, null or malformed input.
 */
package com.facebook.rti.mqtt.manager;

import android.text.TextUtils;

import com.facebook.debug.logging.DebugLog;
import com.facebook.infer.annotation.Nullsafe;

import org.json.JSONException;
import org.json.JSONObject;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class StorageConfig {
  private static final String DEFAULT = "default";

  public final String packageName;
  public final int maxSize;
  public final boolean ttlExpiry;

  private StorageConfig(String packageName, int maxSize, boolean ttlExpiry) {
    this.packageName = packageName;
    this.maxSize = maxSize;
    this.ttlExpiry = ttlExpiry;
  }

  public static final class StorageConfigBuilder {
    private String packageName;
    private int maxSize;
    private boolean ttlExpiry;

    public StorageConfigBuilder setPackageName(String packageName) {
      this.packageName = packageName;
      return this;
    }

    public StorageConfigBuilder setMaxSize(int maxSize) {
      this.maxSize = maxSize;
      return this;
    }

    public StorageConfigBuilder setTtlExpiry(boolean ttlExpiry) {
      this.ttlExpiry = ttlExpiry;
      return this;
    }

    /**
     * A null or empty package becomes default, and a size of zero or less becomes 100; for
     * example, size -5 or 0 gives 100.
     */
    public StorageConfig build() {
      if (TextUtils.isEmpty(this.packageName)) {
        this.packageName = DEFAULT;
      }
      if (this.maxSize <= 0) {
        this.maxSize = 100;
      }
      return new StorageConfig(this.packageName, this.maxSize, this.ttlExpiry);
    }
  }

  public static StorageConfig defaults() {
    return new StorageConfigBuilder()
        .setPackageName(DEFAULT)
        .setMaxSize(100)
        .setTtlExpiry(false)
        .build();
  }

  public static StorageConfig fromJson(String json) {
    try {
      if (TextUtils.isEmpty(json)) {
        return defaults();
      }
      StorageConfigBuilder builder = new StorageConfigBuilder();
      JSONObject config = new JSONObject(json);
      // A present pkg that is an empty string still ends up as default through build.
      builder.setPackageName(
          (!config.has("pkg") || config.isNull("pkg")) ? DEFAULT : config.optString("pkg"));
      // optInt yields 0 for a non-numeric size, which build then turns into 100.
      builder.setMaxSize(
          (!config.has("size") || config.isNull("size")) ? 100 : config.optInt("size"));
      // optBoolean returns false for a value it cannot read as a boolean.
      builder.setTtlExpiry(
          (!config.has("ttl_expiry") || config.isNull("ttl_expiry"))
              ? false
              : config.optBoolean("ttl_expiry"));
      return builder.build();
    } catch (JSONException e) {
      DebugLog.error(
          "PackageAwareNotificationDeliveryStoreConfig",
          "Error while parsing storage config json. Falling back to default storage config.",
          e);
      return defaults();
    }
  }
}
