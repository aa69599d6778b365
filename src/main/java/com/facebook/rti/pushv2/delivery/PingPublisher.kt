package com.facebook.rti.pushv2.delivery

import com.facebook.rti.pushv2.gateway.GatewayListener

/**
 * Publishes ping data and reports the outcome to a gateway listener.
 */
interface PingPublisher {

    /**
     * Publishes messageData as the raw data of the ping.
     */
    fun publish(messageData: ByteArray, listener: GatewayListener?)
}
