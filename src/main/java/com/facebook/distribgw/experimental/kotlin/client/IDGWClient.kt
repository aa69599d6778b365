package com.facebook.distribgw.experimental.kotlin.client

import com.facebook.platform.annotations.Experimental

/**
 * Core DGW client interface for creating stream groups.
 */
@Experimental
interface IDGWClient {
  /**
   * Create a stream group.
   *
   * @param endpoint The DGW endpoint URL to connect to
   * @param authCredentials Authentication credentials
   * @param customHeaders Custom headers to include in the connection
   * @param listener Listener for stream group events
   * @param requestOptions Optional request options with per-request overrides and metadata
   * @return The created stream group
   */
  fun createStreamGroup(
      endpoint: String,
      authCredentials: AuthCredentials,
      customHeaders: Map<String, String>,
      listener: StreamGroupListener,
      requestOptions: RequestOptions? = null,
      executor: java.util.concurrent.Executor,
  ): IStreamGroup

  /**
   * Shutdown the client and all its stream groups.
   */
  fun close()

  /**
   * Check if the client is connected to a distributed gateway.
   */
  fun isConnected(): Boolean

  /**
   * Only the new host is passed in, so the implementation decides which streams count as pending
   * and how they are aborted.
   */
  fun abortAllPendingStreamsOnDomainSwitch(newHost: String)
}
