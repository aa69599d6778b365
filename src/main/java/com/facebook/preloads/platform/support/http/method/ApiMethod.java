/*
 * The runner calls createRequest once and may send that request several times, parsing each
 * successful answer with the same params.
 */
package com.facebook.preloads.platform.support.http.method;

import java.io.IOException;
import org.json.JSONException;

/**
 * One server API call: how to build its request from the caller's parameters and how to read the
 * result from the response. {@link HttpMethodRunner} sends it.
 */
public interface ApiMethod<PARAMS, RESULT> {
  ApiRequest createRequest(PARAMS params) throws IOException;

  RESULT parseResponse(PARAMS params, ApiResponse response) throws JSONException;
}
