/*
 * Checks the SQL text the schema helpers build: a CREATE TABLE lists its columns in the given
 * order and then the primary-key constraint, an AND criterion renders a placeholder per condition
 * and returns its bind arguments in the order they were added, and a primary key with no columns
 * throws when it is built or rendered.
 */
package com.facebook.oxygen.common.database.schema;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.common.collect.ImmutableList;

import org.junit.Test;

public class SchemaSqlTest {
  private final Column key = new Column("key", "TEXT");
  private final Column expiry = new Column("expiry", "INTEGER");

  @Test
  public void createTableListsColumnsThenPrimaryKey() {
    assertEquals(
        "CREATE TABLE kv (key TEXT, expiry INTEGER, PRIMARY KEY (key, expiry))",
        Table.buildCreateTableSql(
            "kv",
            ImmutableList.of(key, expiry),
            ImmutableList.<Constraints.Constraint>of(
                new Constraints.PrimaryKey(ImmutableList.of(key, expiry)))));
  }

  @Test
  public void compoundCriteriaBindArgumentsInOrder() {
    Criteria.CompoundCriterion where = Criteria.and();
    where.add(key.equalTo("a"));
    where.add(expiry.lessThan("42"));
    // Each condition renders as a ? placeholder inside parentheses joined by AND, so getArgs must
    // return "a" then "42" for them to bind to key and expiry respectively.
    assertEquals("(key=? AND expiry<?)", where.toSql());
    assertArrayEquals(new String[] {"a", "42"}, where.getArgs());
  }

  @Test(expected = UnsupportedOperationException.class)
  public void primaryKeyWithoutColumnsFails() {
    // An empty column list makes this one statement throw UnsupportedOperationException, which is
    // what the test expects.
    new Constraints.PrimaryKey(ImmutableList.<Column>of()).toSql();
  }
}
