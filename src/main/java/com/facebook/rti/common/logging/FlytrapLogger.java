/*
 * Logs named events, optionally with a credentials string or an extras map; allowedKeys is a
 * single AllowedKeys set shared by every implementation.
 */
package com.facebook.rti.common.logging;

import com.facebook.infer.annotation.Nullsafe;

import java.util.Map;
import java.util.Set;

@Nullsafe(Nullsafe.Mode.LOCAL)
public interface FlytrapLogger {
  Set<String> allowedKeys = new AllowedKeys(12);

  void setExtraProvider(ExtraProvider extraProvider);

  void logEvent(String event);

  void logEvent(String event, String managerCredentials);

  void logEvent(String event, Map<String, String> extras);
}
