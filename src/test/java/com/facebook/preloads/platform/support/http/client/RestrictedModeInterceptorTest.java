/*
 * Checks RestrictedModeInterceptor.hasAllowedTag on requests to one fixed URL that differ only in
 * their tag.
 */
package com.facebook.preloads.platform.support.http.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.preloads.platform.support.http.tag.RequestTag;
import okhttp3.Request;
import org.junit.Test;

/** Soft restricted mode lets through only requests tagged with one of the allowed tags. */
public class RestrictedModeInterceptorTest {

  private static Request.Builder request() {
    return new Request.Builder().url("https://graph.facebook.com/v2.6/logging_client_events");
  }

  @Test
  public void onlyAllowedRequestTagsPass() {
    // Only a RequestTag with an allowed value passes. A RequestTag with another value, a String
    // tag (even one made of digits) and no tag at all are all refused.
    assertTrue(RestrictedModeInterceptor.hasAllowedTag(request().tag(new RequestTag(0xaaaa)).build()));
    assertFalse(RestrictedModeInterceptor.hasAllowedTag(request().tag(new RequestTag(1)).build()));
    assertFalse(RestrictedModeInterceptor.hasAllowedTag(request().tag("52428").build()));
    assertFalse(RestrictedModeInterceptor.hasAllowedTag(request().build()));
  }
}
