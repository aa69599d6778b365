/*
 * Tests PreloadedFbnsService under Robolectric against a PushGatewayServer on loopback. The JVM
 * trusts that server's certificate through the javax.net.ssl trust store properties, and the
 * service finds its endpoint through an override in the push config preferences. Callers are faked
 * by intents whose auth bundle holds a PendingIntent that names the sending package, and apps are
 * faked by installing packages with chosen signatures. The first test follows registration,
 * delivery, acks, scheduled redelivery, a boot restart and the binder's answers. The second shows
 * that unsigned callers are refused and that a start with no registered app stops the service, and
 * the third shows a token older than thirty days is fetched again. After each test the service is
 * destroyed, the server closed, the trust properties cleared and the process ended.
 */
package com.facebook.oxygen.services.fbns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.ContentValues;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import com.facebook.distribgw.standin.PushGatewayServer;
import com.facebook.oxygen.sdk.signatures.TrustedSignatures;
import com.facebook.oxygen.services.app.AppProcess;
import com.facebook.oxygen.services.configuration.ServicesConfigProvider;
import com.facebook.push.fbns.ipc.BufferingInterceptor;
import com.facebook.push.fbns.ipc.FbnsAidlService;
import com.facebook.rti.common.config.FbnsConfig;
import com.facebook.rti.common.fbnssecureintent.SecureContextHelper;
import com.facebook.rti.push.service.FbnsAidlStub;
import com.facebook.rti.pushv2.delivery.AckReceiveHelper;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowSystemClock;

/** Job 7: the push service, as the manifest names it, against the loopback push gateway. */
@RunWith(RobolectricTestRunner.class)
public class PreloadedFbnsServiceTest {
  /**
   * The three JVM trust store properties, in the order useStandInGateway fills them; end() clears
   * each one so a value cannot carry into later tests in the same JVM.
   */
  private static final String[] TRUST = {
    "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"
  };
  private PushGatewayServer server;
  /**
   * Kept in a field so end() can destroy the service even when an assertion fails partway through.
   */
  private ServiceController<PreloadedFbnsService> service;

  @After
  public void end() throws Exception {
    if (service != null) {
      service.destroy();
    }
    if (server != null) {
      server.close();
    }
    for (String property : TRUST) {
      System.clearProperty(property);
    }
    AppProcess.end();
  }

  /** Points the push service at a loopback stand-in gateway, whose certificate it trusts. */
  private void useStandInGateway(Application app) throws Exception {
    server = new PushGatewayServer();
    // The server's certificate is written to a PKCS12 store in the cache directory; values[i]
    // pairs with TRUST[i], giving path, password and type in order.
    File trust = server.writeTrustStore(new File(app.getCacheDir(), "gateway-trust.p12"));
    String[] values = {trust.getPath(), "standin", "PKCS12"};
    for (int i = 0; i < values.length; i++) {
      System.setProperty(TRUST[i], values[i]);
    }
    // dgw_endpoint_override sends the service to the local server; commit() writes synchronously,
    // so the value is stored before any service is built.
    FbnsConfig.getInstance().getPreferencesManager(app).create(app, "rti.mqtt.oxygen_fbns_config")
        .edit().putString("dgw_endpoint_override", server.endpoint()).commit();
  }

  private static Intent signed(Application app, String action) {
    // The auth bundle comes from SecureContextHelper for this app, so the caller is the test app's
    // own package.
    Intent intent = new Intent(action).setPackage(app.getPackageName());
    return new SecureContextHelper.Builder().setContext(app).build().appendAuthBundleToIntent(intent);
  }

  /** An intent from the app sender, with the auth bundle that names it: a PendingIntent it made. */
  private static Intent from(Application app, String sender, String action) {
    PendingIntent token = PendingIntent.getBroadcast(app, 0, new Intent(sender), PendingIntent.FLAG_IMMUTABLE);
    // The shadow reports the given sender as the token's creator, whatever package the test
    // actually runs as.
    shadowOf(token).setCreatorPackage(sender);
    Bundle auth = new Bundle();
    // The token sits under auth_token in the bundle attached as
    // SecureContextHelper.EXTRA_AUTH_BUNDLE.
    auth.putParcelable("auth_token", token);
    return new Intent(action).setPackage(app.getPackageName()).putExtra(SecureContextHelper.EXTRA_AUTH_BUNDLE, auth);
  }

  /**
   * The package gets exactly one signing certificate, so any signature check against it sees only
   * that one.
   */
  private static void install(Application app, String pkg, Signature signature) {
    PackageInfo info = new PackageInfo();
    info.packageName = pkg;
    info.signatures = new Signature[] {signature};
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = pkg;
    shadowOf(app.getPackageManager()).installPackage(info);
  }

