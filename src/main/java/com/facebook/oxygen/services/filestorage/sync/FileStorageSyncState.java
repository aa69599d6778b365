/*
 * Enables or disables the two file storage provider components, following mobile config flags and
 * whether the first-party settings report as installed and enabled. It also clears stored files
 * when the metaTos terms type is turned off. initialize runs the sync once through
 * BackgroundInitializer, and onTosStateChanged reacts to terms changes. Flags are read from the
 * injected MobileConfigValues at each call, and failures in the sync path are reported instead of
 * thrown.
 */
package com.facebook.oxygen.services.filestorage.sync;

import app.flags.StorageFlags;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.base.app.context.AppContextProvider;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter;
import com.facebook.oxygen.common.firstparty.tos.TosTypes;
import com.facebook.oxygen.common.firstparty.tos.base.TosType;
import com.facebook.oxygen.common.init.BackgroundInitializer;
import com.facebook.oxygen.preloads.sdk.firstparty.settings.AppmanagerRemoteException;
import com.facebook.oxygen.preloads.sdk.firstparty.settings.FirstPartySettings;
import com.facebook.oxygen.services.filestorage.cleanup.StorageCleaner;
import com.facebook.oxygen.services.filestorage.provider2.FileStorageProvider;
import com.facebook.oxygen.services.filestorage.provider2.SharedFileStorageProvider;
import com.facebook.oxygen.services.tos.TosStateListener;
import com.facebook.preloads.platform.support.mobileconfig.MobileConfigValues;

/** Synchronizes file storage system components' state. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public final class FileStorageSyncState implements BackgroundInitializer, TosStateListener {
  private final Context appContext;
  private final InjectProvider<MobileConfigValues> mobileConfig;
  private final InjectProvider<ErrorReporter> errorReporter;
  private final InjectProvider<PackageManager> packageManager;
  private final InjectProvider<StorageCleaner> storageCleaner;

  public static final FileStorageSyncState create(int unused, InjectionContext context, Object obj) {
    return new FileStorageSyncState();
  }

  public FileStorageSyncState() {
    this.appContext = AppContextProvider.getAppContext();
    this.mobileConfig = Ultralight.getProvider(BindingIds.MOBILE_CONFIG_VALUES);
    this.errorReporter = InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);
    this.packageManager = InjectorRegistry.getProvider(BindingIds.PACKAGE_MANAGER);
    this.storageCleaner = InjectorRegistry.getProvider(BindingIds.STORAGE_CLEANER);
  }

  @Override
  public void initialize() {
    try {
      syncProviderStates();
    } catch (Throwable throwable) {
      this.errorReporter.get().report("FileStorageSyncState_INIT_FAILED", throwable);
    }
  }

  @Override
  public void onTosStateChanged(final TosType type, final boolean enabled) {
    // Clears storage only when metaTos is switched off and the async writes flag is on; other
    // terms types or enabling do nothing.
    if (type.equals(TosTypes.metaTos) && !enabled && StorageFlags.isAsyncWrites(this.mobileConfig.get())) {
      this.storageCleaner.get().clear();
    }
  }

  private void syncProviderStates() {
    // With the disk cache flag off, neither provider is touched, so SharedFileStorageProvider
    // keeps its state even when the memory cache flag is on.
    if (!StorageFlags.isDiskCacheEnabled(this.mobileConfig.get())) {
      return;
    }
    try {
      if (!FirstPartySettings.isInstalled(this.appContext, this.appContext.getPackageManager())) {
        return;
      }
      final boolean isPreloadEnabled = FirstPartySettings.isEnabled(this.appContext);
      // Each provider is enabled only when its own flag and the preload setting are both true.
      // With disk on, memory off and preload enabled, FileStorageProvider is enabled and
      // SharedFileStorageProvider is disabled; with preload disabled, both are disabled.
      final boolean shouldEnableDiskCache = StorageFlags.isDiskCacheEnabled(this.mobileConfig.get()) && isPreloadEnabled;
      this.setProviderEnabled(FileStorageProvider.class, shouldEnableDiskCache);
      final boolean shouldEnableMemCache = StorageFlags.isMemoryCacheEnabled(this.mobileConfig.get()) && isPreloadEnabled;
      this.setProviderEnabled(SharedFileStorageProvider.class, shouldEnableMemCache);
    } catch (AppmanagerRemoteException e) {
      this.errorReporter.get().report("FileStorageSyncState_TOS_QUERY_APPMANAGER_UNAVAILABLE", e);
    } catch (Throwable t) {
      this.errorReporter.get().report("FileStorageSyncState_TOS_QUERY_CRASHED", t);
    }
  }

  private void setProviderEnabled(final Class<?> bind, final boolean enabled) {
    // DONT_KILL_APP asks the system not to kill the app process when the component state changes.
    this.packageManager.get().setComponentEnabledSetting(new ComponentName(this.appContext,bind),
        enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
        PackageManager.DONT_KILL_APP);
  }
}
