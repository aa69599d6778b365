package com.facebook.oxygen.common.debug.logcat

/** The log buffer LogcatDebugLogger records into, under the name it uses. */
typealias LogcatRecorder = com.facebook.oxygen.common.debug.log.LogBuffer
