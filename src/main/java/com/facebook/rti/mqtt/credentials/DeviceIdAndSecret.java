/*
 * Holds an MQTT device id and secret as an android.util.Pair, together with a timestamp, and
 * exposes them through DeviceCredentials. The id and secret pass through StringUtils.nullToEmpty
 * before being stored.
 */
package com.facebook.rti.mqtt.credentials;

import android.util.Pair;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.rti.common.util.StringUtils;
import com.facebook.rti.mqtt.manager.credentials.DeviceCredentials;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class DeviceIdAndSecret extends Pair<String, String> implements DeviceCredentials {
  private final long mTimestamp;

  /**
   * The shared empty value has an empty id, an empty secret and Long.MAX_VALUE as its timestamp.
   */
  public static DeviceIdAndSecret EMPTY = new DeviceIdAndSecret("", "", Long.MAX_VALUE);

  public DeviceIdAndSecret(String id, String secret, long timestamp) {
    super(
        StringUtils.nullToEmpty(id),
        StringUtils.nullToEmpty(secret));
    mTimestamp = timestamp;
  }

  @Override
  public String getDeviceId() {
    return first;
  }

  @Override
  public String getSecret() {
    return second;
  }

  @Override
  public long getTimestamp() {
    return mTimestamp;
  }

  public boolean isEmpty() {
    // Pair.equals compares only first and second, so any instance with an empty id and an empty
    // secret counts as empty, whatever its timestamp.
    return EMPTY.equals(this);
  }

  @Override
  public String toString() {
    return "MqttDeviceIdAndSecret{"
        + "id="
        + first
        + "secret="
        + second
        + "mTimestamp="
        + mTimestamp
        + "}";
  }
}
