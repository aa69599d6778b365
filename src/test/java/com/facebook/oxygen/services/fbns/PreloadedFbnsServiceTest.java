package com.facebook.oxygen.services.fbns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import com.facebook.distribgw.standin.PushGatewayServer;
import com.facebook.oxygen.services.app.AppProcess;
import com.facebook.oxygen.services.configuration.ServicesConfigProvider;
import com.facebook.push.fbns.ipc.BufferingInterceptor;
import com.facebook.push.fbns.ipc.FbnsAidlService;
import com.facebook.rti.common.config.FbnsConfig;
import com.facebook.rti.common.fbnssecureintent.SecureContextHelper;
import com.facebook.rti.push.service.FbnsAidlStub;
import com.facebook.rti.pushv2.delivery.AckReceiveHelper;
import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Job 7: the push service, as the manifest names it, against the loopback push gateway. */
@RunWith(RobolectricTestRunner.class)
public class PreloadedFbnsServiceTest {
  private static final String[] TRUST = {
    "javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"
  };
  private PushGatewayServer server;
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

  private static Intent signed(Application app, String action) {
    Intent intent = new Intent(action).setPackage(app.getPackageName());
    return new SecureContextHelper.Builder().setContext(app).build().appendAuthBundleToIntent(intent);
  }

  /** The last RECEIVE broadcast of this type ("registered", "message"), or null. */
  private static Intent lastReceive(Application app, String type) {
    List<Intent> sent = shadowOf(app).getBroadcastIntents();
    for (int i = sent.size() - 1; i >= 0; i--) {
      if ("com.facebook.rti.fbns.intent.RECEIVE".equals(sent.get(i).getAction())
          && type.equals(sent.get(i).getStringExtra("receive_type"))) {
        return sent.get(i);
      }
    }
    return null;
  }

  private static List<String> packages(FbnsAidlService binder) {
    return binder.register(new BufferingInterceptor(FbnsAidlStub.OP_GET_REGISTERED_PACKAGES, new Bundle()))
        .data.getStringArrayList("package_names");
  }

  private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(100);
    }
    return condition.getAsBoolean();
  }

  @Test
  public void registersDeliversAcksAndAnswersOnItsBinder() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    AppProcess.startWithTermsAccepted(app);
    server = new PushGatewayServer();
    File trust = server.writeTrustStore(new File(app.getCacheDir(), "gateway-trust.p12"));
    String[] values = {trust.getPath(), "standin", "PKCS12"};
    for (int i = 0; i < values.length; i++) {
      System.setProperty(TRUST[i], values[i]);
    }
    FbnsConfig.getInstance().getPreferencesManager(app).create(app, "rti.mqtt.oxygen_fbns_config")
        .edit().putString("dgw_endpoint_override", server.endpoint()).commit();
    String pkg = app.getPackageName();
    // The device ids handed in through the configuration provider go to the gateway.
    ContentValues ids = new ContentValues();
    ids.put("device_id", "device-1");
    ids.put("family_device_id", "family-1");
    Uri config = Uri.parse("content://com.facebook.services.configuration");
    Robolectric.setupContentProvider(ServicesConfigProvider.class, config.getAuthority());
    assertEquals(2, app.getContentResolver().update(config, ids, null, null));

    // A boot broadcast reaches the push receiver, which starts the service.
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    shadowOf(Looper.getMainLooper()).idle();
    Intent started = shadowOf(app).getNextStartedService();
    assertEquals("Orca.START", started.getAction());

    service = Robolectric.buildService(PreloadedFbnsService.class, started).create();
    Intent register = signed(app, "com.facebook.rti.fbns.intent.REGISTER").putExtra("pkg_name", pkg).putExtra("appid", "567");
    service.get().onStartCommand(register, 0, 1);
    // The token the gateway issues reaches the app in a registration broadcast.
    assertTrue(waitFor(() -> lastReceive(app, "registered") != null));
    assertEquals(server.tokenFor(pkg), lastReceive(app, "registered").getStringExtra("data"));
    String group = server.requestHeaders().get(0);
    assertTrue(group, group.contains("x-dgw-deviceid: device-1\n")
        && group.contains("x-dgw-fdid: family-1"));

    String notifId = server.notify(pkg, "{\"title\":\"hello\"}");
    assertTrue(waitFor(() -> lastReceive(app, "message") != null));
    Intent delivered = lastReceive(app, "message");
    assertEquals(pkg, delivered.getPackage());
    assertEquals("{\"title\":\"hello\"}", delivered.getStringExtra("data"));
    assertTrue(waitFor(() -> server.notificationsAcked().contains(notifId)));
    // The delivery outcome is acked on the ack stream, then the app's own acknowledgement.
    assertTrue(waitFor(() -> server.acks().toString().contains("BROADCAST_SENT")));
    app.sendBroadcast(signed(app, AckReceiveHelper.ACTION_ACK).putExtra("extra_notification_id", notifId));
    assertTrue(waitFor(() -> server.acks().toString().contains("NOTIF_ACKED")));

    FbnsAidlService binder = (FbnsAidlService) service.get().onBind(signed(app, "bind"));
    assertNotNull(binder);
    assertEquals("[" + pkg + "]", packages(binder).toString());
    Bundle employee = new Bundle();
    employee.putBoolean("is_employee", true);
    binder.unregister(new BufferingInterceptor(FbnsAidlStub.OP_SET_PREFERENCES, employee));
    Bundle answer = binder.register(new BufferingInterceptor(FbnsAidlStub.OP_GET_PREFERENCES, new Bundle())).data;
    assertTrue(answer.getBoolean("is_employee"));

    service.get().onStartCommand(signed(app, "com.facebook.rti.fbns.intent.UNREGISTER").putExtra("pkg_name", pkg), 0, 2);
    assertTrue(waitFor(() -> packages(binder).isEmpty()));
  }

  @Test
  public void refusesUnsignedCallersAndStopsWhenNoAppIsRegistered() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    AppProcess.startWithTermsAccepted(app);
    service = Robolectric.buildService(PreloadedFbnsService.class).create();
    String pkg = app.getPackageName();

    // Without the caller's auth bundle neither a registration nor a bind is taken.
    Intent unsigned = new Intent("com.facebook.rti.fbns.intent.REGISTER").setPackage(pkg);
    service.get().onStartCommand(unsigned.putExtra("pkg_name", pkg).putExtra("appid", "567"), 0, 1);
    assertNull(service.get().onBind(new Intent("bind").setPackage(pkg)));
    FbnsAidlService binder = (FbnsAidlService) service.get().onBind(signed(app, "bind"));
    assertTrue(packages(binder).isEmpty());

    // A start with no registered app stops the service again.
    service.get().onStartCommand(signed(app, "Orca.START"), 0, 2);
    assertTrue(shadowOf(service.get()).isStoppedBySelf());
  }
}
