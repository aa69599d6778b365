/*
 * Lists the action kinds a notification can carry. fromName matches the exact, case-sensitive
 * constant name, so "vr" gives null and not VR.
 */
package com.facebook.rti.push.service;

/** What the target app does with a notification; picks the RECEIVE action it is broadcast with. */
public enum PushNotificationActionType {
  NOTIFICATION,
  RTC_HERA,
  VR;

  /** The type named by the text, or null for null or an unknown name. */
  public static PushNotificationActionType fromName(String name) {
    if (name == null) {
      return null;
    }
    for (PushNotificationActionType type : values()) {
      if (type.name().equals(name)) {
        return type;
      }
    }
    return null;
  }
}
