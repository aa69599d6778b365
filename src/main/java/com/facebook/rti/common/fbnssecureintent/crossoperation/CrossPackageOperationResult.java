/*
 * Outcomes of reaching another package, with two classifications. BROADCAST_FAILED and
 * PROCESSOR_FAILED are neither succeeded nor permanent, so they are the values left open to retry.
 */
package com.facebook.rti.common.fbnssecureintent.crossoperation;

/** How an operation towards another package ended. */
public enum CrossPackageOperationResult {
  PACKAGE_TRUSTED,
  PACKAGE_INVALID,
  PACKAGE_NOT_TRUSTED,
  BROADCAST_SENT,
  BROADCAST_FAILED,
  PROCESSOR_FAILED,
  NOTIF_ACKED,
  NOTIF_DUPED,
  DATA_INVALID,
  DATA_EXPIRED;

  /** The operation reached the other package (or was acknowledged by it). */
  public boolean isSucceeded() {
    // A new constant counts as neither success nor permanent failure until it is added to these
    // checks.
    return this == PACKAGE_TRUSTED || this == BROADCAST_SENT || this == NOTIF_ACKED;
  }

  /** Retrying cannot help: the package or the data itself is refused. */
  public boolean isPermanentFailure() {
    return this == PACKAGE_INVALID
        || this == PACKAGE_NOT_TRUSTED
        || this == NOTIF_DUPED
        || this == DATA_INVALID
        || this == DATA_EXPIRED;
  }
}
