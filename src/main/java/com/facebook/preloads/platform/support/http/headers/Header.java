/*
 * Both parts come from getters, so a request can pick up the latest value.
 */
package com.facebook.preloads.platform.support.http.headers;

/** One request header the app adds to its server calls: a fixed name and its current value. */
public interface Header {
  String getName();

  String getValue();
}
