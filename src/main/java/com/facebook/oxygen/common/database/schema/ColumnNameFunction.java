package com.facebook.oxygen.common.database.schema;

import com.google.common.base.e;
import com.google.common.base.n;

/**
 * Maps a column to its bare name, without its type, for key and index lists.
 */
class ColumnNameFunction implements e<Column, String> {
  @Override
  public String apply(Column column) {
    return toColumnName(column);
  }

  public String toColumnName(Column column) {
    return n.a(column).getName();
  }
}
