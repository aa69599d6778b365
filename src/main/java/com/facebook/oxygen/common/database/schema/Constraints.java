/*
 * Models table constraints as objects that render their own SQL clause, plus a shared function
 * mapping a constraint to that clause. The primary key builds its clause from column names alone.
 */
package com.facebook.oxygen.common.database.schema;

import com.facebook.infer.annotation.Nullsafe;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

/** Typed representation of the available SQL Lite constraints available within a table. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public final class Constraints {
  public static final Function<Constraint, String> CONSTRAINT_SQL_FUNCTION =
      new ConstraintSqlFunction();

  public interface Constraint {
    String toSql();
  }

  public static class PrimaryKey implements Constraint {
    private final ImmutableList<Column> columns;

    public PrimaryKey(ImmutableList<Column> columns) {
      this.columns = columns;
    }

    @Override
    public String toSql() {
      StringBuilder builder = new StringBuilder();
      // A null or empty list is rejected only when the SQL is built, not at construction.
      if (columns == null || columns.isEmpty()) {
        throw new UnsupportedOperationException("Columns for primary key must be specified");
      } else {
        // Columns id and ts give "PRIMARY KEY (id, ts)". Column types are dropped.
        builder
            .append("PRIMARY KEY (")
            .append(Joiner.on(", ").join(Iterables.transform(columns, Column.NAME_FUNCTION)))
            .append(")");
      }
      return builder.toString();
    }
  }
}
