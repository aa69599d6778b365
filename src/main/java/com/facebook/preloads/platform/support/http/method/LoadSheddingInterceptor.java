/*
 * An OkHttp interceptor that keeps one shed-until time shared by every request passing through it.
 * Each call checks that time first, then sends the request and updates the time from the answer.
 */
package com.facebook.preloads.platform.support.http.method;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Sheds load when the server asks for it: after a 429 or 503 answer with a Retry-After header
 * (seconds), requests fail at once with an IOException, without reaching the network, until that
 * time has passed.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class LoadSheddingInterceptor implements Interceptor {
  /**
   * Deadline in wall-clock milliseconds, volatile so that a deadline set on one thread is seen by
   * the others; the initial 0 lies in the past, so nothing is shed.
   */
  private volatile long shedUntilMs;

  public static final LoadSheddingInterceptor create(int unused, InjectionContext context, Object params) {
    return new LoadSheddingInterceptor();
  }

  @Override
  public Response intercept(Interceptor.Chain chain) throws IOException {
    long waitMs = shedUntilMs - System.currentTimeMillis();
    if (waitMs > 0) {
      throw new IOException("Request shed by server, retry in " + waitMs + " ms");
    }
    Response response = chain.proceed(chain.request());
    if (response.code() == 429 || response.code() == 503) {
      String retryAfter = response.header("Retry-After");
      if (retryAfter != null) {
        try {
          long seconds = Long.parseLong(retryAfter.trim());
          if (seconds > 0) {
            // Retry-After: 30 sets the deadline 30000 ms from now; 0, a negative number or a
            // missing header leave any earlier deadline unchanged.
            shedUntilMs = System.currentTimeMillis() + seconds * 1000;
          }
        } catch (NumberFormatException e) {
          // An HTTP-date Retry-After is not honoured; the next request goes out as usual.
        }
      }
    }
    return response;
  }
}
