/*
 * Defines the file_storage table as Column objects, each pairing an SQL name with its type and
 * constraints, plus a primary key over the app and file key columns. FileStorageDb builds its
 * values, projections and criteria from these objects, so a change here reaches every query there.
 */
package com.facebook.oxygen.services.filestorage.db;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.oxygen.common.database.schema.Column;
import com.facebook.oxygen.common.database.schema.Constraints;
import com.google.common.collect.ImmutableList;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class FileStorageSchema {
  public static class FileStorageTable {
    /**
     * Composite key over app_key and file_key, giving one row per app and file pair.
     */
    public static Constraints.Constraint table = new Constraints.PrimaryKey(ImmutableList.of(FileStorageColumns.appKey, FileStorageColumns.fileKey));
    public static class FileStorageColumns {
      public static final Column appKey = new Column("app_key", "TEXT NOT NULL");
      public static final Column fileKey = new Column("file_key", "TEXT NOT NULL");
      public static final Column fullPath = new Column("full_path", "TEXT NOT NULL");
      public static final Column mode = new Column("mode", "INTEGER NOT NULL");
      public static final Column fileSize = new Column("file_size", "INTEGER");
      /**
       * Nullable, unlike the key and path columns; FileStorageDb reads a NULL expiry as 0.
       */
      public static final Column expiry = new Column("expiry", "INTEGER");
      /**
       * Default 0 equals EncryptionType.NONE's stored value.
       */
      public static final Column encrypted = new Column("encrypted", "INTEGER DEFAULT 0");
    }
  }
}
