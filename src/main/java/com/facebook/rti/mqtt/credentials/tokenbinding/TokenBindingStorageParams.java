/*
 * Holds the creation date, key parameters and key alias of a token binding key, and converts them
 * to and from a JSON object with the keys "date", "type" and "keyAlias". Both conversions log and
 * return null on a JSONException instead of throwing.
 */
package com.facebook.rti.mqtt.credentials.tokenbinding;

import com.facebook.debug.logging.DebugLog;
import com.facebook.infer.annotation.Nullsafe;

import org.json.JSONException;
import org.json.JSONObject;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class TokenBindingStorageParams {
  private static final String TAG = "TokenBindingStorageParams";
  private final long date;
  private final TokenBindingKeyParameters keyParameters;
  private final String keyAlias;

  public TokenBindingStorageParams(
      long date, TokenBindingKeyParameters keyParameters, String keyAlias) {
    this.date = date;
    this.keyParameters = keyParameters;
    this.keyAlias = keyAlias;
  }

  public long getDate() {
    return date;
  }

  public String getKeyAlias() {
    return keyAlias;
  }

  public TokenBindingKeyParameters getKeyParameters() {
    return keyParameters;
  }

  public JSONObject toJson() {
    try {
      JSONObject serializedParams = new JSONObject();
      serializedParams.put("date", date);
      // The key parameters are stored as their getValue() number, which fromJson reads back as an
      // index into values().
      serializedParams.put("type", keyParameters.getValue());
      serializedParams.put("keyAlias", keyAlias);
      return serializedParams;
    } catch (JSONException e) {
      DebugLog.warn(TAG, e, "exception/jsonSerialization");
      return null;
    }
  }

  public static TokenBindingStorageParams fromJson(JSONObject jsonObject) {
    try {
      // An index outside values() raises ArrayIndexOutOfBoundsException, which this catch does not
      // handle.
      return new TokenBindingStorageParams(
          jsonObject.getLong("date"),
          TokenBindingKeyParameters.values()[jsonObject.getInt("type")],
          jsonObject.getString("keyAlias"));
    } catch (JSONException e) {
      DebugLog.warn(TAG, e, "exception/jsonDeserialization");
      return null;
    }
  }
}
