/*
 * A checked exception for failed app manager provider reads, so callers must handle an unreachable
 * or empty provider; the two-argument form keeps the underlying cause.
 */
package com.facebook.oxygen.preloads.sdk.firstparty.settings;

/** The app manager's settings provider could not be reached or gave no answer. */
public class AppmanagerRemoteException extends Exception {
  public AppmanagerRemoteException(String message) {
    super(message);
  }

  public AppmanagerRemoteException(String message, Throwable cause) {
    super(message, cause);
  }
}
