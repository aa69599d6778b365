/*
 * Gathers, at construction, a provider handle for the base-URL binding plus the sets of HTTP
 * interceptors and HTTP listeners registered with the injector. All three are held in private
 * final fields and are not exposed through any method.
 */
package com.facebook.preloads.platform.support.http.method;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.Ultralight;
import com.facebook.preloads.platform.support.http.listener.HttpListener;

import java.util.Set;

import okhttp3.Interceptor;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class HttpMethodRegistry {
  private final InjectProvider<BaseUrlProvider> defaultMethod;
  private final Set<Interceptor> interceptors;
  private final Set<HttpListener> listeners;

  /**
   * Factory for the injection framework, which ignores its arguments and builds a fresh registry
   * on each call.
   */
  public static final HttpMethodRegistry create(
      int injectorId, InjectionContext context, Object parameters) {
    return new HttpMethodRegistry();
  }

  public HttpMethodRegistry() {
    // A provider handle is kept for the base URL, while the interceptor and listener sets are
    // fetched directly in the lines below.
    this.defaultMethod = Ultralight.getProvider(BindingIds.BASE_URL_PROVIDER);
    this.interceptors = Ultralight.getSet(BindingIds.HTTP_INTERCEPTORS);
    this.listeners = Ultralight.getSet(BindingIds.HTTP_LISTENERS);
  }
}
