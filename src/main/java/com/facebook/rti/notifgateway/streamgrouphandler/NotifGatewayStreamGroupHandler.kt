package com.facebook.rti.notifgateway.streamgrouphandler

import com.facebook.keep.annotations.DoNotStrip

/** Handles events that occur at the stream-group level.  */
@DoNotStrip
interface NotifGatewayStreamGroupHandler {
  /**
   * Called with key material from the server that the client has to sign.
   *
   * @param utf8RegSync The serialized registration sync payload from the server.
   */
  fun onSignKeyMaterial(utf8RegSync: ByteArray): ByteArray

  /**
   * Called when a stream-group level error occurs.
   *
   * @param httpErrorCode The HTTP status code associated with the error.
   * @param errorMessage The message describing the error.
   */
  fun onStreamGroupError(httpErrorCode: Int, errorMessage: String)

  /**
   * Called when the stream-group must be drained, indicating that no new streams should be opened
   * on this stream-group.
   *
   * @param reason A code indicating the reason for the drain.
   */
  fun onStreamGroupMustDrain(reason: Int)

  /** Called when the entire transport is closed and the client can assume no streams can open.  */
  fun onTransportClosed()
}
