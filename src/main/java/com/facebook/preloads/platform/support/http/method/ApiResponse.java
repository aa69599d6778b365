/*
 * Holds the raw status and body text of an answer. getJsonBody parses the body again on every call
 * and throws JSONException when the body isn't a JSON object.
 */
package com.facebook.preloads.platform.support.http.method;

import org.json.JSONException;
import org.json.JSONObject;

/** A successful (2xx) answer of an API method. */
public final class ApiResponse {
  private final int statusCode;
  private final String body;

  public ApiResponse(int statusCode, String body) {
    this.statusCode = statusCode;
    this.body = body;
  }

  public int getStatusCode() {
    return statusCode;
  }

  public String getBody() {
    return body;
  }

  public JSONObject getJsonBody() throws JSONException {
    return new JSONObject(body);
  }
}
