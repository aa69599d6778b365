/*
 * Three fixed constants. UNKNOWN comes first, so its ordinal is 0.
 */
package com.facebook.oxygen.appmanager.factorysettings;

/** The region an operator partner serves. */
public enum OperatorRegion {
  UNKNOWN,
  EMEA,
  NA
}
