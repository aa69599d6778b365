/*
 * Models a load as one of three nested result types that callers tell apart by class.
 */
package com.facebook.secure.backup.contracts;

/** The outcome of loading a feature's data from backup: the data, nothing stored, or an error. */
public abstract class BackupLoadResult {
  /**
   * Private, so only the nested classes can extend it and no fourth outcome can appear.
   */
  private BackupLoadResult() {}

  public static final class BackupLoadSuccess extends BackupLoadResult {
    private final byte[] data;

    /**
     * The array is stored and later returned as given, without a copy.
     */
    public BackupLoadSuccess(byte[] data) {
      this.data = data;
    }

    public byte[] getData() {
      return data;
    }
  }

  public static final class BackupLoadEmpty extends BackupLoadResult {}

  public static final class BackupLoadFailure extends BackupLoadResult {
    private final Throwable error;

    public BackupLoadFailure(Throwable error) {
      this.error = error;
    }

    public Throwable getError() {
      return error;
    }
  }
}
