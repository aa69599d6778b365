/*
 * Adapts Column.getDefinition to a Guava Function for transforming column lists. A null column
 * throws NullPointerException.
 */
package com.facebook.oxygen.common.database.schema;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;

class ColumnDefinitionFunction implements Function<Column, String> {
  @Override
  public String apply(Column column) {
    return toColumnDefinition(column);
  }

  public String toColumnDefinition(Column column) {
    return Preconditions.checkNotNull(column).getDefinition();
  }
}
