/*
 * Holds the parts of an index definition. createIndex assembles a CREATE INDEX statement, adding
 * UNIQUE when requested, and runs it on the given database. Column names are joined in list order,
 * and an optional where text is appended as the index condition.
 */
package com.facebook.oxygen.common.database.schema;

import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.Nullable;

import com.facebook.infer.annotation.Nullsafe;
import com.google.common.collect.ImmutableList;

import java.util.Iterator;

/** Class responsible for instantiating an Index given a number of arguments. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class IndexBuilder {
  private String name;
  private ImmutableList<Column> columns;
  private boolean unique;
  private String where;
  private String table;

  public IndexBuilder(
      String name, String table, ImmutableList<Column> columns, boolean unique, @Nullable String where) {
    this.name = name;
    this.table = table;
    this.columns = columns;
    this.unique = unique;
    this.where = where;
  }

  public void createIndex(SQLiteDatabase database) {
    StringBuilder builder = new StringBuilder();
    builder.append("CREATE ");
    if (unique) {
      builder.append("UNIQUE ");
    }
    // The statement has no IF NOT EXISTS, so creating an index whose name already exists makes
    // execSQL throw.
    builder.append("INDEX ");
    builder.append(name);
    builder.append(" ON ");
    builder.append(table);
    builder.append(" (");
    Iterator<Column> cols = columns.iterator();
    while (cols.hasNext()) {
      Column col = cols.next();
      builder.append(col.getName());
      // The separator goes only between names, so columns a and b give "(a, b)".
      if (cols.hasNext()) {
        builder.append(", ");
      }
    }
    builder.append(")");
    // A null where indexes every row. Any other text is appended exactly as given.
    if (where != null) {
      builder.append(" WHERE ");
      builder.append(where);
    }
    database.execSQL(builder.toString());
  }
}
