/*
 * Periodic job that removes expired first-party storage entries. Each run checks a flag in the
 * mobile config values and, only when legacy mode is on, asks the storage cache to evict entries
 * whose expiry is before the current time.
 */
package com.facebook.oxygen.services.storage.db;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.preloads.platform.common.periodicwork.PeriodicWork;
import com.facebook.preloads.platform.support.mobileconfig.MobileConfigValues;

import app.flags.AuditFlags;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class FirstPartyStoragePeriodicCheck implements PeriodicWork {

  private final InjectProvider<MobileConfigValues> platformInfo;
  private final InjectProvider<StorageCache> storageCache;

  public FirstPartyStoragePeriodicCheck() {
    this.platformInfo = Ultralight.getProvider(BindingIds.MOBILE_CONFIG_VALUES);
    this.storageCache = InjectorRegistry.getProvider(StorageCache.class);
  }

  @Override
  public void run() {
    if (AuditFlags.isLegacyMode(platformInfo.get())) {
      // The current time in milliseconds is the cutoff; rows whose expiry is earlier are deleted,
      // and the cache is reloaded if any rows were removed.
      storageCache.get().evictExpired(System.currentTimeMillis());
    }
  }

  @Override
  public String getName() {
    // Fixed name under which this job is known to the periodic work system.
    return "FirstPartyStoragePeriodicCheck";
  }
}
