/*
 * Alarm purposes; each name becomes a segment of its alarm's broadcast action.
 */
package com.facebook.rti.common.alarm

enum class FbnsScheduledAlarmUseCase {
  FBNS_SCHEDULED_REDELIVERY,

  FBNS_SCHEDULED_TOKEN_REGISTRATION_RETRY,

  FBNS_SCHEDULED_PING_PUBLISH,

  FBNS_SCHEDULED_BROADCAST_TIMEOUT,
}
