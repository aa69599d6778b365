/*
 * Turns a string map into its JSON object text; a null map gives "{}".
 */
package com.facebook.rti.push.service.stats;

import org.json.JSONObject;

import java.util.Map;

/** Writes event extras as one JSON object text. */
public final class StatsSerializer {
  private StatsSerializer() {}

  public static String serialize(Map<String, String> extras) {
    return extras == null ? "{}" : new JSONObject(extras).toString();
  }
}
