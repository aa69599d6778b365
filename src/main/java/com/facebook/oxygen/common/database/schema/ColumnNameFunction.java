/*
 * Adapts Column.getName to a Guava Function for joining column names. A null column throws
 * NullPointerException.
 */
package com.facebook.oxygen.common.database.schema;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;

class ColumnNameFunction implements Function<Column, String> {
  @Override
  public String apply(Column column) {
    return toColumnName(column);
  }

  public String toColumnName(Column column) {
    return Preconditions.checkNotNull(column).getName();
  }
}
