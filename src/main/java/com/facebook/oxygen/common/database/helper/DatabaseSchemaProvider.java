/*
 * Declares what BaseDatabaseHelper reads from each schema: getVersion is summed into the file
 * version, and getTables is walked on create, upgrade and open.
 */
package com.facebook.oxygen.common.database.helper;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.oxygen.common.database.schema.Table;
import com.google.common.collect.ImmutableList;

/**
 * One part of a database: a named, versioned set of tables that a {@link BaseDatabaseHelper}
 * creates and upgrades.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public interface DatabaseSchemaProvider {
  String getName();

  int getVersion();

  ImmutableList<? extends Table> getTables();
}
