/*
 * Receives the exception when the monitor fails to register its network callback.
 */
package com.facebook.distribgw.client.networkmonitor

fun interface ErrorListener {
    fun onError(e: Exception)
}
