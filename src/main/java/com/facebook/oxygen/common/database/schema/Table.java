package com.facebook.oxygen.common.database.schema;

import android.database.sqlite.SQLiteDatabase;

import com.facebook.infer.annotation.Nullsafe;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.List;

/**
 * Abstract table implementation for allowing us to easily change schemas / create new databases.
 *
 * <p>Builds the SQL to create, drop and index a table from its typed {@link Column} and {@link
 * Constraints.Constraint} definitions.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class Table {
  private final String name;
  private final ImmutableList<Column> columns;
  private final ImmutableList<Constraints.Constraint> constraints;

  public Table(
      String name,
      ImmutableList<Column> columns,
      ImmutableList<Constraints.Constraint> constraints) {
    this.name = name;
    this.columns = columns;
    this.constraints = constraints;
  }

  public Table(String name, ImmutableList<Column> columns) {
    this(name, columns, null);
  }

  /** Creates the schema for this table */
  public void create(SQLiteDatabase writeDatabase) {
    // Plain CREATE TABLE without IF NOT EXISTS, so SQLite raises an error if the table already
    // exists.
    writeDatabase.execSQL(buildCreateTableSql(name, columns, constraints));
  }

  /**
   * Upgrades the table by dropping it and creating it again.
   *
   * @param writeDatabase where the writes are applied
   * @param oldVersion old version to migrate from
   * @param newVersion version to migrate to
   */
  public void upgrade(SQLiteDatabase writeDatabase, int oldVersion, int newVersion) {
    // oldVersion and newVersion are not consulted: every upgrade drops the table and its rows,
    // then recreates it. The drop must come first, or create would hit the existing table.
    writeDatabase.execSQL(buildDropTableSql(name));
    create(writeDatabase);
  }

  /**
   * Hook for subclasses. The base implementation does nothing.
   */
  public void onOpen(SQLiteDatabase readDatabase) {
    // Default: do nothing.
  }

  public void onClose(SQLiteDatabase database) {
    // Default: do nothing
  }

  public static String buildCreateTableSql(
      String name,
      ImmutableList<Column> columns,
      ImmutableList<Constraints.Constraint> constraints) {
    return buildTableSql(name, columns, constraints, "CREATE TABLE");
  }

  public static String buildTableSql(
      String name,
      ImmutableList<Column> columns,
      ImmutableList<Constraints.Constraint> constraints,
      String queryVerb) {
    StringBuilder builder = new StringBuilder();
    builder.append(queryVerb);
    builder.append(" ").append(name).append(" (");
    builder.append(Joiner.on(", ").join(Iterables.transform(columns, Column.DEFINITION_FUNCTION)));
    // Constraints follow the column definitions, after ", ", only when present. A null list, as
    // passed by the two-argument constructor, adds nothing.
    if (constraints != null && !constraints.isEmpty()) {
      builder.append(", ");
      builder.append(Joiner.on(", ").join(Iterables.transform(constraints, Constraints.CONSTRAINT_SQL_FUNCTION)));
    }
    builder.append(")");
    return builder.toString();
  }

  public static String buildDropTableSql(String tableName) {
    // IF EXISTS keeps the drop from failing on a table that was never created.
    return "DROP TABLE IF EXISTS " + tableName;
  }

  public static String buildCreateIndexSql(
      String tableName, String indexName, ImmutableList<Column> columns) {
    // The index is always unique. IF NOT EXISTS makes re-running this on an existing index a
    // no-op.
    return buildIndexSql(tableName, indexName, joinColumns(columns), true);
  }

  private static String buildIndexSql(
      String tableName, String indexName, String columnsJoined, boolean isUnique) {
    StringBuilder sb = new StringBuilder();
    sb.append("CREATE ");
    if (isUnique) {
      sb.append("UNIQUE ");
    }
    sb.append("INDEX IF NOT EXISTS ")
        .append(indexName)
        .append(" ON ")
        .append(tableName)
        .append(" (")
        .append(columnsJoined)
        .append(")");
    return sb.toString();
  }

  static String joinColumns(List<Column> cols) {
    return Joiner.on(", ").join(Iterables.transform(cols, Column.NAME_FUNCTION));
  }
}
