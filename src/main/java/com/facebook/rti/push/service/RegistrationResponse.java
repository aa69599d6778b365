/*
 * Parses the gateway's JSON registration answer into three nullable strings: the package under
 * "pn", then either "token" or "error". A payload that is not a JSON object makes deserialize
 * throw JSONException, and any missing key becomes null.
 */
package com.facebook.rti.push.service;

import org.json.JSONException;
import org.json.JSONObject;

/** The gateway's answer on /fbns_reg_req: the package, and its token or an error. */
public class RegistrationResponse {
  public final String packageName;
  public final String token;
  public final String error;

  public RegistrationResponse(String packageName, String token, String error) {
    this.packageName = packageName;
    this.token = token;
    this.error = error;
  }

  public static RegistrationResponse deserialize(String payload) throws JSONException {
    JSONObject json = new JSONObject(payload);
    return new RegistrationResponse(
        json.optString("pn", null), json.optString("token", null), json.optString("error", null));
  }
}
