package com.facebook.distribgw.experimental.kotlin.client.impl

/**
 * Source of app state events; listeners can be added and removed.
 */
interface AppStateObserver {
    /**
     * Keep this reference; removeListener takes a listener of the same type.
     */
    fun addListener(listener: (AppStateEvent) -> Unit)
    fun removeListener(listener: (AppStateEvent) -> Unit)
}
