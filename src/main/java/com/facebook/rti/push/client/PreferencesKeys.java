/*
 * Typed wrappers around preference key strings. Each key knows its name and its value type and
 * writes through a PreferenceStore.Editor, so an int cannot be put under a boolean key by mistake.
 */
package com.facebook.rti.push.client;

import com.facebook.rti.common.preferences.interfaces.PreferenceStore;

/** The analytics preference keys of the push service and their value types. */
public final class PreferencesKeys {
  private PreferencesKeys() {}

  public static final BooleanKey ANALYTIC_IS_EMPLOYEE = new BooleanKey("is_employee");
  public static final BooleanKey LOG_ANALYTICS_EVENTS = new BooleanKey("log_analytic_events");
  /** Analytics sampling rate, with optional per-package overrides. */
  public static final IntKey LOG_SR = new IntKey("log_sr");
  public static final IntKey LOGGING_HEALTH_STATS_SAMPLE_RATE = new IntKey("logging_health_stats_sample_rate");

  public static final class BooleanKey {
    public final String prefKey;

    BooleanKey(String prefKey) {
      this.prefKey = prefKey;
    }

    public void set(PreferenceStore.Editor editor, boolean value) {
      editor.putBoolean(prefKey, value);
    }
  }

  public static final class IntKey {
    public final String prefKey;

    IntKey(String prefKey) {
      this.prefKey = prefKey;
    }

    public void set(PreferenceStore.Editor editor, int value) {
      editor.putInt(prefKey, value);
    }

    /** The override for one package, stored as "<key>_<package>". */
    public void set(PreferenceStore.Editor editor, String packageName, int value) {
      editor.putInt(prefKey + "_" + packageName, value);
    }

    /**
     * Reads only the base key, never a per-package override, and delivers the value through the
     * callback instead of returning it.
     */
    public void getAsync(
        PreferenceStore store, int defaultValue, PreferenceStore.ResultCallback<Integer> callback) {
      store.getIntAsync(prefKey, defaultValue, callback);
    }
  }
}
