package com.facebook.oxygen.services.identity.feo2.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.content.pm.Signature;
import android.os.Bundle;
import com.facebook.oxygen.services.app.AppProcess;
import com.google.flatbuffers.FlatBufferBuilder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 6: the identity provider's call methods, through the manifest's authority. */
@RunWith(RobolectricTestRunner.class)
public class FeO2ClientProviderTest {
  private static final Uri URI = Uri.parse("content://com.facebook.services.identity.feo2.api");
  private Application app;

  @Before
  public void start() throws Exception {
    app = RuntimeEnvironment.getApplication();
    AppProcess.startWithTermsAccepted(app);
    // The test host installs no provider of the manifest: this one goes in under its authority there.
    Robolectric.setupContentProvider(FeO2ClientProvider.class, URI.getAuthority());
    // Sessions are kept per calling app, named by its packages and its signing certificate.
    shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
        new Signature[] {new Signature(new byte[] {0x30, 0x01, 0x02})};
  }

  @After
  public void end() throws Exception {
    AppProcess.end();
  }

  /** Calls arrive on a binder thread, never the main one (the session store refuses that). */
  private Bundle call(String method, Bundle extras) throws Exception {
    return Executors.newSingleThreadExecutor()
        .submit(() -> app.getContentResolver().call(URI, method, null, extras))
        .get();
  }

  /** A register request: suite 4 (X25519) naming one caller-supplied attribute. */
  private static byte[] registerMessage(String attribute) {
    FlatBufferBuilder b = new FlatBufferBuilder();
    int name = b.createString(attribute);
    int data = b.createByteVector(new byte[0]);
    b.startTable(2);
    b.addOffset(0, name, 0);
    b.addOffset(1, data, 0);
    int item = b.endTable();
    int items = b.createVectorOfTables(new int[] {item});
    b.startTable(2);
    b.addInt(0, 4, 0);
    b.addOffset(1, items, 0);
    b.finish(b.endTable());
    return b.sizedByteArray();
  }

  @Test
  public void queryRegisterAndStartAnswerWithTheirPayloads() throws Exception {
    assertTrue(call("query", new Bundle()).getByteArray("capabilities").length > 0);

    Bundle aux = new Bundle();
    aux.putByteArray("aux_account", "user-1".getBytes(StandardCharsets.UTF_8));
    Bundle register = new Bundle();
    register.putByteArray("requestMessage", registerMessage("aux_account"));
    register.putBundle("auxAttributes", aux);
    Bundle registered = call("register", register);
    assertNotNull(String.valueOf(registered), registered.getByteArray("verifier"));

    Bundle started = call("start", new Bundle());
    assertTrue(started.getByteArray("startMessage").length > 0);
  }

  @Test
  public void badRequestsComeBackAsErrorBundles() throws Exception {
    // register needs its request message; an unknown method is refused; authenticate needs a
    // started session.
    assertNotNull(call("register", new Bundle()).getBundle("@exception@"));
    assertNotNull(call("sign", new Bundle()).getBundle("@exception@"));
    Bundle challenge = new Bundle();
    challenge.putByteArray("challenge", new byte[] {1, 2, 3});
    assertNotNull(call("authenticate", challenge).getBundle("@exception@"));
  }
}