  /** The RECEIVE broadcasts of this type ("registered", "message", ...) sent to the package. */
  private static List<Intent> received(Application app, String pkg, String type) {
    List<Intent> found = new ArrayList<>();
    // Scans every broadcast sent so far, so repeated calls see a growing list; action, target
    // package and receive_type must all match.
    for (Intent sent : shadowOf(app).getBroadcastIntents()) {
      if ("com.facebook.rti.fbns.intent.RECEIVE".equals(sent.getAction()) && pkg.equals(sent.getPackage())
          && type.equals(sent.getStringExtra("receive_type"))) {
        found.add(sent);
      }
    }
    return found;
  }

  /** The payloads of the notifications delivered to the package, in order. */
  private static List<String> payloads(Application app, String pkg) {
    List<String> found = new ArrayList<>();
    // Payloads are read from the data extra in broadcast order, so a redelivered notification
    // appears twice.
    for (Intent message : received(app, pkg, "message")) {
      found.add(message.getStringExtra("data"));
    }
    return found;
  }

  /** Each ack the gateway received, as "notifId result". */
  private List<String> ackResults() {
    List<String> found = new ArrayList<>();
    // Each ack is JSON with notifId and result; one that does not parse fails the test with the
    // raw ack as the message.
    for (String ack : server.acks()) {
      try {
        JSONObject json = new JSONObject(ack);
        found.add(json.getString("notifId") + " " + json.getString("result"));
      } catch (JSONException e) {
        throw new AssertionError(ack, e);
      }
    }
    return found;
  }

  private static List<String> packages(FbnsAidlService binder) {
    // The registered packages are asked for through OP_GET_REGISTERED_PACKAGES, and the answer's
    // data bundle holds them under package_names.
    return binder.register(new BufferingInterceptor(FbnsAidlStub.OP_GET_REGISTERED_PACKAGES, new Bundle()))
        .data.getStringArrayList("package_names");
  }

