/*
 * Models one experiment parameter whose equality, ordering and hash depend only on its key, so two
 * params with the same key match whatever their values. getValue converts the stored int through
 * ParamValues according to a numeric type code, and throws for any code outside 100 to 105.
 */
package com.facebook.qe.model;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.qe.value.ParamValues;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class ExperimentParam implements Comparable {
  private String key;
  private String stringValue;
  private int type;
  private int intValue;

  public ExperimentParam() {}

  @Override
  public int compareTo(Object other) {
    // Passing any object that is not an ExperimentParam throws ClassCastException here.
    return compareToKey((ExperimentParam)other);
  }

  public int compareToKey(ExperimentParam other) {
    // A null key on either side throws NullPointerException, here as well as in equals and
    // hashCode.
    return key.compareTo(other.key);
  }

  @Override
  public boolean equals(Object other) {
    return other != null && other instanceof ExperimentParam &&
        ((ExperimentParam)other).key.equals(key);
  }

  @Override
  public int hashCode() {
    return key.hashCode();
  }

  public String getStringValue() {
    return stringValue;
  }

  public int getType() {
    return type;
  }

  public int getValue() {
    // The narrowing casts keep only the low bits, so type 101 with intValue 70000 passes the short
    // 4464 to ParamValues.
    switch (type) {
      case 100:
        return ParamValues.of((char) intValue);
      case 101:
        return ParamValues.of((short) intValue);
      case 102:
        return ParamValues.of(intValue);
      case 103:
        return ParamValues.from((long) intValue);
      case 104:
        return ParamValues.from((float) intValue);
      case 105:
        return ParamValues.from((double) intValue);
    }
    throw new IllegalStateException("Unrecognized type " + type);
  }
}
