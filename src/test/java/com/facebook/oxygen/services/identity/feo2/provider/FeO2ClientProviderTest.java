/*
 * Calls the identity content provider by its authority from a single worker thread and checks the
 * returned Bundles. The binder shadow's calling pid and uid are set so calls appear to come from
 * another process or app. Start launches the process with terms accepted, waits for its gate and
 * gives this package a signing certificate, which installSignedLikeThisApp copies to each
 * installed caller. The main case plays both sides: the device registers and starts sessions
 * through the provider, while challenge rebuilds the server's view from the same injected
 * protocol, attribute and key chain objects, seals a nonce and expects authenticate to return it.
 * Refusals come back either as an "@exception@" bundle or as an exception wrapped by the executor.
 */
package com.facebook.oxygen.services.identity.feo2.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Process;
import com.facebook.di.BindingIds;
import com.facebook.inject.Ultralight;
import com.facebook.mobileidservices.feo2.core.bytes.ImmutableBytes;
import com.facebook.mobileidservices.feo2.core.cache.AttributeFetcher2;
import com.facebook.mobileidservices.feo2.core.cache.AttributeSnapshot;
import com.facebook.mobileidservices.feo2.core.cache.HandshakeHash;
import com.facebook.mobileidservices.feo2.core.cache.ProtocolFactory;
import com.facebook.mobileidservices.feo2.core.crypto.HkdfKeyChain;
import com.facebook.mobileidservices.feo2.core.crypto.KeyDerivation;
import com.facebook.mobileidservices.feo2.core.protocol.FeO2ProtocolSuite;
import com.facebook.mobileidservices.feo2.core.protocol.KeyAgreement;
import com.facebook.mobileidservices.feo2.core.protocol.ProtocolConfig;
import com.facebook.oxygen.services.app.AppProcess;
import com.facebook.oxygen.services.identity.config.KillSwitchConfig;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.primitives.Bytes;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.crypto.agreement.X25519Agreement;
import org.bouncycastle.crypto.params.X25519PrivateKeyParameters;
import org.bouncycastle.crypto.params.X25519PublicKeyParameters;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

/** Job 6: the identity provider's call methods, through the manifest's authority. */
@RunWith(RobolectricTestRunner.class)
public class FeO2ClientProviderTest {
  /**
   * Matches the provider's authority, so the content resolver routes every call below to it.
   */
  private static final Uri URI = Uri.parse("content://com.facebook.services.identity.feo2.api");
  /**
   * A single thread, so calls run one at a time, in submission order and off the main thread.
   */
  private final ExecutorService binder = Executors.newSingleThreadExecutor();
  private Application app;

  @Before
  public void start() throws Exception {
    app = RuntimeEnvironment.getApplication();
    AppProcess.startWithTermsAccepted(app);
    // Waits up to 20 seconds for the process gate, since every provider call below depends on the
    // started process.
    assertTrue(AppProcess.gateOpens(20_000));
    // Sessions are kept per calling app, named by its packages and its signing certificate.
    shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
        new Signature[] {new Signature(new byte[] {0x30, 0x01, 0x02})};
  }

  @After
  public void end() throws Exception {
    binder.shutdownNow();
    AppProcess.end();
  }

  /** Calls arrive on a binder thread, never the main one (the session store refuses that). */
  private Bundle call(String method, Bundle extras) throws Exception {
    // get blocks until the call returns. An exception thrown by the provider arrives wrapped in
    // ExecutionException, which the kill switch and permission cases unwrap.
    return binder.submit(() -> app.getContentResolver().call(URI, method, null, extras)).get();
  }

  /**
   * The same names go into the register request and the challenge and form the set the secret is
   * fetched for, so all three must stay in step.
   */
  private static final String[] ATTRIBUTES = {"aux_account", "device_cookie"};

  /** A register request: suite 4 (X25519) naming the attributes the device vouches for. */
  private static byte[] registerMessage() {
    // Strings and vectors must be written before the table that points to them is started, so each
    // item's name and empty data vector are created first.
    FlatBufferBuilder b = new FlatBufferBuilder();
    int[] items = new int[ATTRIBUTES.length];
    for (int i = 0; i < items.length; i++) {
      int name = b.createString(ATTRIBUTES[i]);
      int data = b.createByteVector(new byte[0]);
      b.startTable(2);
      b.addOffset(0, name, 0);
      b.addOffset(1, data, 0);
      items[i] = b.endTable();
    }
    int itemVector = b.createVectorOfTables(items);
    b.startTable(2);
    // The last argument is the field's default; flatbuffers leaves out a field equal to its
    // default, so an int of 0 would not be written.
    b.addInt(0, 4, 0);
    b.addOffset(1, itemVector, 0);
    b.finish(b.endTable());
    // sizedByteArray copies only the finished bytes, from the builder's current start to the end
    // of its buffer.
    return b.sizedByteArray();
  }

