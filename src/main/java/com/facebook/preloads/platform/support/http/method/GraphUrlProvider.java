/*
 * Supplies the base URL for Graph requests by joining the graph host prefix, the sandbox domain
 * suffix from SandboxPrefixProvider and a fixed version path.
 */
package com.facebook.preloads.platform.support.http.method;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.Ultralight;

import okhttp3.HttpUrl;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class GraphUrlProvider implements BaseUrlProvider {

  private final InjectProvider<SandboxPrefixProvider> sandboxFactory;

  /**
   * Factory for the injection framework, which ignores all three of its arguments.
   */
  public static final GraphUrlProvider create(
      int injectorId, InjectionContext context, Object params) {
    return new GraphUrlProvider();
  }

  public GraphUrlProvider() {
    sandboxFactory = Ultralight.getProvider(BindingIds.SANDBOX_PREFIX_PROVIDER);
  }

  @Override
  public HttpUrl getBaseUrl() {
    // The URL is rebuilt on every call, so a changed sandbox prefix shows up at once. A prefix dev
    // puts .dev between graph and the fixed domain, while an empty or rejected prefix leaves only
    // the fixed domain.
    return HttpUrl.get(
        "https://graph"
            + sandboxFactory.get().getSandboxDomain()
            + "/v2.6");
  }
}
