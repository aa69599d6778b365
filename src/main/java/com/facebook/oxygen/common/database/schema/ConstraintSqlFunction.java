/*
 * Adapts Constraint.toSql to a Guava Function, so Table can append each constraint clause after
 * its column definitions. A null constraint throws NullPointerException.
 */
package com.facebook.oxygen.common.database.schema;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;

class ConstraintSqlFunction implements Function<Constraints.Constraint, String> {
  @Override
  public String apply(Constraints.Constraint constraint) {
    return toConstraintSql(constraint);
  }

  public String toConstraintSql(Constraints.Constraint constraint) {
    return Preconditions.checkNotNull(constraint).toSql();
  }
}
