/*
 * Describes one table column by its name and SQL type and keys every operation on the name. It
 * builds the column's part of a CREATE TABLE statement, builds placeholder criteria on it, and
 * finds its index in a Cursor before reading a value. Two columns are equal only when both name
 * and type match.
 */
package com.facebook.oxygen.common.database.schema;

import android.database.Cursor;

import com.facebook.infer.annotation.Nullsafe;
import com.google.common.base.Function;
import com.google.common.base.Objects;

/**
 * Abstraction for handling a single column within a table.
 *
 * <p>A column knows its name and type, how to write its SQL definition, how to build criteria on
 * itself and how to read its value from a {@link Cursor}.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class Column {

  /**
   * Refers by name to SQLite's implicit rowid column, typed INTEGER.
   */
  public static final Column ROW_ID = new Column("rowid", "INTEGER");

  /**
   * Shared mappers used when joining column lists into SQL text.
   */
  public static final Function<Column, String> DEFINITION_FUNCTION = new ColumnDefinitionFunction();
  public static final Function<Column, String> NAME_FUNCTION = new ColumnNameFunction();
  private final String name;
  private final String type;

  public Column(String name, String type) {
    this.name = name;
    this.type = type;
  }

  @Override
  public String toString() {
    return name;
  }

  public String getName() {
    return name;
  }

  /**
   * Name and type joined by one space, so a column id of type TEXT gives "id TEXT".
   */
  public String getDefinition() {
    return name + " " + type;
  }

  public Criteria.Criterion equalTo(String arg) {
    return Criteria.equalTo(name, arg);
  }

  public Criteria.Criterion lessThan(String arg) {
    return Criteria.lessThan(name, arg);
  }

  /**
   * The index is looked up by name on every read, so projection order does not matter. A column
   * missing from the cursor throws instead of yielding -1.
   */
  public int getColumnIndex(Cursor cursor) {
    return cursor.getColumnIndexOrThrow(name);
  }

  public String readString(Cursor cursor) {
    return cursor.getString(getColumnIndex(cursor));
  }

  public long readLong(Cursor cursor) {
    return cursor.getLong(getColumnIndex(cursor));
  }

  public int readInt(Cursor cursor) {
    return cursor.getInt(getColumnIndex(cursor));
  }

  public byte[] readBlob(Cursor cursor) {
    return cursor.getBlob(getColumnIndex(cursor));
  }

  public boolean isNullValue(Cursor cursor) {
    return cursor.isNull(getColumnIndex(cursor));
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;

    if (obj == null || getClass() != obj.getClass()) return false;

    Column column = (Column) obj;

    return Objects.equal(this.name, column.name) && Objects.equal(this.type, column.type);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(name, type);
  }
}
