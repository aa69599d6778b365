/*
 * Drives HeliumSandboxedService through Robolectric, building a fresh service for each case and
 * calling onBind with an intent that carries the split path, the entry class and method, and the
 * dex offset and size. One case packs the test tree's compiled split.Trampoline classes into a
 * temporary jar. It binds through the dex class loader shadow and sends a parcel through the
 * returned binder. The other cases expect onBind to throw and match the exception's class and
 * message. Each case ends by resetting the shadowed binder caller and ending the app process, so a
 * calling uid set in one case cannot carry into the next.
 */
package com.facebook.oxygen.services.helium.trampoline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import com.facebook.oxygen.services.app.AppProcess;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBinder;

/**
 * Job 12: a bind loads the split APK or DEX the intent names and returns its entry point's binder.
 * The JVM loads no dex: without the test's dex class loader shadow the loads fail the way a
 * missing split does; with it, a split is a jar of the test tree's classes.
 */
@RunWith(RobolectricTestRunner.class)
public class HeliumSandboxedServiceTest {

  @After
  public void end() throws Exception {
    // The uid set by onlyTrustedCallersAndKnownActionsAreServed stays on the binder shadow until
    // reset, so it is cleared here before the next case builds its service.
    ShadowBinder.reset();
    AppProcess.end();
  }

  private static Service service() {
    return Robolectric.buildService(HeliumSandboxedService.class).create().get();
  }

  /**
   * Every extra except the action and the path is fixed: the entry point is split.Trampoline.bind,
   * read from offset 0 for 16 bytes. Offset and size are put as longs, not ints.
   */
  private static Intent bind(String action, String apk) {
    return new Intent(action)
        .putExtra("split_apk_path", apk)
        .putExtra("class_entry_point", "split.Trampoline")
        .putExtra("method_entry_point", "bind")
        .putExtra("dex_file_offset", 0L)
        .putExtra("dex_file_size", 16L);
  }

  /**
   * Returns the thrown exception as "SimpleName: message" so callers can match either part. fail
   * throws AssertionError, which is not a RuntimeException, so a bind that succeeds escapes this
   * catch and fails the case instead of returning null.
   */
  private static String failure(Service service, Intent intent) {
    try {
      service.onBind(intent);
      fail("bound without a loadable entry point");
      return null;
    } catch (RuntimeException e) {
      return e.getClass().getSimpleName() + ": " + e.getMessage();
    }
  }

  @Test
  @Config(shadows = ShadowBaseDexClassLoader.class)
  public void bindBySplitApkReturnsTheEntryPointsBinder() throws Exception {
    File split = File.createTempFile("split", ".apk");
    try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(split))) {
      // Copies the outer class and its first anonymous inner class byte for byte from the test
      // classpath. A missing resource gives a null stream and a NullPointerException at
      // transferTo.
      for (String entry : new String[] {"split/Trampoline.class", "split/Trampoline$1.class"}) {
        jar.putNextEntry(new JarEntry(entry));
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(entry)) {
          in.transferTo(jar);
        }
      }
    }
    // With the shadow in force, the jar is loaded as the split, and the returned binder answers
    // with the action name followed by the string it was sent.
    IBinder binder = service().onBind(bind("bind_by_loading_split_apk_file", split.getPath()));
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    data.writeString("ping");
    // FIRST_CALL_TRANSACTION is the lowest user transaction code; transact returns true when the
    // binder handled the call.
    assertTrue(binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0));
    assertEquals("bind_by_loading_split_apk_file: ping", reply.readString());
    split.delete();
  }

  @Test
  public void bindLoadsTheSplitAndLooksForTheEntryPoint() throws Exception {
    File split = File.createTempFile("split", ".apk");
    // Without the shadow the JVM cannot load the empty temp file as dex, so the APK action ends at
    // the entry point lookup. The DEX action gets a path that does not exist and stops earlier, at
    // the file check.
    String apk = failure(service(), bind("bind_by_loading_split_apk_file", split.getPath()));
    assertTrue(apk, apk.contains("class entry point was not found"));
    String dex = failure(service(), bind("bind_by_loading_split_dex_file", split.getPath() + ".gone"));
    assertTrue(dex, dex.contains("Couldn't find the provided APK file"));
    split.delete();
  }

  @Test
  public void onlyTrustedCallersAndKnownActionsAreServed() {
    // An action with no extras is rejected as an illegal argument. An action other than the two
    // bind actions is unsupported even when every extra is present.
    Intent missingParams = new Intent("bind_by_loading_split_apk_file");
    assertTrue(failure(service(), missingParams).startsWith("IllegalArgumentException"));
    assertTrue(failure(service(), bind("another_action", "/x.apk")).startsWith("UnsupportedOperationException"));

    // A uid one above this process's makes the caller another app, and the bind is then refused
    // with a SecurityException even though the action and extras are valid.
    ShadowBinder.setCallingUid(android.os.Process.myUid() + 1);
    assertTrue(Binder.getCallingUid() != android.os.Process.myUid());
    String refused = failure(service(), bind("bind_by_loading_split_apk_file", "/x.apk"));
    assertTrue(refused, refused.startsWith("SecurityException"));
  }
}
