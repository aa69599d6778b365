package com.facebook.rti.mqtt.credentials;

import android.util.Pair;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.rti.common.util.StringUtils;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class StringPair extends Pair<String, String> {

  /**
   * If either part is null or empty, the shared EMPTY is returned, so a half-filled pair is never
   * built.
   */
  public static StringPair of(String username, String password) {
    return (StringUtils.isNullOrEmpty(username) || StringUtils.isNullOrEmpty(password))
        ? EMPTY
        : new StringPair(username, password);
  }

  public static final StringPair EMPTY = new StringPair("", "");

  /**
   * Private, so instances come only from of() or EMPTY.
   */
  private StringPair(String first, String second) {
    super(first, second);
  }

  public String getFirst() {
    // so that first can be accessed as methods in Java
    return first;
  }

  public String getSecond() {
    // so that second can be accessed as methods in Java
    return second;
  }
}
