/*
 * Copies the services_block_breakpad_on_16kb_enabled gatekeeper value into BreakpadBlockerPrefs.
 * This happens once when foreground initialization runs and again whenever that flag changes.
 * BreakpadBlockerChecker reads only the preference, so the start decision follows the last value
 * written here, or true if nothing has been written yet.
 */
package com.facebook.oxygen.services.common.preloadsbreakpad.servicesbreakpadblocker;

import android.content.Context;

import com.common.android.context.AppContextProvider;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.init.ForegroundInitializer;
import com.facebook.preloads.platform.support.gatekeeper.FeatureGates;
import com.facebook.preloads.platform.support.gatekeeper.GatekeeperChangeListener;

import java.util.Set;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class BlockerConfigUpdater implements ForegroundInitializer, GatekeeperChangeListener {
  private final InjectProvider<FeatureGates> configStore =
      Ultralight.getProvider(BindingIds.FEATURE_GATES);
  private final Context appContext = AppContextProvider.getContext();

  public static final BlockerConfigUpdater create(int id, InjectionContext context, Object unused) {
    return new BlockerConfigUpdater();
  }

  @Override
  public void initialize() {
    applyBlockSetting();
  }

  @Override
  public void onGatekeeperChanged(Set<String> flags) {
    // Changes to other flags are ignored; one call may name several flags.
    if (flags.contains("services_block_breakpad_on_16kb_enabled")) {
      applyBlockSetting();
    }
  }

  private void applyBlockSetting() {
    // The preference is written with apply(), so a check right after this may still see the old
    // value.
    boolean shouldBlock = configStore.get().isEnabled("services_block_breakpad_on_16kb_enabled");
    BreakpadBlockerPrefs.setShouldBlock(shouldBlock, appContext);
  }
}
