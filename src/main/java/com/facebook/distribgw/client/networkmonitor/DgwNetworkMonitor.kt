package com.facebook.distribgw.client.networkmonitor

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.facebook.debug.logging.DebugLog
import com.facebook.realtime.common.appstate.syncerinterface.IAppStateSyncer
import java.util.concurrent.ScheduledExecutorService

/**
 * Network Monitor for DGW, this class registers a network callback to be notified when a network
 * changes, it then notifies the AppStateSyncer with the new state of the network.
 *
 * Only the application context is kept, never the context that was passed in.
 */
@SuppressLint("MissingPermission")
class DgwNetworkMonitor(
    context: Context,
    internal val executor: ScheduledExecutorService,
    internal val appStateSyncer: IAppStateSyncer,
    private val errorListener: ErrorListener? = null,
) {
    private val appContext: Context = context.applicationContext

    /**
     * Registration failures never escape start(): each is logged and handed to errorListener, and
     * the monitor then reports nothing. A second call registers a second callback.
     */
    fun start() {
        try {
            registerCallback()
        } catch (e: SecurityException) {
            DebugLog.e(
                TAG,
                "Error listening for network updates. Updates will not be reported",
                e,
            )
            errorListener?.onError(e)
        } catch (e: IllegalArgumentException) {
            DebugLog.e(
                TAG,
                "Illegal arguments. Updates will not be reported",
                e,
            )
            errorListener?.onError(e)
        } catch (e: RuntimeException) {
            DebugLog.e(
                TAG,
                "Too many listeners. Updates will not be reported",
                e,
            )
            errorListener?.onError(e)
        }
    }

    /**
     * Register the network callback to be notified by the OS when the default network changes.
     * Nothing is registered if the connectivity service is not found.
     */
    private fun registerCallback() {
        val cs = appContext.getSystemService(ConnectivityManager::class.java)
        cs?.registerDefaultNetworkCallback(
            DgwNetworkCallback(this, cs),
        )
    }

    internal fun notifyInterface(
        hint: Long,
        transportType: Int,
        networkCapabilities: NetworkCapabilities? = null,
        interfaceName: String = "",
    )    {
        // With null capabilities, as when a network is lost, no VPN suffix is added. For example,
        // "tun0" on a VPN is reported as "tun0|vpn".
        val isVpn = networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
        val interfaceNameVpn = interfaceName + (if (isVpn) "|vpn" else "")
        appStateSyncer.notifyNewInterface(hint, transportType, interfaceNameVpn)
    }

    companion object {
        private const val TAG = "DgwNetworkMonitor"
    }
}
