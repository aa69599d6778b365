/*
 * DgwNetworkMonitor listens through a ConnectivityManager network callback and passes changes of
 * the network it tracks to an IAppStateSyncer, doing that work on the executor it is given. The
 * test drives the registered callback by hand with Robolectric shadow networks and capabilities.
 * It waits for the executor to drain with flush, then compares the syncer calls it recorded, in
 * order.
 */
package com.facebook.distribgw.client.networkmonitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import com.facebook.oxygen.services.app.AppProcess;
import com.facebook.realtime.common.appstate.syncerinterface.IAppStateSyncer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class DgwNetworkMonitorTest {
  /**
   * A copy-on-write list, because the syncer is called on the executor thread while the test
   * thread reads the result.
   */
  private final List<String> reports = new CopyOnWriteArrayList<>();
  private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
  private final IAppStateSyncer syncer =
      new IAppStateSyncer() {
        @Override
        public void notifyBandwidthChange(long downstream, long upstream) {
          reports.add("bandwidth " + downstream + " " + upstream);
        }

        @Override
        public void notifyNetworkStateChange(boolean metered) {}

        @Override
        public void notifyNewInterface(long handle, int transport, String name) {
          reports.add("interface " + handle + " " + transport + " " + name);
        }
      };

  @After
  public void end() throws Exception {
    executor.shutdownNow();
    AppProcess.end();
  }

  /**
   * Only the tracked default network is reported: a transport change once (Wi-Fi over VPN marked
   * "|vpn"), a downstream bandwidth change, and its loss when nothing else is connected.
   */
  @Test
  public void reportsTheTrackedNetworkOnly() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
    // start registers the callback that is read back below through the shadow; the first
    // registered callback is the one used.
    new DgwNetworkMonitor(app, executor, syncer, null).start();
    ConnectivityManager.NetworkCallback callback =
        shadowOf(cm).getNetworkCallbacks().iterator().next();
    Network wifi = ShadowNetwork.newInstance(101);
    Network other = ShadowNetwork.newInstance(102);

    callback.onAvailable(wifi);
    // Wi-Fi plus VPN at 5000 kbps down yields "interface <handle> 1 |vpn" and "bandwidth 5000 0".
    // Here 1 is TRANSPORT_WIFI, and upstream is 0 because no upstream bandwidth is set.
    callback.onCapabilitiesChanged(wifi, capabilities(5000, NetworkCapabilities.TRANSPORT_WIFI,
        NetworkCapabilities.TRANSPORT_VPN));
    // Lets the reports of the first change run before the next calls, so their order in the list
    // is fixed.
    flush();
    // Same bandwidth with the VPN gone; the expected list holds no report for this call.
    callback.onCapabilitiesChanged(wifi, capabilities(5000, NetworkCapabilities.TRANSPORT_WIFI));
    // Changes to and the loss of the second network must produce no reports, since it is not the
    // tracked network.
    callback.onCapabilitiesChanged(other, capabilities(700, NetworkCapabilities.TRANSPORT_CELLULAR));
    callback.onLost(other);
    flush();
    // With no active network left, the loss of Wi-Fi is reported as interface handle 0, transport
    // 0 and an empty name.
    shadowOf(cm).setActiveNetworkInfo(null);
    callback.onLost(wifi);
    flush();

    assertEquals(
        "[interface " + wifi.getNetworkHandle() + " 1 |vpn, bandwidth 5000 0, interface 0 0 ]",
        reports.toString());
  }

  private void flush() throws Exception {
    // The executor has one thread and runs tasks in order, so once this empty task completes,
    // every task queued before it has run.
    executor.submit(() -> {}).get();
  }

  private static NetworkCapabilities capabilities(int downstreamKbps, int... transports) {
    NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
    // Every capability set gets the internet capability, alongside the given transports and
    // downstream speed.
    shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    for (int transport : transports) {
      shadowOf(capabilities).addTransportType(transport);
    }
    shadowOf(capabilities).setLinkDownstreamBandwidthKbps(downstreamKbps);
    return capabilities;
  }
}
