package com.facebook.qe.params;

/** Ids of the boolean experiment parameters the app reads, one per parameter. */
public final class QeParams {
  private QeParams() {}

  public static final short REPORT_QE_ENABLED = 1;
}
