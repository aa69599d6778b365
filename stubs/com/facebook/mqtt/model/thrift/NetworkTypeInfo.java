// Stand-in for the maker's generated Thrift model enum com.facebook.mqtt.model.thrift.NetworkTypeInfo,
// which no registry serves. Values follow android.net.ConnectivityManager's TYPE_* numbers.
package com.facebook.mqtt.model.thrift;

public enum NetworkTypeInfo {
  MOBILE(0),
  WIFI(1),
  ETHERNET(9),
  VPN(17);

  private final int value;

  NetworkTypeInfo(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }

  /** The constant with this value, or null for null or an unknown value. */
  public static NetworkTypeInfo findByValue(Integer value) {
    if (value == null) {
      return null;
    }
    for (NetworkTypeInfo info : values()) {
      if (info.value == value) {
        return info;
      }
    }
    return null;
  }
}