  /**
   * Up to 150 rounds, each idling the main looper so posted broadcasts and callbacks run, then
   * sleeping 100 ms: about 15 s in all. Returns the condition's last value for the caller to
   * assert.
   */
  private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(100);
    }
    return condition.getAsBoolean();
  }

  @Test
  // The notification store's wall clock follows the test's clock, so redelivery can come due.
  @Config(instrumentedPackages = "com.facebook.rti.common.time")
  public void registersDeliversAcksAndAnswersOnItsBinder() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    AppProcess.startWithTermsAccepted(app);
    // The gateway is set up after the process starts but before the service is built at the
    // create() below.
    useStandInGateway(app);
    // Two of the maker's apps signed with its release certificate, and an app outside both sets.
    String katana = "com.facebook.katana";
    String orca = "com.facebook.orca";
    String outsider = "com.example.outsider";
    install(app, katana, TrustedSignatures.certificateOne);
    install(app, orca, TrustedSignatures.certificateOne);
    // A signature outside both certificate sets, so this package is not trusted.
    install(app, outsider, new Signature("0102"));
    // The device ids handed in through the configuration provider go to the gateway.
    ContentValues ids = new ContentValues();
    ids.put("device_id", "device-1");
    ids.put("family_device_id", "family-1");
    Uri config = Uri.parse("content://com.facebook.services.configuration");
    Robolectric.setupContentProvider(ServicesConfigProvider.class, config.getAuthority());
    // The provider is registered under the configuration authority; 2 matches the two ids handed
    // in.
    assertEquals(2, app.getContentResolver().update(config, ids, null, null));

    service = Robolectric.buildService(PreloadedFbnsService.class).create();
    int startId = 1;
    // The outsider registers first; startId counts up across the starts, as the system's would.
    for (String pkg : new String[] {outsider, katana, orca}) {
      service.get().onStartCommand(from(app, pkg, "com.facebook.rti.fbns.intent.REGISTER")
          .putExtra("pkg_name", pkg).putExtra("appid", "567"), 0, startId++);
    }
    // Each trusted app gets the token the gateway issued to it.
    for (String pkg : new String[] {katana, orca}) {
      assertTrue(waitFor(() -> !received(app, pkg, "registered").isEmpty()));
      // Each trusted app must get exactly the token the server issued for its package.
      assertEquals(server.tokenFor(pkg), received(app, pkg, "registered").get(0).getStringExtra("data"));
    }
    // The outsider's registration still reaches the gateway, which issues it a token; only
    // delivery to it is refused later.
    assertTrue(waitFor(() -> server.tokenFor(outsider) != null));
    // The first request headers the gateway saw carry both ids from the configuration provider,
    // each ending its line.
    String group = server.requestHeaders().get(0);
    assertTrue(group, group.contains("x-dgw-deviceid: device-1\n") && group.contains("x-dgw-fdid: family-1"));

    // Each app gets its own notifications, the outsider none. Katana acks both; orca's stays unacked.
    String refused = server.notify(outsider, "x1");
    String k1 = server.notify(katana, "k1");
    String k2 = server.notify(katana, "k2");
    String o1 = server.notify(orca, "o1");
    // Waits for o1's BROADCAST_SENT ack; the checks right after it do not wait.
    assertTrue(waitFor(() -> ackResults().contains(o1 + " BROADCAST_SENT")));
    // The outsider's notification is acked to the gateway as PACKAGE_NOT_TRUSTED and never
    // broadcast.
    assertTrue(ackResults().contains(refused + " PACKAGE_NOT_TRUSTED"));
    assertEquals(Arrays.asList("k1", "k2"), payloads(app, katana));
    assertEquals(Arrays.asList("o1"), payloads(app, orca));
    assertTrue(received(app, outsider, "message").isEmpty());
    // All four notifications are acked to the gateway, including the refused one and orca's before
    // any app-side ack; NOTIF_ACKED results follow only from the apps' own ACK broadcasts.
    assertTrue(waitFor(() -> server.notificationsAcked().containsAll(Arrays.asList(refused, k1, k2, o1))));
    // Katana acks each message it got by sending ACTION_ACK signed as katana, with that message's
    // notification id.
    for (Intent message : received(app, katana, "message")) {
      app.sendBroadcast(from(app, katana, AckReceiveHelper.ACTION_ACK)
          .putExtra("extra_notification_id", message.getStringExtra("extra_notification_id")));
    }
    assertTrue(waitFor(() -> ackResults().containsAll(Arrays.asList(k1 + " NOTIF_ACKED", k2 + " NOTIF_ACKED"))));

    // Past the redelivery interval, the redelivery alarm brings orca its unacked notification again.
    ShadowSystemClock.advanceBy(Duration.ofMinutes(6));
    // With the clock 6 minutes on, past the redelivery interval, each scheduled alarm whose action
    // contains FBNS_SCHEDULED_REDELIVERY is fired, as AlarmManager would do once it is due.
    for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
      if (shadowOf(alarm.operation).getSavedIntent().getAction().contains("FBNS_SCHEDULED_REDELIVERY")) {
        alarm.operation.send();
      }
    }
    // Only orca's unacked o1 comes again; katana's acked k1 and k2 are not redelivered.
    assertTrue(waitFor(() -> payloads(app, orca).size() == 2));
    assertEquals(Arrays.asList("o1", "o1"), payloads(app, orca));
    assertEquals(Arrays.asList("k1", "k2"), payloads(app, katana));
    // Orca's ack now turns o1's result at the gateway into NOTIF_ACKED.
    app.sendBroadcast(from(app, orca, AckReceiveHelper.ACTION_ACK).putExtra("extra_notification_id", o1));
    assertTrue(waitFor(() -> ackResults().contains(o1 + " NOTIF_ACKED")));

    // A boot broadcast reaches the push receiver, whose start keeps the trusted apps' registrations
    // and drops the outsider's.
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    shadowOf(Looper.getMainLooper()).idle();
    // The boot receiver's start request is only recorded by Robolectric, so the test reads its
    // intent, checks the Orca.START action, and passes it to onStartCommand itself.
    Intent started = shadowOf(app).getNextStartedService();
    assertEquals("Orca.START", started.getAction());
    service.get().onStartCommand(started, 0, startId++);
    // A bind from the outsider gets no binder; katana's bind returns the AIDL service.
    assertNull(service.get().onBind(from(app, outsider, "bind")));
    FbnsAidlService binder = (FbnsAidlService) service.get().onBind(from(app, katana, "bind"));
    // Compared as sets, since the order of the package list is not asserted.
    assertEquals(new HashSet<>(Arrays.asList(katana, orca)), new HashSet<>(packages(binder)));
    Bundle employee = new Bundle();
    employee.putBoolean("is_employee", true);
    // OP_SET_PREFERENCES goes through unregister and OP_GET_PREFERENCES through register; the
    // is_employee flag set by one is read back by the other.
    binder.unregister(new BufferingInterceptor(FbnsAidlStub.OP_SET_PREFERENCES, employee));
    Bundle answer = binder.register(new BufferingInterceptor(FbnsAidlStub.OP_GET_PREFERENCES, new Bundle())).data;
    assertTrue(answer.getBoolean("is_employee"));

    service.get().onStartCommand(
        from(app, orca, "com.facebook.rti.fbns.intent.UNREGISTER").putExtra("pkg_name", orca), 0, startId);
    // Once orca's unregistered broadcast arrives, only katana is left in the binder's list.
    assertTrue(waitFor(() -> !received(app, orca, "unregistered").isEmpty()));
    assertEquals(Arrays.asList(katana), packages(binder));
  }

  @Test
  public void refusesUnsignedCallersAndStopsWhenNoAppIsRegistered() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    AppProcess.startWithTermsAccepted(app);
    service = Robolectric.buildService(PreloadedFbnsService.class).create();
    // The test app's own package both sends and registers here.
    String pkg = app.getPackageName();

    // Without the caller's auth bundle neither a registration nor a bind is taken.
    Intent unsigned = new Intent("com.facebook.rti.fbns.intent.REGISTER").setPackage(pkg);
    // This intent has no auth bundle, so the registration is dropped.
    service.get().onStartCommand(unsigned.putExtra("pkg_name", pkg).putExtra("appid", "567"), 0, 1);
    assertNull(service.get().onBind(new Intent("bind").setPackage(pkg)));
    // The same bind, signed by the app itself, is accepted; its empty package list shows that the
    // unsigned registration was not kept.
    FbnsAidlService binder = (FbnsAidlService) service.get().onBind(signed(app, "bind"));
    assertTrue(packages(binder).isEmpty());

    // A start with no registered app stops the service again.
    service.get().onStartCommand(signed(app, "Orca.START"), 0, 2);
    // With no app registered, the Orca.START start makes the service stop itself.
    assertTrue(shadowOf(service.get()).isStoppedBySelf());
  }

  @Test
  // The registration store's wall clock follows the test's clock, so a token can grow old.
  @Config(instrumentedPackages = "com.facebook.rti.common.time")
  public void tokenOlderThanThirtyDaysIsRequestedFromTheGatewayAgain() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    AppProcess.startWithTermsAccepted(app);
    useStandInGateway(app);
    String katana = "com.facebook.katana";
    install(app, katana, TrustedSignatures.certificateOne);
    ShadowConnectivityManager network = shadowOf(app.getSystemService(ConnectivityManager.class));
    // Callbacks registered before the service exists are counted, so the checks at the end measure
    // only the service's own.
    int others = network.getNetworkCallbacks().size();
    service = Robolectric.buildService(PreloadedFbnsService.class).create();
    // Each start gets a fresh, signed REGISTER intent for katana.
    Supplier<Intent> register = () -> from(app, katana, "com.facebook.rti.fbns.intent.REGISTER")
        .putExtra("pkg_name", katana).putExtra("appid", "567");

    // The registration goes to the gateway (once or twice, as the gateway's stream comes up before
    // or after it), and each answer reaches the app.
    service.get().onStartCommand(register.get(), 0, 1);
    // Waits until katana has at least one answer and as many answers as the gateway saw
    // registrations; that count is then kept as asked.
    boolean answered = waitFor(() -> !received(app, katana, "registered").isEmpty()
        && received(app, katana, "registered").size() == server.registrations().size());
    assertTrue(
        "answers " + received(app, katana, "registered").size() + " of " + server.registrations().size(), answered);
    int asked = server.registrations().size();
    // Within its 30 days the stored token answers a registration; past them the gateway is asked.
    service.get().onStartCommand(register.get(), 0, 2);
    // A second registration within thirty days is answered from storage: katana gets one more
    // answer while the gateway's count stays at asked.
    assertTrue(waitFor(() -> received(app, katana, "registered").size() == asked + 1));
    assertEquals(asked, server.registrations().size());
    // 31 days on, the stored token is too old, so the next registration must reach the gateway
    // again.
    ShadowSystemClock.advanceBy(Duration.ofDays(31));
    service.get().onStartCommand(register.get(), 0, 3);
    assertTrue(waitFor(() -> server.registrations().size() > asked));
    assertTrue(waitFor(() -> received(app, katana, "registered").size() > asked + 1));

    // The running service watches the network once; stopped, it no longer does.
    assertEquals(others + 1, network.getNetworkCallbacks().size());
    // Destroying the service must drop its network callback; the field is nulled so end() does not
    // destroy the service a second time.
    service.destroy();
    service = null;
    assertEquals(others, network.getNetworkCallbacks().size());
  }
}
