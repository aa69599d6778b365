/*
 * Describes the "sessions" database at version 1. It holds one table, also named "sessions", with
 * a TEXT key, a BLOB value and an INTEGER expiry. Creating the table runs the base create step and
 * then adds an index named "key_index" on the key column, which is the column that SessionSqlStore
 * filters on for reads and deletes.
 */
package com.facebook.oxygen.services.identity.feo2.storage;

import android.database.sqlite.SQLiteDatabase;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.oxygen.common.database.helper.DatabaseSchema;
import com.facebook.oxygen.common.database.schema.Column;
import com.facebook.oxygen.common.database.schema.Table;
import com.google.common.collect.ImmutableList;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class SessionDatabaseSchema extends DatabaseSchema {
  static final String NAME = "sessions";
  private static final int VERSION = 1;

  public static final SessionDatabaseSchema createInstance(
      int id, InjectionContext injectionContext, Object extra) {
    return new SessionDatabaseSchema();
  }

  public SessionDatabaseSchema() {
    super(NAME, VERSION, ImmutableList.of(new SessionTableSchema()));
  }

  /** Schema for the KV store table */
  public static final class SessionTableSchema extends Table {

    static final String NAME = "sessions";

    private static final ImmutableList<Column> columns =
        ImmutableList.of(
            SessionColumns.keyColumn,
            SessionColumns.valueColumn,
            SessionColumns.expiryColumn);

    SessionTableSchema() {
      super(NAME, columns);
    }

    @Override
    public void create(final SQLiteDatabase db) {
      // The base create must run first, because the index statement below needs the table to
      // exist.
      super.create(db);
      db.execSQL(
          buildCreateIndexSql(NAME, "key_index", ImmutableList.of(SessionColumns.keyColumn)));
    }

    /**
     * SessionSqlStore uses these same Column objects for its content values and queries, so a name
     * or type changed here changes both the table definition and every query.
     */
    public static class SessionColumns {
      public static final Column keyColumn = new Column("key", "TEXT");
      public static final Column valueColumn = new Column("value", "BLOB");
      public static final Column expiryColumn = new Column("expiry", "INTEGER");
    }
  }
}
