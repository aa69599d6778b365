/*
 * Notified by RestrictedModeInterceptor for each request it blocks, just before the request fails.
 */
package com.facebook.preloads.platform.support.http.client;

import okhttp3.Request;

public interface RestrictedRequestListener {
    void onRequestBlocked(Request request);
}
