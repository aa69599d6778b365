package com.facebook.preloads.platform.support.http.listener;

import java.io.IOException;

import okhttp3.ac;
import okhttp3.ag;

/**
 * For each request, each listener gets at most one of these callbacks.
 */
public interface HttpListener {
    void onResponse(ac request, ag response);
    void onFailure(ac request, IOException e);
}
