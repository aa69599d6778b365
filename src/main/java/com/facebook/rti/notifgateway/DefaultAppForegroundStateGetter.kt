package com.facebook.rti.notifgateway

/** Always reports as not foregrounded. */
class DefaultAppForegroundStateGetter : NotifGatewayAppStateGetter.AppForegroundStateGetter {
    /**
     * Returns false whatever the real app state is.
     */
    override val isForegrounded: Boolean get() = false
}
