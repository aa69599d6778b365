/*
 * Reports current connectivity as an immutable NetworkState. From API 23, getNetworkState reads
 * the active network's transport and takes the cellular generation from the telephony data type or
 * the NetworkInfo subtype. Whenever one of those sources is missing, it drops to the legacy
 * getActiveNetworkInfo path, which older devices use exclusively. Failures come back as a
 * disconnected state carrying the exception rather than being thrown.
 */
package com.facebook.rti.common.network;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.facebook.debug.logging.DebugLog;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.rti.common.guavalite.base.Optional;

import javax.annotation.Nullable;

@Nullsafe(Nullsafe.Mode.RUNTIME)
public class NetworkProvider {
  private final Context context;

  public NetworkProvider(final Context context) {
    this.context = context;
  }

  /**
   * A null manager is the only case reported as CONNECTION_NO_NETWORK, disconnected with
   * networkType -1.
   */
  public NetworkState getNetworkState(@Nullable final ConnectivityManager conman) {
    if (conman == null) {
      return new NetworkState(false, ConnectionType.CONNECTION_NO_NETWORK, -1);
    }

    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
      return getNetworkStateApi23(conman);
    }

    return getNetworkStateLegacy(conman);
  }

  /**
   * Here networkType holds a telephony subtype for cellular, 0 for Wi-Fi or other transports, and
   * -1 after an exception, whereas the legacy path stores the ConnectivityManager type. For
   * example, LTE on API 24+ gives connected, CONNECTION_4G, NETWORK_TYPE_LTE.
   */
  @SuppressLint("CatchGeneralException")
  private NetworkState getNetworkStateApi23(final ConnectivityManager conman) {
    ConnectionType connectionType = ConnectionType.CONNECTION_UNKNOWN;
    int networkType = 0;

    try {
      final Network activeNetwork = conman.getActiveNetwork();
      final NetworkCapabilities cap = conman.getNetworkCapabilities(activeNetwork);

      if (cap == null) {
        // Fall back to the old API
        return getNetworkStateLegacy(conman);
      } else if (cap.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
        connectionType = ConnectionType.CONNECTION_WIFI;
      } else if (cap.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
        final TelephonyManager tm =
            (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Without a telephony service the generation can't be read, so this reports a connected
        // cellular network of unknown generation.
        if (tm == null) {
          return new NetworkState(true, ConnectionType.CONNECTION_UNKNOWN_CELLULAR, 0);
        }

        // getDataNetworkType needs API 24. The 0 used on API 23 equals NETWORK_TYPE_UNKNOWN, so
        // that level always takes the NetworkInfo subtype below.
        networkType = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N
                ? getDataNetworkType(tm)
                : 0;

        if (networkType == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
          // Fall back to the legacy API
          final NetworkInfo ni = conman.getNetworkInfo(activeNetwork);
          // With no NetworkInfo either, the legacy path decides the whole state and the cellular
          // transport found above is discarded.
          if (ni == null) {
            return getNetworkStateLegacy(conman);
          }
          networkType = ni.getSubtype();
        }
        connectionType = toConnectionType(networkType);
      }
      // Transports other than Wi-Fi and cellular land here as connected with CONNECTION_UNKNOWN
      // and networkType 0.
      return new NetworkState(true, connectionType, networkType);
    } catch (Throwable e) {
      // connectionType is whatever was chosen before the failure, and the exception is kept so
      // toString can show it.
      return new NetworkState(false, connectionType, -1, e);
    }
  }

  /**
   * A SecurityException becomes NETWORK_TYPE_UNKNOWN, which sends getNetworkStateApi23 to its
   * NetworkInfo fallback; other exceptions reach that method's catch.
   */
  @TargetApi(24)
  private int getDataNetworkType(final TelephonyManager tm) {
    int networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;

    try {
      networkType = tm.getDataNetworkType();
    } catch (SecurityException e) {
      // ignore, return unknown type
    }

    return networkType;
  }

  /**
   * Used below API 23 and as the fallback from getNetworkStateApi23; any throwable becomes a
   * disconnected CONNECTION_UNKNOWN state.
   */
  @SuppressLint("CatchGeneralException")
  private NetworkState getNetworkStateLegacy(final ConnectivityManager conman) {
    try {
      final NetworkInfo info = conman.getActiveNetworkInfo();
      return fromNetworkInfo(info);
    } catch (Throwable e) {
      return new NetworkState(false, ConnectionType.CONNECTION_UNKNOWN, -1, e);
    }
  }

  private NetworkState fromNetworkInfo(@Nullable final NetworkInfo info) {
    // Missing or disconnected info reports CONNECTION_UNKNOWN, not the NO_NETWORK used for a null
    // manager.
    if (info == null || !info.isConnected()) {
      return new NetworkState(false, ConnectionType.CONNECTION_UNKNOWN, -1);
    }

    final ConnectionType connectionType;
    switch (info.getType()) {
      case ConnectivityManager.TYPE_WIFI:
        connectionType = ConnectionType.CONNECTION_WIFI;
        break;
      case ConnectivityManager.TYPE_MOBILE:
        connectionType = toConnectionType(info.getSubtype());
        break;
      case ConnectivityManager.TYPE_WIMAX:
        connectionType = ConnectionType.CONNECTION_4G;
        break;
      default:
        connectionType = ConnectionType.CONNECTION_UNKNOWN;
    }
    // networkType is the ConnectivityManager type such as TYPE_MOBILE, not the subtype that chose
    // the generation.
    return new NetworkState(true, connectionType, info.getType());
  }

  /**
   * Callers pass only subtypes of cellular networks, so an unlisted or newer subtype becomes
   * CONNECTION_UNKNOWN_CELLULAR. For example, NETWORK_TYPE_HSPAP maps to CONNECTION_3G.
   */
  private ConnectionType toConnectionType(final int type) {
    ConnectionType connectionType;
    switch (type) {
      case TelephonyManager.NETWORK_TYPE_1xRTT:
      case TelephonyManager.NETWORK_TYPE_CDMA:
      case TelephonyManager.NETWORK_TYPE_EDGE:
      case TelephonyManager.NETWORK_TYPE_IDEN: // 11
      case TelephonyManager.NETWORK_TYPE_GPRS:
      case TelephonyManager.NETWORK_TYPE_GSM: // 16
        connectionType = ConnectionType.CONNECTION_2G;
        break;
      case TelephonyManager.NETWORK_TYPE_EVDO_0:
      case TelephonyManager.NETWORK_TYPE_EVDO_A:
      case TelephonyManager.NETWORK_TYPE_EVDO_B:
      case TelephonyManager.NETWORK_TYPE_EHRPD: // 14
      case TelephonyManager.NETWORK_TYPE_HSPA: // 10
      case TelephonyManager.NETWORK_TYPE_HSDPA:
      case TelephonyManager.NETWORK_TYPE_HSUPA:
      case TelephonyManager.NETWORK_TYPE_HSPAP: // 15
      case TelephonyManager.NETWORK_TYPE_UMTS:
      case TelephonyManager.NETWORK_TYPE_TD_SCDMA: // 17
        connectionType = ConnectionType.CONNECTION_3G;
        break;
      case TelephonyManager.NETWORK_TYPE_IWLAN: // 18
      case TelephonyManager.NETWORK_TYPE_LTE: // 13
        connectionType = ConnectionType.CONNECTION_4G;
        break;
      case TelephonyManager.NETWORK_TYPE_NR: // 20
        connectionType = ConnectionType.CONNECTION_5G;
        break;
      case TelephonyManager.NETWORK_TYPE_UNKNOWN:
        // fall-thru
      default:
        connectionType = ConnectionType.CONNECTION_UNKNOWN_CELLULAR;
        break;
    }

    return connectionType;
  }

  /**
   * Returns null for a null manager or when any lookup throws, logging the error. From API 23 it
   * asks for the info of getActiveNetwork().
   */
  @SuppressLint("CatchGeneralException")
  @Nullable
  public NetworkInfo getNetworkInfo(@Nullable final ConnectivityManager conman) {
    if (conman == null) {
      return null;
    }

    try {
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
        final Network activeNetwork = conman.getActiveNetwork();
        return conman.getNetworkInfo(activeNetwork);
      }

      return conman.getActiveNetworkInfo();
    } catch (Throwable e) {
      DebugLog.e("NetworkProvider", "Exception in getNetworkInfo", e);
      return null;
    }
  }

  /**
   * toString returns the label, so string concatenation and logs show, for example, Cell_4G
   * instead of the constant name.
   */
  public enum ConnectionType {
    CONNECTION_UNKNOWN("Unknown"),
    CONNECTION_NO_NETWORK("NoNetwork"),
    CONNECTION_WIFI("Wifi"),
    CONNECTION_2G("Cell_2G"),
    CONNECTION_3G("Cell_3G"),
    CONNECTION_4G("Cell_4G"),
    CONNECTION_5G("Cell_5G"),
    CONNECTION_UNKNOWN_CELLULAR("Cell_other"),
    CONNECTION_OTHER("Other"),
    ;

    String name;

    ConnectionType(String name) {
      this.name = name;
    }

    @Override
    public String toString() {
      return name;
    }
  }

  /**
   * In NetworkProvider's results, networkType -1 appears only when connected is false; otherwise
   * its meaning depends on which lookup path built the state.
   */
  public static class NetworkState {
    private final boolean connected;
    private final ConnectionType connectionType;
    private final int networkType;
    /**
     * Absent when no error was given: the three-argument constructor passes null, which
     * fromNullable turns into absent.
     */
    private final Optional<Throwable> throwable;

    public NetworkState(
        final boolean connected, final ConnectionType connectionType, final int networkType) {
      this(connected, connectionType, networkType, null);
    }

    public NetworkState(
        final boolean connected,
        final ConnectionType connectionType,
        final int networkType,
        @Nullable final Throwable throwable) {
      this.connected = connected;
      this.connectionType = connectionType;
      this.networkType = networkType;
      this.throwable = Optional.fromNullable(throwable);
    }

    public ConnectionType getConnectionType() {
      return connectionType;
    }

    public int getNetworkType() {
      return networkType;
    }

    public boolean isConnected() {
      return connected;
    }

    @Override
    public String toString() {
      String msg = throwable.isPresent() ? throwable.get().getLocalizedMessage() : "None";

      return "NetworkState{"
          + "mConnected="
          + connected
          + ", mConnectionType="
          + connectionType
          + ", mNetworkType="
          + networkType
          + ", mThrowable="
          + msg
          + "}";
    }
  }
}
