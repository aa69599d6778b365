/*
 * Builds one request per job from the subclass's client, URLs, token and tag, enqueues it, and
 * turns OkHttp's two callback paths into exactly one success or failure call. The abstract getters
 * are read on every upload, so a changed token or URL applies from the next batch onward.
 */
package com.facebook.analytics2.uploader.okhttp3;

import android.content.Context;

import com.facebook.analytics2.uploader.ExtraParams;
import com.facebook.analytics2.uploader.JobCompletionCallback;
import com.facebook.analytics2.uploader.UploadJob;
import com.facebook.analytics2.uploader.Uploader;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads a batch with OkHttp: a POST of the batch JSON to the upload URL (or, when that is null,
 * the general URL), authorised with the access token. Any 2xx answer is a success.
 */
public abstract class OkHttp3AnalyticsUploader implements Uploader {
  /**
   * The payload bytes are sent as they are, labelled with this content type; no encoding happens
   * here.
   */
  private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

  protected final Context appContext;

  protected OkHttp3AnalyticsUploader(Context appContext) {
    this.appContext = appContext;
  }

  protected abstract OkHttpClient getHttpClient();

  protected abstract String getUploadUrl();

  protected abstract String getUrl();

  protected abstract String getAccessToken();

  protected abstract Object getRequestTag();

  @Override
  public void upload(UploadJob job, final JobCompletionCallback callback, ExtraParams extraParams) {
    // The upload URL is read once, so the null check and the URL actually used come from the same
    // call.
    String url = getUploadUrl();
    Request.Builder request =
        new Request.Builder()
            .url(url != null ? url : getUrl())
            .tag(getRequestTag())
            .header("Authorization", "OAuth " + getAccessToken())
            .post(RequestBody.create(JSON, job.getPayload()));
    getHttpClient()
        .newCall(request.build())
        .enqueue(
            new Callback() {
              @Override
              public void onFailure(Call call, IOException e) {
                // Connection errors, timeouts and cancellation all arrive here as an IOException
                // and are passed on unchanged.
                callback.onFailure(e);
              }

              @Override
              public void onResponse(Call call, Response response) {
                try {
                  // isSuccessful is true for codes 200 to 299: a 204 counts as success, while a
                  // 304 or 500 becomes a failure whose message carries the code.
                  if (response.isSuccessful()) {
                    callback.onSuccess();
                  } else {
                    callback.onFailure(new IOException("Upload failed with HTTP " + response.code()));
                  }
                } finally {
                  // Closing in finally releases the response and its connection even if the
                  // callback throws.
                  response.close();
                }
              }
            });
  }
}
