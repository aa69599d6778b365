/*
 * Maps a child criterion to the values it binds. A compound criterion uses it to flatten nested
 * children into one sequence of selection arguments.
 */
package com.facebook.oxygen.common.database.schema;

import com.google.common.base.Function;

class CriterionColumnsFunction implements Function<Criteria.Criterion, Iterable<String>> {
  final Criteria.CompoundCriterion criteria;

  CriterionColumnsFunction(Criteria.CompoundCriterion criteria) {
    this.criteria = criteria;
  }

  @Override
  public Iterable<String> apply(Criteria.Criterion criterion) {
    return toColumns(criterion);
  }

  public Iterable<String> toColumns(Criteria.Criterion criterion) {
    return criterion.getColumns();
  }
}
