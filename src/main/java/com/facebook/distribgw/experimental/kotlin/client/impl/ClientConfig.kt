package com.facebook.distribgw.experimental.kotlin.client.impl

/**
 * Client configuration holding all tunable parameters.
 */
class ClientConfig(
    val connectTimeoutMs: Long = 10_000L,
    val requestTimeoutMs: Long = 10_000L,
    val ackTimeoutMs: Long = 10_000L,
    val pingIntervalMs: Long = 10_000L,
    val pingTimeoutMs: Long = 10_000L,
    var domain: String = "gateway.example",
    val regionHint: String = "",
    val appId: String = "",
    val appVersion: String = "",
    val osVersion: String = "",
    val deviceId: String = "",
    val familyDeviceId: String = "",
    val userAgent: String = "",
    val sessionTtlSeconds: Long = 30 * 60L,
    val debugMode: Boolean = false,
)
