package com.facebook.oxygen.services.storage.provider;

import flags.PlatformFlags;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.common.android.context.AppContextProvider;
import com.facebook.debug.logging.DebugLog;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.firstparty.tos.TosTypes;
import com.facebook.oxygen.common.firstparty.tos.base.TosType;
import com.facebook.oxygen.common.init.BackgroundInitializer;
import com.facebook.oxygen.preloads.sdk.firstparty.settings.FirstPartySettings;
import com.facebook.oxygen.services.storage.db.StorageCache;
import com.facebook.oxygen.services.tos.TosStateListener;
import com.facebook.preloads.platform.support.mobileconfig.MobileConfigValues;

/**
 * Synchronizes the StorageProvider and SharedStorageProvider
 * Initializes the database on load and clears the database when TOS consent is missing
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class StorageSyncState implements BackgroundInitializer, TosStateListener {
  private final Context appContext = AppContextProvider.getAppContext();
  private final InjectProvider<MobileConfigValues> platformSettings =
      Ultralight.getProvider(BindingIds.MOBILE_CONFIG_VALUES);
  private final InjectProvider<PackageManager> packageManager =
      InjectorRegistry.getProvider(BindingIds.PACKAGE_MANAGER);
  private final InjectProvider<StorageCache> storageDatabase =
      InjectorRegistry.getProvider(BindingIds.STORAGE_CACHE);

  public static final StorageSyncState create(
      final int bindingId,
      final InjectionContext injectionContext,
      final Object unused) {
    return new StorageSyncState();
  }

  /**
   * Loads the database only when a provider flag is on and TOS is both queryable and accepted;
   * otherwise only updates the providers' state. Any failure is logged here and not rethrown.
   */
  @Override
  public void initialize() {
    if (shouldSync()) {
      try {
        // Load the storage database before updating the providers' state
        ((StorageCache) InjectorRegistry.getById(BindingIds.STORAGE_CACHE)).ensureLoaded();
        updateComponentState();
      } catch (final Throwable ex) {
        DebugLog.e("StorageSyncState_INIT_FAILED",
            "Storage initialization failed", ex);
      }
    } else {
      updateComponentState();
    }
  }

  @Override
  public void onTosStateChanged(final TosType tos, final boolean hasConsented) {
    if (tos.equals(TosTypes.metaTos)
        && !hasConsented
        && PlatformFlags.shouldClearStorageOnTosDecline(platformSettings.get())) {
      storageDatabase.get().clear();
    }
  }

  /**
   * When TOS cannot be queried, both components keep their current state instead of being
   * disabled.
   */
  protected void updateComponentState() {
    try {
      if (!FirstPartySettings.canQueryTos(appContext, appContext.getPackageManager())) {
        return;
      }

      final boolean tosAccepted = FirstPartySettings.isTosAccepted(appContext);

      // Enable StorageProvider if its flag is on and TOS is accepted
      final int newCacheState =
          (PlatformFlags.isStorageProviderEnabled(platformSettings.get()) && tosAccepted)
          ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
          : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

      // DONT_KILL_APP keeps the running process alive while the component state changes.
      packageManager.get().setComponentEnabledSetting(
          new ComponentName(appContext, StorageProvider.class), newCacheState,
          PackageManager.DONT_KILL_APP);

      // Enable SharedStorageProvider if its flag is on and TOS is accepted
      final int newSharedState =
          (PlatformFlags.isSharedStorageProviderEnabled(platformSettings.get()) && tosAccepted)
          ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
          : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;

      packageManager.get().setComponentEnabledSetting(
          new ComponentName(appContext, SharedStorageProvider.class), newSharedState,
          PackageManager.DONT_KILL_APP);
    } catch (final Throwable ex) {
      DebugLog.e("StorageSyncState_TOS_QUERY_CRASHED", "TOS query crashed during sync", ex);
    }
  }

  // Verify if TOS can be safely called and access the proper TOS APIs
  protected boolean shouldSync() {
    // Any exception counts as "do not sync", so initialization is skipped.
    try {
      if (PlatformFlags.isStorageProviderEnabled(platformSettings.get())
          || PlatformFlags.isSharedStorageProviderEnabled(platformSettings.get())) {

        return FirstPartySettings.canQueryTos(appContext, appContext.getPackageManager())
            && FirstPartySettings.isTosAccepted(appContext);
      }
    } catch (final Throwable ex) {
      DebugLog.e("StorageSyncState_TOS_QUERY_CRASHED", "TOS query crashed", ex);
    }

    return false;
  }
}
