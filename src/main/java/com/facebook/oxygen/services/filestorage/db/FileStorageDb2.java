/*
 * Declares the file storage database schema as a SchemaStore named "file_storage_schema" at
 * version 1, holding a single table definition. The no-argument constructor and the factory get
 * that table definition from the injector, while the one-argument constructor takes it directly.
 */
package com.facebook.oxygen.services.filestorage.db;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.database.store.SchemaStore;
import com.google.common.collect.ImmutableList;

/**
 * The file storage schema resource for database.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class FileStorageDb2 extends SchemaStore {
  public static final FileStorageDb2 create(
      int unusedId, InjectionContext unusedContext, Object unused) {
    return new FileStorageDb2();
  }

  public FileStorageDb2() {
    // Looks up the table definition through Ultralight and hands it to the constructor below.
    this(Ultralight.<FileStorageDbConfig>get(BindingIds.FILE_STORAGE_DB_CONFIG));
  }

  public FileStorageDb2(FileStorageDbConfig fileStorageDbConfig) {
    // Schema name, version 1 and a one-element table list are passed unchanged to SchemaStore.
    super(
        "file_storage_schema",
        1,
        ImmutableList.of(fileStorageDbConfig));
  }
}
