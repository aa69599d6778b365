package com.facebook.streaming

import com.facebook.crudolib.net.ResponseInfo
import com.facebook.net.interceptor.BufferingInterceptor
import java.io.InputStream

/**
 * A listener that is called when getting a server response and on its success or failure.
 */
interface StreamListener {
    /**
     * Called when a streaming-enabled flow starts.
     */
    fun onStream(stream: InputStream, data: BufferingInterceptor)
    /**
     * Called when server responded
     */
    fun onFinished()
    /**
     * Called when server responded with warnings or errors.
     */
    fun onWarning(warning: ResponseInfo)
    /**
     * Called when the HTTP call itself failed
     */
    fun onFailure(failure: ResponseInfo)
    /**
     * Passes the user ID to the listener; does nothing by default.
     */
    fun setUserId(userId: String) {}
}
