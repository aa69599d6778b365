/*
 * Models a save outcome; the only type defined is a failure that carries its error.
 */
package com.facebook.secure.backup.contracts;

/** The outcome of saving a feature's data to backup; a failure carries its error. */
public abstract class BackupSaveResult {
  /**
   * Private, so BackupSaveFailure is the only possible subclass.
   */
  private BackupSaveResult() {}

  public static final class BackupSaveFailure extends BackupSaveResult {
    private final Throwable error;

    public BackupSaveFailure(Throwable error) {
      this.error = error;
    }

    public Throwable getError() {
      return error;
    }
  }
}
