/*
 * Receives the outcome of each request from HttpListenerInterceptor: the response, or the
 * IOException that ended it.
 */
package com.facebook.preloads.platform.support.http.listener;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

public interface HttpListener {
    void onResponse(Request request, Response response);
    void onFailure(Request request, IOException e);
}
