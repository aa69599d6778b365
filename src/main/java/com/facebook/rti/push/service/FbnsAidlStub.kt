/*
 * Implements the push service's binder. register and unregister both go through dispatch, which
 * counts the call with the caller's package name, answers the gatekeeper query itself and
 * otherwise asks the primary handler, then the fallback. register always returns an Interceptor,
 * wrapping an empty Bundle when nothing answered, and unregister drops the answer. Instances come
 * only from Builder.
 */
package com.facebook.rti.push.service

import android.content.Context
import android.os.Binder
import android.os.Bundle
import com.facebook.push.fbns.ipc.BufferingInterceptor
import com.facebook.push.fbns.ipc.FbnsAidlService
import com.facebook.push.fbns.ipc.Interceptor
import com.facebook.rti.common.gatekeeper.GatekeeperStore
import com.facebook.rti.push.service.stats.CounterLogger

/**
 * The push service's binder. Each request goes to the primary handler, then to the fallback
 * handler; the first that takes the operation answers. OP_GET_GATEKEEPER answers the value of the
 * gatekeeper named by "name". An operation no one takes is answered with an empty bundle.
 */
class FbnsAidlStub
private constructor(
    private val context: Context,
    private val primaryHandler: RequestHandler,
    private val fallbackHandler: RequestHandler,
    private val counterLogger: CounterLogger,
    private val gatekeepers: GatekeeperStore,
) : FbnsAidlService.Stub() {

  /** Handles the operations it knows; answers null for any other. */
  interface RequestHandler {
    fun handle(operation: Int, data: Bundle): Bundle?
  }

  // A null request and an unhandled operation both end up as an empty Bundle here, never null.
  override fun register(request: BufferingInterceptor?): Interceptor =
      Interceptor(dispatch("register", request) ?: Bundle())

  override fun unregister(request: BufferingInterceptor?) {
    dispatch("unregister", request)
  }

  private fun dispatch(call: String, request: BufferingInterceptor?): Bundle? {
    if (request == null) return null
    // Counted per call and operation, with the calling package.
    val caller = context.packageManager.getNameForUid(Binder.getCallingUid())
    counterLogger.logServices("aidl_$call", request.operation.toString(), caller.toString())
    val data = request.data ?: Bundle()
    // Answered before either handler is asked, so no handler can take OP_GET_GATEKEEPER. The
    // answer holds the single key "value".
    if (request.operation == OP_GET_GATEKEEPER) {
      val answer = Bundle()
      answer.putBoolean("value", gatekeepers.getGatekeeper(data.getString("name", "")))
      return answer
    }
    // The fallback is asked only when the primary returns null; a non-null but empty Bundle from
    // the primary still ends the search.
    return primaryHandler.handle(request.operation, data)
        ?: fallbackHandler.handle(request.operation, data)
  }

  class Builder {
    private var context: Context? = null
    private var primaryHandler: RequestHandler? = null
    private var fallbackHandler: RequestHandler? = null
    private var counterLogger: CounterLogger? = null
    private var gatekeepers: GatekeeperStore? = null

    fun setContext(context: Context) = apply { this.context = context }

    fun setPrimaryHandler(handler: RequestHandler) = apply { primaryHandler = handler }

    fun setFallbackHandler(handler: RequestHandler) = apply { fallbackHandler = handler }

    fun setCounterLogger(logger: CounterLogger) = apply { counterLogger = logger }

    fun setGatekeepers(gatekeepers: GatekeeperStore) = apply { this.gatekeepers = gatekeepers }

    /**
     * Each !! throws NullPointerException if its setter was never called, so an incomplete builder
     * fails here and not on first use.
     */
    fun build(): FbnsAidlStub =
        FbnsAidlStub(context!!, primaryHandler!!, fallbackHandler!!, counterLogger!!, gatekeepers!!)
  }

  companion object {
    const val OP_GET_REGISTERED_PACKAGES = 1
    const val OP_GET_PREFERENCES = 2
    const val OP_SET_PREFERENCES = 3
    const val OP_GET_GATEKEEPER = 4
  }
}
