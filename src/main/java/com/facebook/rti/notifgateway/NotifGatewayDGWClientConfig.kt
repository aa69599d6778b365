/*
 * Mutable holder of settings, each with a default. The native client reads the domain, ping period
 * and timeout, family device id and user agent from it once, at construction.
 */
package com.facebook.rti.notifgateway

/**
 * Settings of the gateway client: the stream group's ping period and timeout (seconds), the
 * gateway domain and the ids sent with each stream group, the auth kind, and the retry and
 * monitoring switches. Subclasses of the push delegate fill it with apply { }.
 */
class NotifGatewayDGWClientConfig {
  var streamGroupPingPeriodS: Int = 60
  var streamGroupPingTimeoutS: Int = 10
  /**
   * 30 minutes is 1,800,000 ms. Below it, pingIntervalMS is 15 minutes and the retry backoff cap
   * is 2 minutes.
   */
  var streamIdleTimeoutMS: Long = 30 * 60 * 1000L
  var pingIntervalMS: Long = 15 * 60 * 1000L
  var maxConnectionRetryBackoffDelayMS: Long = 2 * 60 * 1000L
  var primaryDomain: String = "gateway.example"
  var deviceId: String = ""
  var familyDeviceId: String = ""
  var userAgent: String = ""
  var useJwtAuth: Boolean = false
  var enableLoadShedding: Boolean = false
  var useTigon: Boolean = false
  var enableNetworkMonitor: Boolean = false
  var reconnectStreamOnPublishFailure: Boolean = false
}
