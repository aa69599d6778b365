/*
 * Builds WHERE clauses as a tree: leaves compare one column to one value, and compound nodes join
 * their children with a conjunction inside parentheses. toSql writes a ? for each value, while
 * getArgs collects the values in the same left-to-right order. Text and arguments must therefore
 * come from the same tree, with no add call in between.
 */
package com.facebook.oxygen.common.database.schema;

import com.facebook.infer.annotation.Nullsafe;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Criteria for building up database selections.
 *
 * <p>Each criterion renders its value as a "?" placeholder and exposes the values separately, so
 * they can be bound as selection arguments.
 *
 * <p>This class is NOT thread safe, and consumers must take care to synchronize externally if need
 * be.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class Criteria {

  public static CompoundCriterion and() {
    return new AndCriteria();
  }

  public static Criterion equalTo(String column, String arg) {
    return new EqualsCriterion(column, arg);
  }

  public static Criterion lessThan(String column, String arg) {
    return new LessThanCriterion(column, arg);
  }

  public abstract static class Criterion {
    public abstract String toSql();

    public abstract String[] getArgs();

    abstract Iterable<String> getColumns();
  }

  public static class CompoundCriterion extends Criterion {

    private final List<Criterion> criteria = Lists.newArrayList();
    private final String conjunction;

    public CompoundCriterion(String conjunction) {
      this.conjunction = conjunction;
    }

    public void add(Criterion criterion) {
      criteria.add(criterion);
    }

    @Override
    public String toSql() {
      // With no children the clause is the empty string rather than "()", and getArgs returns an
      // empty array.
      if (criteria.isEmpty()) {
        return "";
      }

      boolean isFirst = true;
      StringBuilder builder = new StringBuilder();
      builder.append("(");
      for (Criterion criterion : criteria) {
        // The conjunction goes only between children, so a equal to 1 and b less than 5 give "(a=?
        // AND b<?)" with args {"1", "5"}.
        if (!isFirst) {
          builder.append(" ");
          builder.append(conjunction);
          builder.append(" ");
        }
        builder.append(criterion.toSql());
        isFirst = false;
      }
      builder.append(")");
      return builder.toString();
    }

    @Override
    public String[] getArgs() {
      // Flattens the values of all children, nested compounds included, in the order their
      // placeholders appear.
      return Iterables.toArray(getColumns(), String.class);
    }

    @Override
    Iterable<String> getColumns() {
      final CompoundCriterion criteria = this;
      // Each child contributes its own values, and concat walks them lazily in list order.
      return Iterables.concat(Iterables.transform(this.criteria, new CriterionColumnsFunction(criteria)));
    }
  }

  private static class BinaryCriterion extends Criterion {

    private final String column;
    private final String value;
    private final String operator;

    /**
     * A leaf yields its single value, which an enclosing compound gathers for getArgs.
     */
    @Override
    Iterable<String> getColumns() {
      return getValueSet();
    }

    public BinaryCriterion(String column, String value, String operator) {
      this.column = column;
      this.value = value;
      this.operator = operator;
    }

    @Override
    public String toSql() {
      // Column and operator are joined with no spaces or quoting. The value never enters the SQL
      // text, only the bound arguments.
      return column + operator + "?";
    }

    @Override
    public String[] getArgs() {
      return new String[] {value};
    }

    Collection<String> getValueSet() {
      return Collections.singleton(value);
    }
  }

  private static class AndCriteria extends CompoundCriterion {
    public AndCriteria() {
      super("AND");
    }
  }

  private static class EqualsCriterion extends BinaryCriterion {

    public EqualsCriterion(String column, String value) {
      super(column, value, "=");
    }
  }

  private static class LessThanCriterion extends BinaryCriterion {

    public LessThanCriterion(String column, String value) {
      super(column, value, "<");
    }
  }
}
