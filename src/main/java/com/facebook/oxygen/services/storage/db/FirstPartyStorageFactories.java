/*
 * Injector factory methods for the storage layer: the cache, the database helper, the DAO, the
 * periodic check, both schemas and the crypto helper. Each method ignores its binding id, context
 * and qualifier and returns a new instance built with its no-argument constructor, so any
 * dependencies are resolved later inside those constructors.
 */
package com.facebook.oxygen.services.storage.db;

import androidx.annotation.Nullable;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class FirstPartyStorageFactories {

  public static final StorageCache createStorageCache(int bindingId, InjectionContext context, @Nullable Object qualifier) { return new StorageCache(); }
  public static final FirstPartyStorageDatabaseHelper createDatabaseHelper(int bindingId, InjectionContext context, @Nullable Object qualifier) { return new FirstPartyStorageDatabaseHelper(); }
  public static final FirstPartyStorageDao createDao(int bindingId, InjectionContext context, @Nullable Object qualifier) { return new FirstPartyStorageDao(); }
  public static final FirstPartyStoragePeriodicCheck createPeriodicCheck(int bindingId, InjectionContext context, @Nullable Object qualifier) { return new FirstPartyStoragePeriodicCheck(); }
  public static final FirstPartyStorageDatabaseSchema createDatabaseSchema(int bindingId, InjectionContext context, @Nullable Object qualifier) { return new FirstPartyStorageDatabaseSchema(); }
  public static final FirstPartyStorageTableSchema createTableSchema(int bindingId, InjectionContext context, @Nullable Object qualifier) { return new FirstPartyStorageTableSchema(); }
  public static final StorageCrypto createEncryptionHelper(int bindingId, InjectionContext context, @Nullable Object qualifier) { return new StorageCrypto(); }
}
