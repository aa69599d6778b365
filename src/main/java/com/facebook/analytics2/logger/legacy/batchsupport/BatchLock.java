/*
 * All locks share one process-wide map from file path to owner. BatchLock hands out LockedBatch
 * handles per path, and their tryLock, unlock and close read or change that map while holding its
 * monitor.
 */
package com.facebook.analytics2.logger.legacy.batchsupport;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the event store and the uploader from using one batch file at once. Each batch file has a
 * LockedBatch that one owner at a time holds; an uncontended lock (made while no upload can run,
 * e.g. offline) always lets its owner in.
 */
public final class BatchLock<T> {
  /**
   * Static, so handles from different BatchLock instances for one path see the same owner.
   */
  private static final Map<String, Object> owners = new HashMap<>();

  private final boolean uncontended;

  private BatchLock(boolean uncontended) {
    this.uncontended = uncontended;
  }

  public static BatchLock<Object> create(boolean uncontended) {
    return new BatchLock<>(uncontended);
  }

  public LockedBatch lock(File file) {
    return new LockedBatch(file.getPath(), uncontended);
  }

  /** The lock of one batch file. */
  public static final class LockedBatch {
    private final String path;
    private final boolean uncontended;

    LockedBatch(String path, boolean uncontended) {
      this.path = path;
      this.uncontended = uncontended;
    }

    /** Takes the lock for the owner; false when another owner holds it. */
    public boolean tryLock(Object owner) {
      synchronized (owners) {
        Object holder = owners.get(path);
        // The current owner may lock again, and an uncontended handle takes the entry even from
        // another owner.
        if (holder != null && holder != owner && !uncontended) {
          return false;
        }
        owners.put(path, owner);
        return true;
      }
    }

    public void unlock(Object owner) {
      synchronized (owners) {
        // Only the holder can release here, so a stale owner cannot free a lock that someone else
        // has taken since.
        if (owners.get(path) == owner) {
          owners.remove(path);
        }
      }
    }

    /** Ends the owner's use of the file: it is complete and free for the uploader. */
    public void close() {
      synchronized (owners) {
        // Unlike unlock, this removes the entry whoever holds it.
        owners.remove(path);
      }
    }
  }
}
