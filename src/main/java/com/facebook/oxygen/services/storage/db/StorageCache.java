package com.facebook.oxygen.services.storage.db;

import android.annotation.SuppressLint;

import androidx.annotation.Nullable;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.Map;

/**
 * A cache that lives between the DAO and consumer code.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class StorageCache {

  private final InjectProvider<FirstPartyStorageDao> dao;

  private boolean loaded;

  // Package name -> (key -> value)
  @SuppressLint("Field Not Initialized")
  @Nullable
  private Map<String, Map<String, byte[]>> cache;

  /**
   * The map stays null and loaded stays false until the first call that runs ensureLoaded.
   */
  public StorageCache() {
    dao = InjectorRegistry.getProvider(FirstPartyStorageDao.class);
    loaded = false;
  }

  /**
   * Loads the whole table only once; evictExpired clears loaded to force a fresh read.
   */
  public synchronized void ensureLoaded() {
    if (!loaded) {
      cache = dao.get().loadAll();
      loaded = true;
    }
  }

  /**
   * Returns the cached byte[] itself without copying it, so callers can modify the state of the
   * cache here.
   */
  @Nullable
  public synchronized byte[] get(String packageName, String key) {
    // Loading first means the cache map is set before it is read.
    ensureLoaded();

    if (!cache.containsKey(packageName)) {
      return null;
    }

    Map<String, byte[]> keyMap = cache.get(packageName);
    if (keyMap != null && keyMap.containsKey(key)) {
      return keyMap.get(key);
    } else {
      return null;
    }
  }

  /**
   * The database write runs before the lock is taken, so a slow insert does not block cache
   * readers; the cached copy is the value as passed in.
   */
  public void put(String packageName, String key, byte[] value, @Nullable Long expiry) {
    dao.get().insert(packageName, key, value, expiry);
    synchronized (this) {
      ensureLoaded();
      if (!cache.containsKey(packageName)) {
        cache.put(packageName, new HashMap());
      }

      Map<String,byte[]> keyMap = cache.get(packageName);
      if (keyMap != null) {
        keyMap.put(key, value);
      }
    }
  }

  /**
   * The row is deleted first, then dropped from the map; a missing package means there is nothing
   * to remove.
   */
  public void remove(String packageName, String key) {
    dao.get().delete(packageName, key);
    synchronized (this) {
      ensureLoaded();
      if (cache == null || !cache.containsKey(packageName)) {
        return;
      }

      Preconditions.checkNotNull(cache.get(packageName)).remove(key);
    }
  }

  /**
   * If the cache was never loaded, only the table is emptied, and a later load reads the now empty
   * table.
   */
  public void clear() {
    dao.get().deleteAll();
    synchronized (this) {
      if (cache == null) {
        return;
      }
      cache.clear();
    }
  }

  /**
   * Returns how many rows were deleted; when none were, the in-memory map is kept as it is.
   */
  public int evictExpired(long expiryDelta) {
    final int count = dao.get().deleteExpired(expiryDelta);
    if (0 == count) {
      return 0;
    }
    synchronized (this) {
      // Instead of pruning entries one by one, the whole map is rebuilt from the database.
      loaded = false;
      ensureLoaded();
      return count;
    }
  }

  /**
   * Get the size in bytes the first party storage uses.
   */
  public synchronized Long totalSize() {
    ensureLoaded();
    long totalSize = 0;
    // Sums the lengths of all cached value arrays and skips null values; for example values of 3
    // and 5 bytes give 8.
    for (Map<String, byte[]> packageMap : cache.values()) {
      for (byte[] keyBytes : packageMap.values()) {
        if (keyBytes != null) {
          totalSize += keyBytes.length;
        }
      }
    }
    return totalSize;
  }

  /**
   * Get the number of cached entries of the first party storage.
   */
  public synchronized int entryCount() {
    ensureLoaded();
    int entryCount = 0;
    // Counts keys across all packages; for example {p1: 2 keys, p2: 1 key} gives 3.
    for (Map<String, byte[]> packageMap : cache.values()) {
      entryCount += packageMap.size();
    }
    return entryCount;
  }
}
