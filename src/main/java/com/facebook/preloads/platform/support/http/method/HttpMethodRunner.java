/*
 * Turns an ApiMethod into an OkHttp request, sends it and parses the answer. execute builds the
 * ApiRequest once and converts it with buildRequest. It then repeats send and parseResponse until
 * one attempt succeeds or the retry limit runs out.
 */
package com.facebook.preloads.platform.support.http.method;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.Ultralight;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import org.json.JSONException;

/**
 * Sends {@link ApiMethod}s over the app's shared OkHttp client: the URL is the base URL plus the
 * method name, parameters go in the query (GET) or a form body (POST). A failed attempt (I/O
 * error or a non-2xx answer) is repeated up to the request's retry limit.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class HttpMethodRunner {

  private final InjectProvider<BaseUrlProvider> baseUrlProvider =
      Ultralight.getProvider(BindingIds.BASE_URL_PROVIDER);
  private final InjectProvider<OkHttpClient> okHttpClient =
      Ultralight.getProvider(BindingIds.OK_HTTP_CLIENT);

  /**
   * Factory for the injector; its arguments are unused.
   */
  public static final HttpMethodRunner create(
      int injectorId, InjectionContext context, Object parameters) {
    return new HttpMethodRunner();
  }

  public <PARAMS, RESULT> RESULT execute(ApiMethod<PARAMS, RESULT> method, PARAMS params)
      throws IOException, JSONException {
    ApiRequest apiRequest = method.createRequest(params);
    Request request = buildRequest(apiRequest);
    IOException lastFailure = null;
    // There are retryLimit + 1 attempts, so a limit of 2 gives attempts 0, 1 and 2. A
    // JSONException from parsing isn't caught, so it ends the loop without a retry.
    for (int attempt = 0; attempt <= apiRequest.getRetryLimit(); attempt++) {
      try {
        return method.parseResponse(params, send(request));
      } catch (IOException e) {
        lastFailure = e;
      }
    }
    // Reached when every attempt threw an IOException; the last one is rethrown and the earlier
    // ones are dropped.
    throw lastFailure;
  }

  private Request buildRequest(ApiRequest apiRequest) {
    // addPathSegment percent-encodes the name as a single segment, so a slash in the name can't
    // add path levels.
    HttpUrl.Builder url = baseUrlProvider.get().getBaseUrl().newBuilder().addPathSegment(apiRequest.getName());
    Request.Builder request = new Request.Builder();
    // POST sends the parameters as a form-encoded body; GET puts them in the query string.
    if (apiRequest.getMethod() == ApiRequest.Method.POST) {
      FormBody.Builder form = new FormBody.Builder();
      for (Map.Entry<String, String> param : apiRequest.getParams().entrySet()) {
        form.add(param.getKey(), param.getValue());
      }
      request.post(form.build());
    } else {
      for (Map.Entry<String, String> param : apiRequest.getParams().entrySet()) {
        url.addQueryParameter(param.getKey(), param.getValue());
      }
    }
    return request.url(url.build()).build();
  }

  private ApiResponse send(Request request) throws IOException {
    // try-with-resources closes the response, and so releases its connection, on every path out of
    // the block.
    try (Response response = okHttpClient.get().newCall(request).execute()) {
      ResponseBody body = response.body();
      // The body is read before the status check, and a missing body becomes an empty string, so a
      // 2xx answer without a body yields empty text.
      String text = body != null ? body.string() : "";
      if (!response.isSuccessful()) {
        // A non-2xx answer becomes an IOException naming the status and the path, so execute
        // retries it like a network failure.
        throw new IOException("HTTP " + response.code() + " from " + request.url().encodedPath());
      }
      return new ApiResponse(response.code(), text);
    }
  }
}
