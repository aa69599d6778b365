package com.facebook.oxygen.common.qesync;

import android.content.SharedPreferences;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.qe.api.QeParamProvider;
import com.facebook.qe.params.QeParamKeys;

import java.util.Collections;
import java.util.Map;

/**
 * The app's experiment parameters, read from the experiment values the sync keeps under
 * {@code /qe/value/<experiment>}. A parameter reads the value of the experiment that carries it;
 * one whose experiment was never synced, or that no experiment of the app carries, reads as the
 * caller's default.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class SyncedQeParamProvider implements QeParamProvider {
  /**
   * The experiment of each string parameter: QeSyncManager reads the client name when the A/A
   * experiment syncs. The app names no experiment for any other parameter.
   */
  private static final Map<Character, String> EXPERIMENTS =
      Collections.singletonMap(QeParamKeys.CLIENT_NAME, "sessionless__services_qe_aa_experiment");

  private final InjectProvider<SharedPreferences> prefs =
      InjectorRegistry.getProvider(BindingIds.SHARED_PREFERENCES);
  private final InjectProvider<QeSyncTrigger> syncTrigger =
      InjectorRegistry.getProvider(BindingIds.QE_SYNC_TRIGGER);

  public static final SyncedQeParamProvider create(int id, InjectionContext context, Object opaque) {
    return new SyncedQeParamProvider();
  }

  @Override
  public String getString(int universeId, char type, String keyString) {
    String experiment = EXPERIMENTS.get(type);
    return experiment == null
        ? keyString
        : prefs.get().getString(QeSyncFetcher.VALUE_PREFIX + experiment, keyString);
  }

  /** A keyId other than 0 also starts a sync, whose values later reads get. */
  @Override
  public String getStringForKey(int universeId, int keyId, char type, String def) {
    if (keyId != 0) {
      syncTrigger.get().refresh();
    }
    return getString(universeId, type, def);
  }

  // No experiment of the app carries an int or boolean parameter, so these read as their default.
  @Override
  public int getInt(int universeId, int keyId, int defaultValue) {
    return defaultValue;
  }

  @Override
  public boolean getBooleanForKey(int universeId, short keyId, boolean def) {
    return def;
  }

  @Override
  public boolean getBoolean(int universeId, int keyId, short flagField, boolean def) {
    return def;
  }
}
