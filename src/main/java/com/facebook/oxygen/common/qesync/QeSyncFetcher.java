/*
 * fetch runs FetchMethod through the HttpMethodRunner with the configured client name and compares
 * each returned value with the stored one. It stores all of them, then calls a
 * QeSyncListenerDispatcher once per changed experiment. Network and parse failures are thrown
 * before anything is stored. Experiments the server stops returning keep their stored values.
 */
package com.facebook.oxygen.common.qesync;

import android.content.SharedPreferences;

import com.facebook.di.BindingIds;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.services.qe.QeClientConfig;
import com.facebook.preloads.platform.support.http.method.ApiMethod;
import com.facebook.preloads.platform.support.http.method.ApiRequest;
import com.facebook.preloads.platform.support.http.method.ApiResponse;
import com.facebook.preloads.platform.support.http.method.HttpMethodRunner;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the experiment values of this app's QE client (named by QeClientConfig) over the app's
 * HTTP stack, keeps them in the shared preferences under {@code /qe/value/<experiment>} and tells
 * the QE sync listeners of each experiment whose value changed.
 */
public class QeSyncFetcher {
  /**
   * SyncedQeParamProvider reads with the same prefix, so changing it loses every stored value.
   */
  static final String VALUE_PREFIX = "/qe/value/";

  private final InjectProvider<SharedPreferences> prefs =
      InjectorRegistry.getProvider(BindingIds.SHARED_PREFERENCES);
  private final InjectProvider<HttpMethodRunner> runner =
      Ultralight.getProvider(BindingIds.HTTP_METHOD_RUNNER);
  private final InjectProvider<QeClientConfig> clientConfig =
      Ultralight.getProvider(BindingIds.QE_CLIENT_CONFIG);

  public static final QeSyncFetcher create(int id, InjectionContext context, Object opaque) {
    return new QeSyncFetcher();
  }

  public void fetch() throws IOException, JSONException {
    Map<String, String> fetched =
        runner.get().execute(new FetchMethod(), clientConfig.get().getClientName());
    Map<String, String> changed = new HashMap<>();
    // For fetches on one instance, compare and write happen as one step, so a second fetch
    // compares against the first one's values and each change is reported once.
    synchronized (this) {
      SharedPreferences store = prefs.get();
      SharedPreferences.Editor editor = store.edit();
      for (Map.Entry<String, String> value : fetched.entrySet()) {
        String key = VALUE_PREFIX + value.getKey();
        // A key never stored reads as null and so counts as changed. A stored "true" with a
        // fetched "false" is a change; a fetched "true" again is written but not reported.
        if (!Objects.equals(store.getString(key, null), value.getValue())) {
          changed.put(value.getKey(), value.getValue());
        }
        editor.putString(key, value.getValue());
      }
      // commit writes synchronously, so the listeners told below already read the new values.
      editor.commit();
    }
    // Listeners run after the lock is released, one call per changed experiment, in no set order.
    if (!changed.isEmpty()) {
      QeSyncListenerDispatcher dispatcher = new QeSyncListenerDispatcher();
      for (Map.Entry<String, String> value : changed.entrySet()) {
        dispatcher.dispatchQeChanged(value.getKey(), value.getValue());
      }
    }
  }

  /** GET {@code mobile_experiments?client=<name>}; answer {@code {"experiments":{"x":"v",...}}}. */
  static final class FetchMethod implements ApiMethod<String, Map<String, String>> {
    @Override
    public ApiRequest createRequest(String client) {
      return new ApiRequest.Builder()
          .setName("mobile_experiments")
          .setMethod(ApiRequest.Method.GET)
          .putParam("client", client)
          .build();
    }

    @Override
    public Map<String, String> parseResponse(String client, ApiResponse response)
        throws JSONException {
      // A response without an experiments object throws JSONException and fails the whole fetch.
      JSONObject experiments = response.getJsonBody().getJSONObject("experiments");
      Map<String, String> values = new HashMap<>();
      for (Iterator<String> it = experiments.keys(); it.hasNext(); ) {
        String name = it.next();
        values.put(name, experiments.getString(name));
      }
      return values;
    }
  }
}
