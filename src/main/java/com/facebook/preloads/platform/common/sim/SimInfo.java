/*
 * Immutable pair of SIM operator code and name, compared field by field so a stored SIM and a
 * freshly read one can be tested for equality.
 */
package com.facebook.preloads.platform.common.sim;

import com.facebook.infer.annotation.Nullsafe;
import com.google.common.base.Objects;

/** Operator and operator name of a SIM card. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class SimInfo {
  /** Operator code as reported by TelephonyManager#getSimOperator. */
  public final String operator;

  /** Operator name as reported by TelephonyManager#getSimOperatorName. */
  public final String operatorName;

  public SimInfo(String operator, String operatorName) {
    this.operator = operator;
    this.operatorName = operatorName;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass instead of using instanceof means an instance of a subclass never equals
    // a plain SimInfo.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    SimInfo simInfo = (SimInfo) o;

    // Objects.equal treats two nulls as equal, so null fields compare without throwing.
    return Objects.equal(operator, simInfo.operator)
        && Objects.equal(operatorName, simInfo.operatorName);
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares, with nulls allowed, so equal instances get
    // equal hashes.
    return Objects.hashCode(operator, operatorName);
  }

  @Override
  public String toString() {
    return "SimInfo{"
        + "operator='"
        + operator
        + '\''
        + ", operatorName='"
        + operatorName
        + '\''
        + '}';
  }
}
