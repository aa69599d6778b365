/*
 * Gatekeeper store that reports every gatekeeper name as disabled.
 */
package com.facebook.rti.pushv2.service

import com.facebook.rti.common.gatekeeper.GatekeeperStore

internal object FalseGatekeeper : GatekeeperStore {

    override fun getGatekeeper(name: String): Boolean {
        return false
    }
}
