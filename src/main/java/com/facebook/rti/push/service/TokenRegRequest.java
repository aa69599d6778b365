/*
 * Carries one package's token registration request and writes it as compact JSON. The
 * constructor's key, key parameter and timestamp arguments land, in that order, in packageKey,
 * packageToken and packageKeyCollectionToken. toJson writes these as "pk", "pkt" and "pkct".
 */
package com.facebook.rti.push.service;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A token registration for one package, bound to this device's token binding key: the key, its
 * type and its creation time.
 */
public class TokenRegRequest {
  public final String packageName;
  public final String appId;
  public final String packageKey;
  public final String packageToken;
  /**
   * Boxed so that a missing timestamp can be null, and putOpt then leaves it out.
   */
  public final Long packageKeyCollectionToken;

  public TokenRegRequest(
      String packageName, String appId, String publicKey, String keyParameters, Long keyTimestampMs) {
    this.packageName = packageName;
    this.appId = appId;
    this.packageKey = publicKey;
    this.packageToken = keyParameters;
    this.packageKeyCollectionToken = keyTimestampMs;
  }

  /** {"pn", "ai", "pk", "pkt", "pkct"}; absent values are left out. */
  public String toJson() throws JSONException {
    JSONObject json = new JSONObject();
    json.put("pn", packageName);
    json.putOpt("ai", appId);
    json.putOpt("pk", packageKey);
    json.putOpt("pkt", packageToken);
    json.putOpt("pkct", packageKeyCollectionToken);
    return json.toString();
  }
}
