/*
 * Tests FbnsGatewayClientImpl end to end against an in-process PushGatewayServer over TLS. Each
 * test calls startClient first. It points the JVM trust store at the server's certificate and
 * wires three collector lists into the client's data, stream and send callbacks. The test then
 * drives connect, startSession or the publish calls, and polls the server and the collectors until
 * the expected state appears. end() closes client and server and clears the trust properties, so
 * each test starts from fresh state.
 */
package com.facebook.rti.pushv2.gateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;
import com.facebook.distribgw.standin.PushGatewayServer;
import com.facebook.gatewayclients.DispatchThread;
import com.facebook.oxygen.services.app.AppProcess;
import com.facebook.realtime.common.appstate.syncerinterface.IAppStateSyncer;
import com.facebook.rti.common.preferences.store.PreferenceStores;
import com.facebook.rti.common.time.RealtimeSinceBootClock;
import com.facebook.rti.notifgateway.NotifGatewayDGWClientConfig;
import com.facebook.rti.notifgateway.NotifGatewayKotlinClientFactory;
import com.facebook.rti.notifgateway.analytics.AnalyticsLogger;
import com.facebook.rti.notifgateway.interfaces.StreamConnectionCallback;
import com.facebook.rti.notifgateway.interfaces.StreamDataCallback;
import com.facebook.rti.notifgateway.tokenbinding.TokenBindingIdManager;
import com.facebook.rti.pushv2.config.FbnsNetworkConfig;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class FbnsGatewayClientImplTest {
  /**
   * Matched by index with the values array in startClient. end() clears all three so that no later
   * test inherits this trust store.
   */
  private static final String[] TRUST_PROPERTIES = {
    "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"
  };
  /**
   * Copy-on-write lists, because the callbacks add to them on client threads while the test thread
   * reads them. Entries have the form stream name, space, UTF-8 payload.
   */
  private final List<String> received = new CopyOnWriteArrayList<>();
  /**
   * Stream names in the order onStreamReady reported them, so a reopened stream appears again at
   * the end.
   */
  private final List<String> ready = new CopyOnWriteArrayList<>();
  /**
   * Entries are "name ready" or "name CODE message", as built by listener().
   */
  private final List<String> outcomes = new CopyOnWriteArrayList<>();
  private PushGatewayServer server;
  private FbnsGatewayClientImpl client;

  @After
  public void end() throws Exception {
    // Both fields stay null if startClient failed before assigning them, hence the checks.
    if (client != null) {
      client.disconnect("service_stopped", false);
    }
    if (server != null) {
      server.close();
    }
    for (String property : TRUST_PROPERTIES) {
      System.clearProperty(property);
    }
    AppProcess.end();
  }

  private void startClient() throws Exception {
    startClient(null);
  }

  /** With a stalled socket, the client dials it instead of the stand-in and gives each try 1 s. */
  private void startClient(ServerSocket stalled) throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    server = new PushGatewayServer();
    // The trust store file is written under the app's cache directory.
    File trust = server.writeTrustStore(new File(app.getCacheDir(), "gateway-trust.p12"));
    // The client trusts the platform's trust store: here, the stand-in's certificate alone.
    String[] values = {trust.getPath(), "standin", "PKCS12"};
    // The values are path, password and type, in the same order as TRUST_PROPERTIES.
    for (int i = 0; i < values.length; i++) {
      System.setProperty(TRUST_PROPERTIES[i], values[i]);
    }

    TokenBindingIdManager ids = new TokenBindingIdManager(app, true, PreferenceStores.INSTANCE, true);
    NotifGatewayKotlinClientFactory factory = new NotifGatewayKotlinClientFactory();
    // The supplier handed to the syncer always returns true.
    IAppStateSyncer syncer = factory.createAppStateSyncer(() -> true);
    NotifGatewayDGWClientConfig config = new NotifGatewayDGWClientConfig();
    config.setUseJwtAuth(true);
    // The 1 s ping period is what the ping-counting test and the unacked-send test measure
    // against.
    config.setStreamGroupPingPeriodS(1);
    if (stalled != null) {
      // The ping timeout is shortened only when a stalled socket is passed.
      config.setStreamGroupPingTimeoutS(1);
    }
    DispatchThread dispatch = new DispatchThread("gateway-test");
    // The dispatch thread is started before the client is built and handed to it.
    dispatch.start();
    // For example, payload {"a":1} on /fbns_msg is stored as "/fbns_msg {"a":1}", the exact form
    // the assertions compare.
    StreamDataCallback data = (stream, bytes) -> received.add(stream + " " + new String(bytes, StandardCharsets.UTF_8));
    StreamConnectionCallback connection =
        new StreamConnectionCallback() {
          @Override
          public void onStreamReady(String streamName) {
            ready.add(streamName);
          }

          // Closes are not recorded here; tests see them through server.openStreams() instead.
          @Override
          public void onStreamClosed(String streamName) {}
        };
    client =
        new FbnsGatewayClientImpl(
            Executors.newSingleThreadScheduledExecutor(), ids, syncer, dispatch, data, connection,
            new FbnsNetworkConfig((c, p, e) -> ids, false,
                stalled != null ? "127.0.0.1:" + stalled.getLocalPort() : server.endpoint()),
            new AnalyticsLogger(event -> {}, app.getPackageName(), false, "", null),
            RealtimeSinceBootClock.get(), config, factory);
  }

  /** Connects through the Kotlin DGW client to the stand-in gateway and sends/receives on each stream. */
  @Test
  public void streamsCarryRegistrationNotificationAckAndPing() throws Exception {
    startClient();
    client.connect();
    // The wait needs both the server side, with three open streams, and the client side, with
    // three ready callbacks.
    assertTrue(waitFor(() -> server.openStreams().size() == 3 && ready.size() == 3));
    // As at a service start on an awake device: shutdown() ends only a session, so the streams stay.
    client.shutdown();
    assertEquals(
        "[/fbns_reg_req, /fbns_msg, /fbns_msg_ack]", server.openStreams().toString());
    // The first recorded request is the stream group's POST, and its headers are checked as text.
    String group = server.requestHeaders().get(0);
    assertTrue(group, group.startsWith("POST /notifgateway"));
    assertTrue(group, group.contains("x-dgw-authtype: 21:0"));

    // The registration request is JSON, Base64-encoded without line breaks into the envelope's "k"
    // field.
    String request = new JSONObject().put("pn", "com.example.app").put("ai", 1).toString();
    String envelope =
        new JSONObject()
            .put("k", Base64.encodeToString(request.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP))
            .put("v", 0).put("t", "fbns-b64").put("dgw", 1).toString();
    client.publishToTopic(envelope.getBytes(StandardCharsets.UTF_8), listener("reg"), "tid-1");
    // Success needs both the listener's onReady and the server's reply arriving on /fbns_reg_req.
    assertTrue(waitFor(() -> outcomes.contains("reg ready") && received.size() == 1));
    String token = server.tokenFor("com.example.app");
    // The token is whatever the server issued for the package, so the test reads it back rather
    // than fixing it.
    assertEquals(
        "/fbns_reg_req {\"pn\":\"com.example.app\",\"token\":\"" + token + "\"}", received.get(0));

    String notifId = server.notify("com.example.app", "hello");
    // The server records an ack for the notification before the test publishes its own ack below.
    assertTrue(waitFor(() -> received.size() == 2 && server.notificationsAcked().contains(notifId)));
    // Only the prefix up to the id is pinned; the rest of the payload is not checked.
    assertTrue(received.get(1), received.get(1).startsWith("/fbns_msg {\"notifId\":\"" + notifId));

    client.publish(("{\"nid\":\"" + notifId + "\"}").getBytes(StandardCharsets.UTF_8), listener("ack"));
    client.sendRequest("FbnsPing".getBytes(StandardCharsets.UTF_8), listener("ping"));
    assertTrue(waitFor(() -> outcomes.contains("ack ready") && outcomes.contains("ping ready")));
    // The server's ack list holds exactly the one payload published here.
    assertEquals("[{\"nid\":\"" + notifId + "\"}]", server.acks().toString());
    // The explicit FbnsPing request is counted apart from the ping frames the group sends by
    // itself.
    assertEquals(1, server.pingRequests());
    assertTrue(waitFor(() -> server.pingFrames() > 0));
    // Held past several ping periods (1 s), the group sends one ping a period.
    int before = server.pingFrames();
    Thread.sleep(3000);
    int pings = server.pingFrames() - before;
    // At a 1 s period, 3 s gives about 3 pings; the range 2 to 4 allows for timing slack at either
    // end.
    assertTrue("pings in 3 s: " + pings, pings >= 2 && pings <= 4);
  }

  /**
   * A session's stream the gateway ends is opened again after the backoff; after shutdown() it is
   * not.
   */
  @Test
  public void endedStreamReopensAfterBackoffUntilShutdown() throws Exception {
    startClient();
    client.startSession();
    assertTrue(waitFor(() -> ready.size() == 3 && server.openStreams().size() == 3));
    server.endStream("/fbns_msg");
    // Ending one stream starts a retry for it alone, so the other two stay open.
    assertTrue(waitFor(() -> Integer.valueOf(1).equals(client.getRetryCounts().get("/fbns_msg"))));
    assertEquals(2, server.openStreams().size());
    // The fourth ready callback is the reopened /fbns_msg, after which its retry count is back to
    // 0.
    assertTrue(waitForAdvancingClock(() -> ready.size() == 4 && server.openStreams().size() == 3));
    assertEquals("/fbns_msg", ready.get(3));
    assertEquals(0, (int) client.getRetryCounts().get("/fbns_msg"));

    server.endStream("/fbns_msg");
    assertTrue(waitFor(() -> Integer.valueOf(1).equals(client.getRetryCounts().get("/fbns_msg"))));
    client.shutdown();
    assertTrue(waitFor(() -> server.openStreams().isEmpty()));
    // The clock moves 1.6 s and then 0.5 s of real time passes, yet no fifth ready callback or
    // reopened stream appears.
    ShadowSystemClock.advanceBy(Duration.ofMillis(1600));
    Thread.sleep(500);
    assertEquals(4, ready.size());
    assertTrue(server.openStreams().isEmpty());
  }

  /**
   * A send the gateway never acks fails to its listener once the ack timeout (10 s) has passed,
   * not after a ping period (1 s here), and the streams reconnect on a new group.
   */
  @Test
  public void unackedSendFailsAndStreamsReconnect() throws Exception {
    startClient();
    client.connect();
    assertTrue(waitFor(() -> ready.size() == 3 && server.openStreams().size() == 3));
    // The server now drops data, so the publish below never gets an ack.
    server.dropData(true);
    client.publishToTopic("{}".getBytes(StandardCharsets.UTF_8), listener("reg"), "tid-2");
    Thread.sleep(3000);
    // Three ping periods pass with no outcome, which shows the failure is not tied to the ping
    // period.
    assertTrue(outcomes.toString(), outcomes.isEmpty());
    // waitFor allows up to about 10 s more for the single failure.
    assertTrue(waitFor(() -> outcomes.size() == 1));
    assertTrue(outcomes.get(0), outcomes.get(0).startsWith("reg PUBLISH_FAILED"));
    // A retry count for each of the three streams shows the whole group is being reconnected.
    assertTrue(waitFor(() -> client.getRetryCounts().size() == 3));
    server.dropData(false);
    // Six ready callbacks means three original plus three reopened, and two request headers means
    // a second group was opened.
    assertTrue(waitForAdvancingClock(() -> ready.size() == 6 && server.openStreams().size() == 3));
    assertEquals(2, server.requestHeaders().size());
  }

  /** A try that times out while its call is still starting closes that call's connection. */
  @Test
  public void timedOutTryClosesItsConnection() throws Exception {
    // Port 0 picks a free loopback port. The accept timeout makes the test fail instead of hanging
    // if the client never dials.
    try (ServerSocket stalled = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
      stalled.setSoTimeout(10_000);
      startClient(stalled);
      client.connect();
      // This gateway never answers the TLS handshake: the client closes the socket once the try ends.
      try (Socket first = stalled.accept()) {
        first.setSoTimeout(10_000);
        byte[] buffer = new byte[4096];
        // Any bytes the client sends are read and discarded until EOF, which comes only when the
        // client closes the socket. With no close within 10 s, read throws and the test fails.
        while (first.getInputStream().read(buffer) >= 0) {}
      }
    }
  }

  /**
   * Each callback is tagged with name so that outcomes from several sends can be told apart.
   */
  private GatewayListener listener(String name) {
    return new GatewayListener() {
      @Override
      public void onReady() {
        outcomes.add(name + " ready");
      }

      @Override
      public void onError(GatewayError code, String message) {
        outcomes.add(name + " " + code + " " + message);
      }
    };
  }

  /** As waitFor, moving the clock on so that the dispatch thread's delayed retries come due. */
  private static boolean waitForAdvancingClock(BooleanSupplier condition) throws InterruptedException {
    return waitFor(() -> {
      ShadowSystemClock.advanceBy(Duration.ofMillis(100));
      return condition.getAsBoolean();
    });
  }

  private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
    // Checks up to 100 times with 100 ms sleeps, about 10 s in all. The final check after the loop
    // still counts a condition met during the last sleep.
    for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
      Thread.sleep(100);
    }
    return condition.getAsBoolean();
  }
}
