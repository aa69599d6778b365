/*
 * Resolves and stores on/off gates. isEnabled reads an override key, then a fetched-value key,
 * then the default of a gate declared by any injected GatekeeperProvider. fetch asks the server
 * for every declared gate through the HTTP runner and FetchMethod, then writes the answers and the
 * sync time. setOverride writes or clears a pin. Both fetch and setOverride compare each touched
 * gate's value before and after the write and tell every injected change listener which names
 * flipped. Reads and writes share the instance's lock, while the network call and the listener
 * calls run outside it.
 */
package com.facebook.preloads.platform.support.gatekeeper;

import android.content.SharedPreferences;

import com.facebook.common.time.Clock;
import com.facebook.common.util.TriState;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.preloads.platform.support.http.method.ApiMethod;
import com.facebook.preloads.platform.support.http.method.ApiRequest;
import com.facebook.preloads.platform.support.http.method.ApiResponse;
import com.facebook.preloads.platform.support.http.method.HttpMethodRunner;
import com.google.common.base.Joiner;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The gate values of the app. A gate is on when a local override says so, else when the last
 * fetch from the server said so, else when its declared default is on; an undeclared gate that was
 * never fetched is off. Values live in the shared preferences under {@code /gatekeeper/...}.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class FeatureGates {

  /**
   * The key of a fetched value is this prefix plus the gate name, so gate foo is stored at
   * /gatekeeper/value/foo.
   */
  private static final String VALUE_PREFIX = "/gatekeeper/value/";
  /**
   * Overrides sit under their own prefix, so a fetch never erases a pin, and clearing a pin
   * exposes the fetched value again.
   */
  private static final String OVERRIDE_PREFIX = "/gatekeeper/override/";
  private static final String LAST_SYNC = "/gatekeeper/last_sync_timestamp";

  private final InjectProvider<SharedPreferences> prefs =
      InjectorRegistry.getProvider(BindingIds.SHARED_PREFERENCES);
  private final InjectProvider<Clock> clock = InjectorRegistry.getProvider(BindingIds.CLOCK);
  private final InjectProvider<HttpMethodRunner> runner =
      Ultralight.getProvider(BindingIds.HTTP_METHOD_RUNNER);
  /**
   * The gates of every provider together form the declared set that fetch asks for and that
   * supplies the defaults.
   */
  private final Set<GatekeeperProvider> providers = Ultralight.getSet(BindingIds.GATEKEEPER_PROVIDERS);
  private final Set<GatekeeperChangeListener> listeners =
      Ultralight.getSet(BindingIds.GATEKEEPER_CHANGE_LISTENERS);

  /**
   * Factory for the injector; its arguments are unused.
   */
  public static final FeatureGates create(int unused, InjectionContext context, Object params) {
    return new FeatureGates();
  }

  /**
   * contains() is checked before each read because a stored false must beat a default of true. For
   * example, default true with fetched false and no override gives false.
   */
  public synchronized boolean isEnabled(String name) {
    SharedPreferences store = prefs.get();
    if (store.contains(OVERRIDE_PREFIX + name)) {
      return store.getBoolean(OVERRIDE_PREFIX + name, false);
    }
    if (store.contains(VALUE_PREFIX + name)) {
      return store.getBoolean(VALUE_PREFIX + name, false);
    }
    // The declared map is rebuilt on every such miss, so this path walks all providers.
    Gatekeeper declared = declaredGates().get(name);
    return declared != null && declared.getDefaultValue();
  }

  /** YES or NO pins the gate to that value; any other value removes the pin. */
  public void setOverride(String name, TriState value) {
    // Before and after are both read under the lock so no other write can slip between them;
    // listeners are called only after the lock is released.
    boolean before;
    boolean after;
    synchronized (this) {
      before = isEnabled(name);
      SharedPreferences.Editor editor = prefs.get().edit();
      if (value == TriState.YES || value == TriState.NO) {
        editor.putBoolean(OVERRIDE_PREFIX + name, value == TriState.YES);
      } else {
        editor.remove(OVERRIDE_PREFIX + name);
      }
      // commit() returns only after the write, so the isEnabled call that follows sees the new
      // state.
      editor.commit();
      after = isEnabled(name);
    }
    // Only a real flip notifies: pinning YES on a gate that is already on fires nothing.
    if (before != after) {
      Set<String> changed = new HashSet<>();
      changed.add(name);
      notifyChanged(changed);
    }
  }

  /** Wall-clock time of the last successful fetch, 0 before the first. */
  public long getLastSyncTimestamp() {
    return prefs.get().getLong(LAST_SYNC, 0);
  }

  /** Asks the server for the value of every declared gate and keeps the answers. */
  public void fetch() throws IOException, JSONException {
    // The names go through a TreeSet, so the request lists them sorted (a,b,c) whatever the
    // provider order. A failed call throws before the lock is taken, which leaves the stored
    // values and the sync time untouched.
    Map<String, Gatekeeper> declared = declaredGates();
    Map<String, Boolean> fetched =
        runner.get().execute(new FetchMethod(), new TreeSet<>(declared.keySet()));
    Set<String> changed = new HashSet<>();
    synchronized (this) {
      Map<String, Boolean> before = new HashMap<>();
      // Only gates present in the answer are compared and written; a declared gate the server left
      // out keeps its stored value.
      for (String name : fetched.keySet()) {
        before.put(name, isEnabled(name));
      }
      SharedPreferences.Editor editor = prefs.get().edit();
      for (Map.Entry<String, Boolean> value : fetched.entrySet()) {
        editor.putBoolean(VALUE_PREFIX + value.getKey(), value.getValue());
      }
      // The sync time goes into the same commit as the values, so it marks only a fetch whose
      // values were stored.
      editor.putLong(LAST_SYNC, clock.get().now());
      editor.commit();
      for (String name : fetched.keySet()) {
        // A gate pinned by an override never counts as changed here, since its effective value
        // ignores the fetched one.
        if (before.get(name) != isEnabled(name)) {
          changed.add(name);
        }
      }
    }
    if (!changed.isEmpty()) {
      notifyChanged(changed);
    }
  }

  /**
   * When two providers declare the same name, the later one in the set's iteration order replaces
   * the earlier one.
   */
  private Map<String, Gatekeeper> declaredGates() {
    Map<String, Gatekeeper> gates = new HashMap<>();
    for (GatekeeperProvider provider : providers) {
      for (Gatekeeper gate : provider.getGatekeepers()) {
        gates.put(gate.getName(), gate);
      }
    }
    return gates;
  }

  /**
   * Every listener receives the same set instance.
   */
  private void notifyChanged(Set<String> changed) {
    for (GatekeeperChangeListener listener : listeners) {
      listener.onGatekeeperChanged(changed);
    }
  }

  /** GET {@code mobile_gatekeepers?names=a,b}; answer {@code {"gatekeepers":{"a":true,...}}}. */
  static final class FetchMethod implements ApiMethod<Set<String>, Map<String, Boolean>> {
    /**
     * The names are joined with commas, so {a,b} becomes names=a,b; an empty set sends an empty
     * value.
     */
    @Override
    public ApiRequest createRequest(Set<String> names) {
      return new ApiRequest.Builder()
          .setName("mobile_gatekeepers")
          .setMethod(ApiRequest.Method.GET)
          .putParam("names", Joiner.on(',').join(names))
          .build();
    }

    @Override
    public Map<String, Boolean> parseResponse(Set<String> names, ApiResponse response)
        throws JSONException {
      // A missing gatekeepers object, or a value that can't be read as a boolean, throws
      // JSONException; the runner doesn't retry it and fetch passes it to its caller.
      JSONObject gates = response.getJsonBody().getJSONObject("gatekeepers");
      Map<String, Boolean> values = new HashMap<>();
      for (Iterator<String> it = gates.keys(); it.hasNext(); ) {
        String name = it.next();
        // Only gates that were asked for are kept.
        if (names.contains(name)) {
          values.put(name, gates.getBoolean(name));
        }
      }
      return values;
    }
  }
}
