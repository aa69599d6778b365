/*
 * Stores a new domain in configManager and logs the switch, returning early when the domain is
 * unchanged.
 */
package com.facebook.distribgw.experimental.kotlin.client.impl

internal fun DGWClient.abortAllPendingStreamsOnDomainSwitch(newDomain: String) {
    if (newDomain == configManager.domain) return
    configManager.domain = newDomain
    log("Domain switched to $newDomain")
}
