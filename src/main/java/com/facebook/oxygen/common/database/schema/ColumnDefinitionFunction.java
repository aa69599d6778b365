package com.facebook.oxygen.common.database.schema;

import com.google.common.base.e;
import com.google.common.base.n;

/**
 * Maps a column to its definition, such as "id INTEGER", for CREATE TABLE lists.
 */
class ColumnDefinitionFunction implements e<Column, String> {
  @Override
  public String apply(Column column) {
    return toColumnDefinition(column);
  }

  public String toColumnDefinition(Column column) {
    return n.a(column).getDefinition();
  }
}
