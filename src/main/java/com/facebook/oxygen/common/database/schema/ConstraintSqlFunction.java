package com.facebook.oxygen.common.database.schema;

import com.google.common.base.e;
import com.google.common.base.n;

/**
 * Renders one constraint through its own toSql, so PrimaryKey's empty-column check runs here.
 */
class ConstraintSqlFunction implements e<Constraints.Constraint, String> {
  @Override
  public String apply(Constraints.Constraint constraint) {
    return toConstraintSql(constraint);
  }

  public String toConstraintSql(Constraints.Constraint constraint) {
    return n.a(constraint).toSql();
  }
}
