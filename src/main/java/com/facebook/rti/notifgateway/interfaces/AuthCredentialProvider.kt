package com.facebook.rti.notifgateway.interfaces

import com.facebook.keep.annotations.DoNotStrip

/** The identity metadata for the gateway connection  */
@DoNotStrip
interface AuthCredentialProvider {
  /** gets the auth token for presenting credentials for the connection.  */
  val authToken: String?

  /** identifier for the type of auth token returned from the provider  */
  val authType: Int
}
