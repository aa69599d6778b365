/*
 * These ids take 7 and 8, after the string ids 1 to 6 in QeParams, so no two string params share
 * an id.
 */
package com.facebook.qe.params;

/**
 * Ids of the string experiment parameters the app reads, one per parameter. They share one id
 * space with the string ids of QeParams, as both are read with getString.
 */
public final class QeParamKeys {
  private QeParamKeys() {}

  public static final char CLIENT_NAME = 7;
  public static final char FIRST_PARTY_INTENTS = 8;
}
