/*
 * HttpMethodRunner adds the method name to this URL as one path segment.
 */
package com.facebook.preloads.platform.support.http.method;

import okhttp3.HttpUrl;

/** The root every API method's name is appended to. */
public interface BaseUrlProvider {
  HttpUrl getBaseUrl();
}
