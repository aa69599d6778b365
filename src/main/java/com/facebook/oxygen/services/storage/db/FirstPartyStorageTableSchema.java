/*
 * Defines the first-party storage table for the schema layer. It passes the table name, the five
 * columns in order (package name, key, value, expiry, encrypted) and the single primary-key
 * constraint on package name and key to the base table class. The database schema uses it to
 * create the table.
 */
package com.facebook.oxygen.services.storage.db;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.oxygen.common.database.schema.Column;
import com.facebook.oxygen.common.database.schema.Constraints;
import com.facebook.oxygen.common.database.schema.Table;
import com.google.common.collect.ImmutableList;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class FirstPartyStorageTableSchema extends Table {
  private static final ImmutableList<Column> columns =
      ImmutableList.of(
          FirstPartyStorageContract.TableContract.ColumnContract.packageName,
          FirstPartyStorageContract.TableContract.ColumnContract.key,
          FirstPartyStorageContract.TableContract.ColumnContract.value,
          FirstPartyStorageContract.TableContract.ColumnContract.expiry,
          FirstPartyStorageContract.TableContract.ColumnContract.encrypted);

  private static final ImmutableList<Constraints.Constraint> constraints =
      ImmutableList.of(FirstPartyStorageContract.TableContract.uniqueConstraint);

  public FirstPartyStorageTableSchema() {
    super(
        FirstPartyStorageDatabaseSchema.TABLE_NAME,
        columns,
        constraints);
  }
}
