/*
 * Describes the "file_storage" table as seven columns and one constraint, all taken from
 * FileStorageSchema and passed to Table when an instance is built. Both lists are static and
 * immutable, so every instance shares the same definitions, and the factory and the constructor
 * produce identical objects.
 */
package com.facebook.oxygen.services.filestorage.db;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.oxygen.common.database.schema.Column;
import com.facebook.oxygen.common.database.schema.Constraints;
import com.facebook.oxygen.common.database.schema.Table;
import com.google.common.collect.ImmutableList;

/** Table definitions for the file storage database. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class FileStorageDbConfig extends Table {
  /**
   * Holds the seven column definitions, in the order they are handed to Table: app key, file key,
   * full path, mode, size, expiry and the encrypted flag.
   */
  private static final ImmutableList<Column> tables =
      ImmutableList.of(
          FileStorageSchema.FileStorageTable.FileStorageColumns.appKey,
          FileStorageSchema.FileStorageTable.FileStorageColumns.fileKey,
          FileStorageSchema.FileStorageTable.FileStorageColumns.fullPath,
          FileStorageSchema.FileStorageTable.FileStorageColumns.mode,
          FileStorageSchema.FileStorageTable.FileStorageColumns.fileSize,
          FileStorageSchema.FileStorageTable.FileStorageColumns.expiry,
          FileStorageSchema.FileStorageTable.FileStorageColumns.encrypted);
  /**
   * Single-entry constraint list built from the table-level definition in FileStorageSchema and
   * passed to Table as its third argument.
   */
  private static final ImmutableList<Constraints.Constraint> indexes =
      ImmutableList.of(FileStorageSchema.FileStorageTable.table);

  /**
   * Factory for the injector; all three arguments are ignored.
   */
  public static final FileStorageDbConfig create(
      int unusedId, InjectionContext unusedContext, Object unused) {
    return new FileStorageDbConfig();
  }

  public FileStorageDbConfig() {
    super("file_storage", tables, indexes);
  }
}
