/*
 * Records a named telemetry point at each OkHttp network milestone of a call. These run from DNS
 * lookup through connection and TLS setup to request and response headers, plus connect and call
 * failures. StreamingCall creates one listener per call, so each call's points land in its own
 * TelemetryEvent. Only event names are recorded, and the address, protocol and handshake arguments
 * are ignored.
 */
package com.facebook.distribgw.experimental.kotlin.client.impl.transport

import com.facebook.distribgw.experimental.kotlin.client.impl.TelemetryEvent
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy

/**
 * Telemetry event listener for OkHttp calls.
 * Captures timing milestones for performance analysis.
 */
class TelemetryEventListener(
    private val telemetry: TelemetryEvent,
) : EventListener() {

    override fun dnsStart(call: Call, domainName: String) {
        telemetry.addPoint("dns_start")
    }

    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        telemetry.addPoint("dns_end")
    }

    /**
     * When OkHttp reuses a pooled connection, it skips the dns and connect events and reports only
     * connection_acquired.
     */
    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        telemetry.addPoint("connect_start")
    }

    override fun connectEnd(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?,
    ) {
        telemetry.addPoint("connect_end")
    }

    override fun secureConnectStart(call: Call) {
        telemetry.addPoint("secure_connect_start")
    }

    override fun secureConnectEnd(call: Call, handshake: Handshake?) {
        telemetry.addPoint("secure_connect_end")
    }

    override fun connectionAcquired(call: Call, connection: Connection) {
        telemetry.addPoint("connection_acquired")
    }

    override fun requestHeadersStart(call: Call) {
        telemetry.addPoint("request_headers_start")
    }

    override fun requestHeadersEnd(call: Call, request: Request) {
        telemetry.addPoint("request_headers_end")
    }

    override fun requestBodyStart(call: Call) {
        telemetry.addPoint("request_body_start")
    }

    /**
     * No response body or call end events are overridden, so response_headers_end is the last
     * point a successful stream records.
     */
    override fun responseHeadersStart(call: Call) {
        telemetry.addPoint("response_headers_start")
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        telemetry.addPoint("response_headers_end")
    }

    override fun connectFailed(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?,
        ioe: IOException,
    ) {
        telemetry.addPoint("connect_failed")
    }

    override fun callFailed(call: Call, ioe: IOException) {
        telemetry.addPoint("call_failed")
    }
}
