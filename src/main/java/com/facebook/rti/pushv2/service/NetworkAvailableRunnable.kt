package com.facebook.rti.pushv2.service

/**
 * Tells the app-state syncer, if one exists, that the network is up.
 */
internal object NetworkAvailableRunnable : Runnable {

    override fun run() {
        FbnsServiceDelegateV2.getAppStateSyncer()?.notifyNetworkStateChange(true)
    }
}
