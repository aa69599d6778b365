/*
 * Enumerates five prestart statuses; the code shown attaches no behaviour to them.
 */
package com.facebook.rti.pushv2.common

enum class FbnsPrestartStatus {
  START_ALLOWED,

  REGISTERED_APP_NOT_FOUND,

  RESTRICTED_MODE_ENABLED,

  KILLSWITCH_ENABLED,

  LOW_MEMORY_DEVICE_RESTARTS,
}
