/*
 * Defines how an encoded payload is handed off, with an optional listener and tag.
 */
package com.facebook.rti.pushv2.token

import com.facebook.rti.pushv2.gateway.GatewayListener

interface PayloadSender {
    fun send(payload: ByteArray, listener: GatewayListener?, tag: String?)
}
