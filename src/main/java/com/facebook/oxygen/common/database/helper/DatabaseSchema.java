/*
 * Implements DatabaseSchemaProvider by keeping the name, version and table list given at
 * construction and returning them as they are; a subclass only supplies the values.
 */
package com.facebook.oxygen.common.database.helper;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.oxygen.common.database.schema.Table;
import com.google.common.collect.ImmutableList;

/** A schema given by its name, version and tables. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class DatabaseSchema implements DatabaseSchemaProvider {
  private final String name;
  private final int version;
  private final ImmutableList<? extends Table> tables;

  public DatabaseSchema(String name, int version, ImmutableList<? extends Table> tables) {
    this.name = name;
    // Feeds the helper's summed file version, so raising it makes the next open run onUpgrade on
    // every table in the file.
    this.version = version;
    this.tables = tables;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public int getVersion() {
    return version;
  }

  @Override
  public ImmutableList<? extends Table> getTables() {
    return tables;
  }
}
