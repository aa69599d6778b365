/*
 * Builds an analytics event for one counter change. Its extras hold the type, the value as decimal
 * text, and the dimensions joined with colons; for example, value 5 with dimensions [a, b] stores
 * "5" and "a:b".
 */
package com.facebook.rti.common.analytics;

import android.text.TextUtils;

import java.util.List;

/** A counter increment: which counter, by how much, and its dimensions joined with ":". */
public class CounterEvent extends AnalyticsEvent {
  public CounterEvent(String name, String type, long value, List<String> dimensions) {
    super(name, type);
    getExtras().put("type", type);
    getExtras().put("value", String.valueOf(value));
    getExtras().put("dims", TextUtils.join(":", dimensions));
  }
}
