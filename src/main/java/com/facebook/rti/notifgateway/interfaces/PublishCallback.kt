package com.facebook.rti.notifgateway.interfaces

/** A callback to get notified when publish happens  */
interface PublishCallback {
  /** called when server has successfully acknowledged receipt of published message.  */
  fun onMessageAcked()

  /**
   * called when there is failure sending published message.
   *
   * @param failureMessage the failure message that indicates why sending is failed.
   */
  fun onSendFailure(failureMessage: String)
}
