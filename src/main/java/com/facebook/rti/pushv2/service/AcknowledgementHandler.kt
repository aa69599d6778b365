/*
 * Sends an acknowledgement payload, reporting the outcome to an optional listener.
 */
package com.facebook.rti.pushv2.service

import com.facebook.rti.pushv2.gateway.GatewayListener

interface AcknowledgementHandler {

    fun acknowledge(payload: ByteArray, callback: GatewayListener?)
}