  /**
   * Installs another app signed with this app's certificate that asks for the identity
   * permissions: the platform grants it each one this app's manifest declares at signature level.
   */
  private void installSignedLikeThisApp(String packageName, int uid) throws Exception {
    PackageManager pm = app.getPackageManager();
    PackageInfo caller = new PackageInfo();
    caller.packageName = packageName;
    caller.applicationInfo = new ApplicationInfo();
    caller.applicationInfo.packageName = packageName;
    caller.applicationInfo.uid = uid;
    // Copying this package's signatures, set in start to a single certificate, is what gives the
    // installed caller the same signing certificate.
    caller.signatures =
        pm.getPackageInfo(app.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
    caller.requestedPermissions =
        new String[] {
          "com.facebook.services.fbpermission.FEO2",
          "com.facebook.services.fbpermission.FEO2_IMPLICIT_CALLER",
          "com.facebook.services.fbpermission.FEO2_READ_DEVICE_COOKIE"
        };
    // Flags start at 0, meaning requested but not granted; only permissions found declared with
    // signature protection are switched to granted.
    caller.requestedPermissionsFlags = new int[caller.requestedPermissions.length];
    for (int i = 0; i < caller.requestedPermissions.length; i++) {
      try {
        if (pm.getPermissionInfo(caller.requestedPermissions[i], 0).getProtection()
            == PermissionInfo.PROTECTION_SIGNATURE) {
          caller.requestedPermissionsFlags[i] = PackageInfo.REQUESTED_PERMISSION_GRANTED;
        }
      } catch (PackageManager.NameNotFoundException undeclared) {
        // A permission nobody declares is granted to nobody.
      }
    }
    // The package is installed and then mapped to the uid, so lookups by calling uid resolve to
    // it.
    shadowOf(pm).installPackage(caller);
    shadowOf(pm).setPackagesForUid(uid, packageName);
  }

  @Test
  public void appsSignedLikeThisOneRegisterStartAndAuthenticate() throws Exception {
    // Two apps with different uids each run the whole flow, the second after the first has
    // registered and used its sessions.
    for (int uid : new int[] {12346, 12347}) {
      installSignedLikeThisApp("com.example.signed" + uid, uid);
      // A pid one above this process's, together with the installed app's uid, makes the provider
      // see a call from another app; both stay set for the rest of the pass.
      ShadowBinder.setCallingPid(Process.myPid() + 1);
      ShadowBinder.setCallingUid(uid);
      // query only reports capabilities; a non-empty array shows the caller passed the provider's
      // checks.
      assertTrue(call("query", new Bundle()).getByteArray("capabilities").length > 0);

      Bundle aux = new Bundle();
      // The aux_account value differs per uid, and the same bundle goes to register, to
      // authenticate and to challenge, so both sides derive from identical attributes.
      aux.putByteArray("aux_account", ("user-" + uid).getBytes(StandardCharsets.UTF_8));
      Bundle register = new Bundle();
      register.putByteArray("requestMessage", registerMessage());
      register.putBundle("auxAttributes", aux);
      Bundle registered = call("register", register);
      // The Bundle's text is the assertion message, so an error bundle shows up in a failure.
      assertNotNull(String.valueOf(registered), registered.getByteArray("verifier"));

      // The server's side, with the app's own primitives: it holds the verifier key (register
      // seals it for the server; here it is rebuilt from the same attributes), seals a nonce with
      // the key both sides derive and asks for it back.
      byte[] nonce = "server nonce".getBytes(StandardCharsets.UTF_8);
      Bundle authenticate = new Bundle();
      authenticate.putBundle("auxArguments", aux);
      // Slot 0 of the start message is the device's ephemeral public key, which the server half
      // agrees with.
      byte[] ephemeral = field(call("start", new Bundle()).getByteArray("startMessage"), 0);
      // challenge also runs on the worker thread, like the provider calls, rather than on the
      // test's main thread.
      authenticate.putByteArray("challenge", binder.submit(() -> challenge(aux, ephemeral, nonce)).get());
      // answer fails the case unless a response is present; the nonce read from slot 1 of that
      // response must equal the one sealed.
      assertArrayEquals(nonce, answer(authenticate));
      // The session was single-use.
      assertNotNull(call("authenticate", authenticate).getBundle("@exception@"));

      // A session started for several uses answers each challenge of the server.
      Bundle multi = new Bundle();
      // maxSessionAmount 2 lets the one started session answer two challenges; each pass of the
      // loop below seals a fresh challenge against the same ephemeral key.
      multi.putInt("maxSessionAmount", 2);
      byte[] multiEphemeral = field(call("start", multi).getByteArray("startMessage"), 0);
      // Set on the bundle reused from the single-use case, so its aux arguments stay the same.
      authenticate.putBoolean("allowMultiSession", true);
      for (int use = 0; use < 2; use++) {
        authenticate.putByteArray(
            "challenge", binder.submit(() -> challenge(aux, multiEphemeral, nonce)).get());
        assertArrayEquals(nonce, answer(authenticate));
      }
    }
  }

  /** The nonce in the device's answer to a challenge; fails with the error the device gave. */
  private byte[] answer(Bundle authenticate) throws Exception {
    Bundle answered = call("authenticate", authenticate);
    assertNotNull(String.valueOf(answered), answered.getByteArray("response"));
    // Slot 1 of the response table carries the nonce the device opened.
    return field(answered.getByteArray("response"), 1);
  }

  /**
   * Passed with the attribute secret to derive the verifier seed, hashed to start the key chain,
   * and written into the challenge so the device can repeat both steps.
   */
  private static final byte[] SALT = new byte[32];

  private byte[] challenge(Bundle aux, byte[] ephemeral, byte[] nonce) throws Exception {
    // Built from the injected factory so the server half uses the app's own key agreement,
    // transcript and hash function instead of copies of them.
    ProtocolConfig protocol =
        ((ProtocolFactory) Ultralight.get(BindingIds.PROTOCOL_FACTORY))
            .createProtocol(FeO2ProtocolSuite.FEO2_SCRYPT_X25519_AES256CTR_SHA256);
    // Fetches the attribute secret for both listed names, supplying the aux_account value from the
    // bundle, with a 10 second limit.
    byte[] secret =
        ((AttributeFetcher2) Ultralight.get(BindingIds.ATTRIBUTE_FETCHER2))
            .fetchAttributes(
                app,
                new AttributeSnapshot(
                    ImmutableSet.copyOf(ATTRIBUTES),
                    ImmutableMap.of("aux_account", ImmutableBytes.of(aux.getByteArray("aux_account")))),
                Duration.ofSeconds(10));
    // Deriving from the same salt and secret rebuilds the verifier key pair; only its encoded
    // public half is used below.
    KeyAgreement.KeyPair2 verifier =
        protocol.getKeyAgreement().createKeyFromSeed(protocol.getGroupParams().derive(SALT, secret));
    byte[] verifierPublic = protocol.getKeyAgreement().createKeyCodec().encodePublicKey(verifier);
    // A fresh server key for every challenge.
    X25519PrivateKeyParameters server = new X25519PrivateKeyParameters(new SecureRandom());

    // The challenge table holds the salt in slot 0, the server's public key in slot 1 and the
    // attribute names in slot 2. Unlike the register items, each item carries only its name, and
    // only three of the four reserved slots are written.
    FlatBufferBuilder b = new FlatBufferBuilder();
    int salt = b.createByteVector(SALT);
    int serverPublic = b.createByteVector(server.generatePublicKey().getEncoded());
    int[] items = new int[ATTRIBUTES.length];
    for (int i = 0; i < items.length; i++) {
      int name = b.createString(ATTRIBUTES[i]);
      b.startTable(2);
      b.addOffset(0, name, 0);
      items[i] = b.endTable();
    }
    int itemVector = b.createVectorOfTables(items);
    b.startTable(4);
    b.addOffset(0, salt, 0);
    b.addOffset(1, serverPublic, 0);
    b.addOffset(2, itemVector, 0);
    b.finish(b.endTable());
    byte[] table = b.sizedByteArray();
    // 12-byte IV, the ciphertext of the nonce, then the 16-byte GCM tag: for the 12-byte "server
    // nonce" that makes 12 + 12 + 16 = 40.
    int sealedLength = 12 + nonce.length + 16;
    // Each length is a 2-byte short in ByteBuffer's default big-endian order, so the prefix is 2 +
    // table length + 2 bytes.
    ByteBuffer prefix = ByteBuffer.allocate(2 + table.length + 2);
    prefix.putShort((short) table.length).put(table).putShort((short) sealedLength);

    KeyDerivation transcript = protocol.getTranscript();
    HkdfKeyChain chain =
        ((HkdfKeyChain.Factory) Ultralight.get(BindingIds.HKDF_KEY_CHAIN_FACTORY))
            .create(transcript, transcript.hash(SALT));
    // Order matters: the chain absorbs the server-verifier agreement, then the server-ephemeral
    // agreement, then the handshake hash. The device must absorb the same three in the same order
    // for expand to give the same key.
    chain.absorb(agree(server, verifierPublic)).absorb(agree(server, ephemeral));
    // The handshake hash covers the ephemeral key and then the prefix (both lengths and the
    // table), but not the IV or the ciphertext.
    chain.absorb(
        ((HandshakeHash.HandshakeHashFactory) Ultralight.get(BindingIds.HANDSHAKE_HASH_FACTORY))
            .create(transcript).update(ephemeral).update(prefix.array()).getHash());
    // The IV travels in clear right after the prefix, so the device reads it from the message.
    byte[] iv = new byte[12];
    Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
    // The AES key length is the hash function's key size; the 128-bit tag matches the 16 bytes
    // counted in sealedLength.
    aes.init(
        Cipher.ENCRYPT_MODE,
        new SecretKeySpec(chain.expand(protocol.getHashFunction().getKeySize()), "AES"),
        new GCMParameterSpec(128, iv));
    // Message layout: prefix, IV, then ciphertext with the tag that doFinal appends.
    return Bytes.concat(prefix.array(), iv, aes.doFinal(nonce));
  }

  /**
   * X25519 with Bouncy Castle: the shared secret of our private key and the other side's encoded
   * public key, read from offset 0.
   */
  private static byte[] agree(X25519PrivateKeyParameters own, byte[] otherPublic) {
    X25519Agreement agreement = new X25519Agreement();
    agreement.init(own);
    byte[] shared = new byte[agreement.getAgreementSize()];
    agreement.calculateAgreement(new X25519PublicKeyParameters(otherPublic, 0), shared, 0);
    return shared;
  }

  /** A byte-vector field of a flatbuffer table (the device's salted payloads). */
  private static byte[] field(byte[] message, int slot) {
    class Payload extends Table {
      byte[] read() {
        ByteBuffer bb = ByteBuffer.wrap(message).order(ByteOrder.LITTLE_ENDIAN);
        __reset(bb.getInt(0), bb);
        ByteBuffer v = __vector_as_bytebuffer(4 + 2 * slot, 1);
        byte[] out = new byte[v.remaining()];
        v.get(out);
        return out;
      }
    }
    return new Payload().read();
  }

  @Test
  public void badRequestsComeBackAsErrorBundles() throws Exception {
    // register needs its request message; an unknown method is refused; authenticate needs a
    // started session.
    assertNotNull(call("register", new Bundle()).getBundle("@exception@"));
    assertNotNull(call("sign", new Bundle()).getBundle("@exception@"));
    Bundle challenge = new Bundle();
    challenge.putByteArray("challenge", new byte[] {1, 2, 3});
    // Only a challenge is given, with no started session and no aux arguments.
    assertNotNull(call("authenticate", challenge).getBundle("@exception@"));
  }

  @Test
  public void anotherProcessIsServedOnlyWhileTheKillSwitchIsOff() throws Exception {
    // Only the pid changes, so the call comes from another process running with this app's uid.
    ShadowBinder.setCallingPid(Process.myPid() + 1);
    assertNotNull(call("query", new Bundle()).getByteArray("capabilities"));
    ((KillSwitchConfig) Ultralight.get(BindingIds.KILL_SWITCH)).setMasterKillSwitch(true);
    try {
      // With the master kill switch set, the provider throws instead of returning an error bundle,
      // and the executor wraps the exception.
      call("query", new Bundle());
      fail();
    } catch (ExecutionException e) {
      assertEquals("Master killswitch engaged", e.getCause().getMessage());
    }
  }

  @Test
  public void anotherAppIsServedOnlyWithTheFeo2Permission() throws Exception {
    PackageInfo caller = new PackageInfo();
    caller.packageName = "com.example.caller";
    caller.applicationInfo = new ApplicationInfo();
    caller.applicationInfo.packageName = caller.packageName;
    caller.applicationInfo.uid = 12345;
    caller.requestedPermissions = new String[] {"com.facebook.services.fbpermission.FEO2"};
    // Flag 0 means the permission is requested but not granted, so the first query is refused.
    caller.requestedPermissionsFlags = new int[] {0};
    shadowOf(app.getPackageManager()).installPackage(caller);
    shadowOf(app.getPackageManager()).setPackagesForUid(12345, caller.packageName);
    ShadowBinder.setCallingUid(12345);
    try {
      call("query", new Bundle());
      fail();
    } catch (ExecutionException e) {
      assertEquals(SecurityException.class, e.getCause().getClass());
    }
    // Changes the installed package's flags in place; the same query then succeeds, so the grant
    // alone decides.
    shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(caller.packageName)
        .requestedPermissionsFlags[0] = PackageInfo.REQUESTED_PERMISSION_GRANTED;
    assertNotNull(call("query", new Bundle()).getByteArray("capabilities"));
  }
}
