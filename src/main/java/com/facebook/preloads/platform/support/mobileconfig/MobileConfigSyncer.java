/*
 * Keeps the server's config values in one preference file and answers typed reads from it. sync
 * runs the request factory through the HTTP runner and compares each returned config's params with
 * the stored ones. It writes only the changed values, plus the logging id of every param, and
 * raises the config's version when anything changed. It then records the sync time, resets the
 * failure count, and tells the dispatcher which configs changed and that a refresh finished. The
 * getters consult the override store before the preferences, so an override hides the synced value
 * and logs no exposure.
 */
package com.facebook.preloads.platform.support.mobileconfig;

import android.content.Context;
import android.content.SharedPreferences;

import com.base.app.context.AppContextProvider;
import com.facebook.config.Toggle;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.Ultralight;
import com.facebook.preloads.platform.support.http.method.HttpMethodRunner;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import javax.annotation.Nullable;
import org.json.JSONException;

/**
 * Fetches the MobileConfig values from the server and keeps them in the {@code oxp_mobileconfig}
 * preferences, one entry per config and param ({@code <config>/<param>}, with the param's logging
 * id under {@code <config>/<param>/li}). Reads prefer a local override, then the synced value,
 * then the caller's default; an enabled toggle logs an exposure for a synced value.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class MobileConfigSyncer {

  private final InjectProvider<HttpMethodRunner> runner =
      Ultralight.getProvider(BindingIds.HTTP_METHOD_RUNNER);
  private final MobileConfigRequestFactory requestFactory = new MobileConfigRequestFactory();
  private final MobileConfigOverrides overrides = new MobileConfigOverrides();
  private final InjectProvider<MobileConfigListenerDispatcher> dispatcher =
      Ultralight.getProvider(BindingIds.MOBILE_CONFIG_LISTENER_DISPATCHER);
  private final FetchState fetchState = new FetchState();
  private final ExposureLogger exposureLogger = new ExposureLogger();
  private final SharedPreferences store = MobileConfigPreferences.getPreferences();
  private final Context context = AppContextProvider.getAppContext();

  public static final MobileConfigSyncer createInstance(
      int unused, InjectionContext unused2, Object unused3) {
    return new MobileConfigSyncer();
  }

  /**
   * Fetches and stores every config of the response. Returns false when the server sent no
   * config; a failed fetch counts as a failed attempt and is thrown.
   */
  public synchronized boolean sync() throws IOException, JSONException {
    // The lock is held for the whole sync, network call included, so two syncs never interleave
    // their writes; the getters don't take this lock.
    ConfigResponse response;
    try {
      response = runner.get().execute(requestFactory, context);
    } catch (IOException | JSONException e) {
      // Each failure raises the stored count by one and leaves the stored values untouched; the
      // next success resets the count to 0.
      fetchState.saveFailedAttempts(fetchState.getFailedAttempts() + 1);
      throw e;
    }
    // The snapshot is taken before any write, so the comparisons see the values of the previous
    // sync.
    Map<String, ?> current = store.getAll();
    Set<ConfigKey> changed = new HashSet<>();
    SharedPreferences.Editor editor = store.edit();
    for (ConfigResponse.ConfigEntry config : response.getConfigs()) {
      Map<String, Object> values = new HashMap<>();
      for (ConfigResponse.BoolParam param : config.getBoolParams()) {
        values.put(key(config.getId(), param.paramId), param.value);
        // Logging ids are written for every param, changed or not, and never count as a change of
        // the config.
        putLoggingId(editor, config.getId(), param);
      }
      for (ConfigResponse.LongParam param : config.getLongParams()) {
        values.put(key(config.getId(), param.paramId), param.value);
        putLoggingId(editor, config.getId(), param);
      }
      for (ConfigResponse.DoubleParam param : config.getDoubleParams()) {
        // Preferences hold no double, so it is kept as its decimal string.
        values.put(key(config.getId(), param.paramId), Double.toString(param.value));
        putLoggingId(editor, config.getId(), param);
      }
      for (ConfigResponse.StringParam param : config.getStringPairParams()) {
        values.put(key(config.getId(), param.paramId), param.value);
        putLoggingId(editor, config.getId(), param);
      }
      boolean configChanged = false;
      for (Map.Entry<String, Object> value : values.entrySet()) {
        // A value equal to the stored one, such as Long 5 against a stored 5, is skipped. A value
        // of another type, such as a Long where a String is stored, counts as changed.
        if (!value.getValue().equals(current.get(value.getKey()))) {
          configChanged = true;
          put(editor, value.getKey(), value.getValue());
        }
      }
      if (configChanged) {
        // Each change of a config's values gives it the next version number.
        int version = store.getInt(config.getId() + "/version", 0) + 1;
        // The key <config>/version, for example 12/version, doesn't match the digits/digits
        // pattern of getAll, so it is never returned as a value; a config's first change stores 1.
        editor.putInt(config.getId() + "/version", version);
        changed.add(new ConfigKey(config.getId(), version));
      }
    }
    // apply() writes to disk later, but the in-memory preferences already hold the new values when
    // the listeners run.
    editor.apply();
    fetchState.saveSyncTimestamp();
    fetchState.saveFailedAttempts(0);
    // Only configs with a changed value are in the set, each with its new version; the refresh
    // notice follows every successful sync, even one that changed nothing.
    if (!changed.isEmpty()) {
      dispatcher.get().notifyConfigsChanged(changed);
    }
    dispatcher.get().notifyConfigsRefreshed();
    // An empty config list still counts as a successful sync: the time is saved and the refresh
    // notice sent, but false is returned.
    return !response.getConfigs().isEmpty();
  }

  /** Every synced value, keyed {@code <config>/<param>}. */
  public Map<String, ?> getAll() {
    Map<String, Object> values = new HashMap<>();
    for (Map.Entry<String, ?> entry : store.getAll().entrySet()) {
      // Only <digits>/<digits> keys are kept, so 12/3 is returned while 12/3/li and 12/version are
      // not; doubles come back as their strings.
      if (entry.getKey().matches("\\d+/\\d+")) {
        values.put(entry.getKey(), entry.getValue());
      }
    }
    return values;
  }

  /**
   * Returns without logging when an override exists or nothing was synced; an exposure is logged
   * only when a stored value is read.
   */
  public boolean getBoolean(int configId, int param, boolean defaultValue, Toggle toggle) {
    Boolean override = overrides.getBooleanOverride(configId, param, defaultValue);
    if (override != null) {
      return override;
    }
    String key = key(configId, param);
    if (!store.contains(key)) {
      return defaultValue;
    }
    logExposure(configId, param, toggle);
    return store.getBoolean(key, defaultValue);
  }

  public long getLong(int configId, int param, long defaultValue, Toggle toggle) {
    Long override = overrides.getLongOverride(configId, param, defaultValue);
    if (override != null) {
      return override;
    }
    String key = key(configId, param);
    if (!store.contains(key)) {
      return defaultValue;
    }
    logExposure(configId, param, toggle);
    return store.getLong(key, defaultValue);
  }

  @Nullable
  public String getString(int configId, int param, @Nullable String defaultValue, Toggle toggle) {
    String override = overrides.getStringOverride(configId, param, defaultValue);
    if (override != null) {
      return override;
    }
    String key = key(configId, param);
    if (!store.contains(key)) {
      return defaultValue;
    }
    logExposure(configId, param, toggle);
    // A double param is stored as text, so this getter returns a synced 0.5 as "0.5".
    return store.getString(key, defaultValue);
  }

  /**
   * Logs nothing when the toggle is off or the param has no stored logging id; the flag passed to
   * the logger is always false.
   */
  private void logExposure(int configId, int param, Toggle toggle) {
    if (toggle.isEnabled()) {
      String loggingId = store.getString(key(configId, param) + "/li", "");
      if (!loggingId.isEmpty()) {
        exposureLogger.logExposure(loggingId, false);
      }
    }
  }

  /**
   * The logging id is the param's name, stored at <config>/<param>/li, for example 12/3/li.
   */
  private void putLoggingId(SharedPreferences.Editor editor, long configId, ConfigResponse.Param param) {
    editor.putString(key(configId, param.paramId) + "/li", param.paramName);
  }

  /**
   * Boolean and Long values go to their typed setters; anything else is cast to String, which
   * covers string params and the doubles already turned into text.
   */
  private static void put(SharedPreferences.Editor editor, String key, Object value) {
    if (value instanceof Boolean) {
      editor.putBoolean(key, (Boolean) value);
    } else if (value instanceof Long) {
      editor.putLong(key, (Long) value);
    } else {
      editor.putString(key, (String) value);
    }
  }

  /**
   * Joins the ids with a slash, so config 12 and param 3 give 12/3.
   */
  private static String key(long configId, int param) {
    return configId + "/" + param;
  }
}
