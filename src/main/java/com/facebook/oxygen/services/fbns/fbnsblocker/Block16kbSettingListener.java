/*
 * Keeps the stored 16 KB blocking flag in step with its feature gate. The gate value is copied
 * into shared preferences once at foreground initialization, and again whenever a batch of
 * gatekeeper changes includes that gate. Block16kbPolicy reads only the stored copy through
 * BlockerPrefs, so its decision never consults the gates directly.
 */
package com.facebook.oxygen.services.fbns.fbnsblocker;

import android.content.Context;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.init.ForegroundInitializer;
import com.facebook.preloads.platform.support.gatekeeper.FeatureGates;
import com.facebook.preloads.platform.support.gatekeeper.GatekeeperChangeListener;
import com.facebook.di.BindingIds;
import com.base.app.context.AppContextProvider;

import java.util.Set;

/** Copies the 16kb blocking flag into shared preferences */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class Block16kbSettingListener implements ForegroundInitializer, GatekeeperChangeListener {

  private final InjectProvider<FeatureGates> flags = Ultralight.getProvider(BindingIds.FEATURE_GATES);
  private final Context appContext = AppContextProvider.getAppContext();

  /** Injectable factory method for Dependency Injection initialization. */
  public static final Block16kbSettingListener create(
      int _ignored, InjectionContext context, Object module) {
    return new Block16kbSettingListener();
  }

  @Override
  public void initialize() {
    applySetting();
  }

  @Override
  public void onGatekeeperChanged(Set<String> changedKeys) {
    // Changes to other gates are ignored, so unrelated updates cause no preference writes.
    if (changedKeys.contains(KEY_ENABLED)) {
      applySetting();
    }
  }

  private void applySetting() {
    // The gate is read fresh on every apply, so the stored value matches the gate as of the last
    // initialize or relevant change.
    BlockerPrefs.setShouldBlockOn16kb(
        flags.get().isEnabled(KEY_ENABLED),
        appContext);
  }

  private static final String KEY_ENABLED = BlockerConfigProvider.KEY_ENABLED;
}
