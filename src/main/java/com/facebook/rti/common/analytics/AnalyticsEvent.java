/*
 * A mutable analytics record: name, module and creation time are fixed at construction, and the
 * user id and extras can be set later. toJson renders all of them as one JSON object.
 */
package com.facebook.rti.common.analytics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** One analytics event: a name, the module that logged it, when, and string extras. */
public class AnalyticsEvent {
  private final String name;
  private final String module;
  private final long timeMs;
  private String userId;
  private Map<String, String> extras = new HashMap<>();

  public AnalyticsEvent(String name, String module) {
    this.name = name;
    this.module = module;
    // The time is taken when the event is created, not when it is serialised.
    this.timeMs = System.currentTimeMillis();
  }

  public String getName() {
    return name;
  }

  public long getTimeMs() {
    return timeMs;
  }

  public Map<String, String> getExtras() {
    // Returns the live map, so changes the caller makes show up in later toJson output.
    return extras;
  }

  public void setExtras(Map<String, String> extras) {
    this.extras = extras;
  }

  public AnalyticsEvent setUserId(String userId) {
    this.userId = userId;
    return this;
  }

  public JSONObject toJson() {
    JSONObject event = new JSONObject();
    try {
      event.put("name", name);
      event.put("module", module);
      event.put("time", TimeUtils.formatTime(timeMs));
      // putOpt skips a null value, so the uid key is absent until setUserId is given a non-null
      // id.
      event.putOpt("uid", userId);
      event.put("extra", new JSONObject(extras));
    } catch (JSONException e) {
      // Keys are fixed strings and the values plain ones; nothing here is rejected.
    }
    return event;
  }

  @Override
  public String toString() {
    return toJson().toString();
  }
}
