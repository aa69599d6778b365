/*
 * Lifecycle and connectivity events an app can report to the client.
 */
package com.facebook.distribgw.experimental.kotlin.client.impl

enum class AppStateEvent {
    FOREGROUNDED,
    BACKGROUNDED,
    SUSPENDED,
    CONNECTIVITY_LOST,
    CONNECTIVITY_RESTORED,
    NETWORK_INTERFACE_SWITCH
}
