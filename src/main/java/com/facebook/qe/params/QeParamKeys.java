package com.facebook.qe.params;

/** Ids of the string experiment parameters the app reads, one per parameter. */
public final class QeParamKeys {
  private QeParamKeys() {}

  public static final char CLIENT_NAME = 1;
  public static final char FIRST_PARTY_INTENTS = 2;
}
