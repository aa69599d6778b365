package com.facebook.preloads.platform.support.mobileconfig

/**
 * The remote-config values (bound to OXP_MC) under the name the Kotlin callers use; the flag
 * readers in app.flags take any TypedValueSource, which MobileConfigValues is.
 */
typealias OxpMC = com.facebook.config.TypedValueSource<*>
