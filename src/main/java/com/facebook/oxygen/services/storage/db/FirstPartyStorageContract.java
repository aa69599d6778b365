/*
 * Declares the first-party storage table's columns and its key. Each row holds a package name, a
 * key, a blob value, an optional expiry and an encryption flag, and the package name plus key pair
 * must be unique.
 */
package com.facebook.oxygen.services.storage.db;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.oxygen.common.database.schema.Column;
import com.facebook.oxygen.common.database.schema.Constraints;
import com.google.common.collect.ImmutableList;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class FirstPartyStorageContract {

  public static class TableContract {
    public static class ColumnContract {

      public static final Column packageName = new Column("package_name", "TEXT NOT NULL");

      public static final Column key = new Column("key", "TEXT NOT NULL");

      public static final Column value = new Column("value", "BLOB NOT NULL");

      /**
       * Nullable integer, compared against a time value when expired rows are removed.
       */
      public static final Column expiry = new Column("expiry", "INTEGER");

      /**
       * 0 means plaintext and 1 means the value was encrypted; readers skip any other value.
       */
      public static final Column encrypted = new Column("encrypted", "INTEGER DEFAULT 0");
    }

    /**
     * Primary key over package name and key, so writing the same pair again replaces the row
     * instead of adding one.
     */
    public static Constraints.Constraint uniqueConstraint = new Constraints.PrimaryKey(ImmutableList.of(ColumnContract.packageName, ColumnContract.key));
  }
}
