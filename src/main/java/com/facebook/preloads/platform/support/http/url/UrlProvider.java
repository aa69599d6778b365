/*
 * Unlike BaseUrlProvider, the URL is complete and no method name is appended to it.
 */
package com.facebook.preloads.platform.support.http.url;

/** A full endpoint URL a component posts to. */
public interface UrlProvider {
  String getUrl();
}
