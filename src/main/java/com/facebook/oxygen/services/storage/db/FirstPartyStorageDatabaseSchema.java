/*
 * Describes the first-party storage database as version 3 with one table, given by the injected
 * table schema. TABLE_NAME is the name the DAO uses in its queries.
 */
package com.facebook.oxygen.services.storage.db;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.database.helper.DatabaseSchema;
import com.google.common.collect.ImmutableList;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class FirstPartyStorageDatabaseSchema extends DatabaseSchema {

  private static final int DATABASE_VERSION = 3;

  private static final String DATABASE_NAME = "first_party_storage_schema";
  public static final String TABLE_NAME = "first_party_storage";

  /**
   * The no-argument form gets the table schema from the injector; the other form accepts one
   * directly.
   */
  public FirstPartyStorageDatabaseSchema() {
    this(Ultralight.get(FirstPartyStorageTableSchema.class));
  }

  public FirstPartyStorageDatabaseSchema(FirstPartyStorageTableSchema tableSchema) {
    super(
        DATABASE_NAME,
        DATABASE_VERSION,
        ImmutableList.of(tableSchema));
  }
}
