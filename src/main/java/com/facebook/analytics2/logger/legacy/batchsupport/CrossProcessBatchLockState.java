/*
 * Cannot be instantiated. Its nested unchecked exception lets a store report a failed file
 * creation, keeping the cause, without declaring it.
 */
package com.facebook.analytics2.logger.legacy.batchsupport;

/** The state of a batch file's lock; holds the error for a batch file that could not be made. */
public final class CrossProcessBatchLockState {
  private CrossProcessBatchLockState() {}

  /** A new batch file could not be created. */
  public static class FailedFileCreationException extends RuntimeException {
    public FailedFileCreationException(String message, Throwable cause) {
      super(message, cause);
    }
  }
}
