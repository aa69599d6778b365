/*
 * Callbacks through which a logger reports session starts and ends, logged events, user logout,
 * upload requests and the current log file, of type F, to an uploader.
 */
package com.facebook.analytics2.logger.legacy.uploader;

import com.facebook.infer.annotation.Nullsafe;

/** Receives session, event and upload notifications from the logger. */
@Nullsafe(Nullsafe.Mode.RUNTIME)
public interface UploadListener<F> {

  void onSessionStarted();

  void onEventLogged(com.facebook.analytics2.fabric.handler.EventRecord event);

  void onUserLogout(String forUser);

  /**
   * The manager in this package reads events[from] and scans indices from up to end, exclusive, so
   * from must be a valid index.
   */
  void onEventsLogged(com.facebook.analytics2.fabric.handler.EventRecord[] events, int from, int end);

  void onSessionEnded();

  void onUploadRequested();

  void setCurrentLogFile(F associatedFile);
}
