package com.facebook.secure.intent.encoding;

import android.util.Base64;

import com.facebook.infer.annotation.Nullsafe;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/** Encodes the payload as JSON, then as URL-safe Base64 without padding or line wraps. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class IntentPayloadEncoder {

  /**
   * Returns null if the JSON or UTF-8 step fails. A null validator or dataExtra leaves its key out
   * rather than storing null.
   */
  public static String encodePayload(
      long timestamp, long requestId, String validator, String dataExtra) {
    JSONObject payload = new JSONObject();
    String payloadString = null;

    try {
      // Timestamp and request id are stored as decimal strings, not JSON numbers.
      payload.put("t", Long.toString(timestamp));
      payload.put("r", Long.toString(requestId));

      if (dataExtra != null) {
        payload.put("d", dataExtra);
      }

      if (validator != null) {
        payload.put("v", validator);
      }

      byte[] payloadBytes = payload.toString().getBytes("UTF-8");
      payloadString =
          Base64.encodeToString(
              payloadBytes, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
    } catch (UnsupportedEncodingException e) {
      // Base64 input could not be built; null is returned
    } catch (JSONException e) {
      // JSON could not be built; null is returned
    }

    return payloadString;
  }
}
