/*
 * Adapts the OkHttp3 analytics uploader base to this app's injected services through overridden
 * hooks for the HTTP client, request tag, URLs and access token. Apart from the static request
 * tag, each hook resolves its provider at call time. upload hands the whole job to the base class
 * and then records an "upload" client event. A failure while recording that event is sent to the
 * error reporter instead of being thrown.
 */
package com.facebook.preloads.platform.support.analytics;

import android.content.Context;

import com.facebook.analytics2.uploader.ExtraParams;
import com.facebook.analytics2.uploader.JobCompletionCallback;
import com.facebook.analytics2.uploader.UploadJob;
import com.facebook.analytics2.uploader.okhttp3.OkHttp3AnalyticsUploader;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter3;
import com.facebook.preloads.platform.common.secret.Secret;
import com.facebook.preloads.platform.support.http.method.BaseUrlProvider;
import com.facebook.preloads.platform.support.http.tag.RequestTag;
import com.facebook.preloads.platform.support.http.url.UrlProvider;

import okhttp3.OkHttpClient;

/** Analytics interface used by logger to upload events. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class OxpAnalyticsUploader extends OkHttp3AnalyticsUploader {

  private final InjectProvider<OkHttpClient> okHttpClient =
      InjectorRegistry.getProvider(BindingIds.HTTP_CLIENT);

  @Override
  protected Object getRequestTag() {
    return REQUEST_TAG;
  }

  /**
   * Static, so every uploader instance returns the same tag object.
   */
  private static final RequestTag REQUEST_TAG = new RequestTag(0xaaaa);

  private final InjectProvider<UrlProvider> urlProvider =
      Ultralight.getProvider(BindingIds.URL_PROVIDER);

  @Override
  protected String getUploadUrl() {
    // The base URL is read on every call, and the fixed path is appended directly to it.
    return baseUrlProvider.get().getBaseUrl() + "/logging_client_events";
  }

  private final InjectProvider<Secret> secret =
      Ultralight.getProvider(BindingIds.SECRET);

  private final InjectProvider<BaseUrlProvider> baseUrlProvider =
      Ultralight.getProvider(BindingIds.BASE_URL_PROVIDER);

  private final InjectProvider<ClientEventLogger> clientEventLogger =
      Ultralight.getProvider(BindingIds.CLIENT_EVENT_LOGGER);

  private final InjectProvider<ErrorReporter3> errorReporter =
      InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);

  public OxpAnalyticsUploader(Context appContext) {
    super(appContext);
  }

  @Override
  protected OkHttpClient getHttpClient() {
    return okHttpClient.get();
  }

  @Override
  protected String getUrl() {
    return urlProvider.get().getUrl();
  }

  @Override
  protected String getAccessToken() {
    // The secret is unwrapped on each call, with a stated reason, because the token must be
    // returned as a plain string.
    return secret.get().unwrap(Secret.SecretReason.forComment("Analytics2 interface requires a string here"));
  }

  @Override
  public void upload(UploadJob uploadJob, JobCompletionCallback jobCompletionCallback, ExtraParams extraParams) {
    super.upload(uploadJob, jobCompletionCallback, extraParams);
    // Runs only after super.upload returns normally; catching Exception keeps event-logging
    // failures from propagating out of upload.
    try {
      clientEventLogger.get().logEvent("upload");
    } catch (Exception e) {
      errorReporter.get().reportError("OxpAnalyticsUploader", "failed to log upload", e);
    }
  }
}
