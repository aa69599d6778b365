/*
 * Adds nothing to DatabaseSchema. It forwards name, version and tables unchanged, so a subclass of
 * it is versioned and upgraded exactly like a DatabaseSchema.
 */
package com.facebook.oxygen.common.database.store;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.oxygen.common.database.helper.DatabaseSchema;
import com.facebook.oxygen.common.database.schema.Table;
import com.google.common.collect.ImmutableList;

/** The name some schemas are written against; the same thing as {@link DatabaseSchema}. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class SchemaStore extends DatabaseSchema {
  public SchemaStore(String name, int version, ImmutableList<? extends Table> tables) {
    super(name, version, tables);
  }
}
