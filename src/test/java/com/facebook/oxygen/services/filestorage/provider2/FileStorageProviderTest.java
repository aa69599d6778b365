/*
 * Exercises the file storage content providers through ContentResolver.call: the own authority
 * keeps files per calling package, the shared one belongs to no calling app, and every request
 * names a user. The helpers wrap upload_file, download_file and delete_file, handing over file
 * descriptors and a user_id in the extras, and run every call on one background executor because
 * the metadata store rejects the main thread. start installs the test key store, starts AppProcess
 * with terms accepted, waits for its gate and fixes the calling package; end stops the executor
 * and the process. Stored files land under files/file_storage/<user>, which the tests list to
 * prove nothing is left behind.
 */
package com.facebook.oxygen.services.filestorage.provider2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import com.facebook.di.BindingIds;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.firstparty.tos.TosTypes;
import com.facebook.oxygen.services.app.AppProcess;
import com.facebook.oxygen.services.filestorage.sync.FileStorageSyncState;
import com.facebook.oxygen.services.tos.TosStateListener;
import com.facebook.packing.PackedLong;
import com.facebook.oxygen.services.storage.db.TestAndroidKeyStore;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 5: the file storage providers' call methods, through the manifest's authorities. */
@RunWith(RobolectricTestRunner.class)
public class FileStorageProviderTest {
  private static final Uri OWN = Uri.parse("content://com.facebook.services.filestorage");
  private static final Uri SHARED = Uri.parse("content://com.facebook.services.filestorage.shared");
  private static final byte[] CONTENT = "stored bytes".getBytes(StandardCharsets.UTF_8);
  /**
   * A single thread keeps calls in order and always off the main thread.
   */
  private final ExecutorService binder = Executors.newSingleThreadExecutor();
  private Application app;
  /** The user the helpers' requests name. */
  private long user = 7L;

  @Before
  public void start() throws Exception {
    TestAndroidKeyStore.install();
    app = RuntimeEnvironment.getApplication();
    AppProcess.startWithTermsAccepted(app);
    // Setup fails unless gateOpens reports true within the 20_000 limit it is given.
    assertTrue(AppProcess.gateOpens(20_000));
    // The own provider stores under the calling app's package.
    shadowOf(app.getContentResolver().acquireContentProviderClient(OWN).getLocalContentProvider())
        .setCallingPackage("com.example.caller");
  }

  @After
  public void end() throws Exception {
    binder.shutdownNow();
    AppProcess.end();
  }

  /** Calls arrive on a binder thread, never the main one (the metadata store refuses that). */
  private Bundle call(Uri uri, String method, String key, Bundle extras) throws Exception {
    // get blocks until the call finishes and wraps any exception the provider throws in an
    // ExecutionException, which badRequestsAreRefused unwraps.
    return binder.submit(() -> app.getContentResolver().call(uri, method, key, extras)).get();
  }

  private Bundle upload(Uri uri, String key, byte[] content, boolean encrypt) throws Exception {
    return upload(uri, key, content, encrypt, null);
  }

  private Bundle upload(Uri uri, String key, byte[] content, boolean encrypt, Long ttl)
      throws Exception {
    // The content goes through a temp file handed over read-only; file_size is its byte length, 12
    // for CONTENT.
    File in = File.createTempFile("upload", null, app.getCacheDir());
    Files.write(in.toPath(), content);
    Bundle extras = new Bundle();
    extras.putParcelable(
        "input_file_descriptor", ParcelFileDescriptor.open(in, ParcelFileDescriptor.MODE_READ_ONLY));
    extras.putLong("user_id", user);
    extras.putLong("file_size", content.length);
    extras.putBoolean("encrypt", encrypt);
    // With no ttl the key is left out entirely rather than set to a default.
    if (ttl != null) {
      extras.putLong("ttl", ttl);
    }
    return call(uri, "upload_file", key, extras);
  }

  /** The downloaded bytes, or null when the provider answered null. */
  private byte[] download(Uri uri, String key) throws Exception {
    File out = File.createTempFile("download", null, app.getCacheDir());
    Bundle extras = new Bundle();
    extras.putParcelable(
        "output_file_descriptor",
        ParcelFileDescriptor.open(
            out, ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_TRUNCATE));
    extras.putLong("user_id", user);
    // A null answer returns null without reading the file, so a missing file is told apart from an
    // empty one.
    return call(uri, "download_file", key, extras) == null ? null : Files.readAllBytes(out.toPath());
  }

  private Bundle delete(Uri uri, String key) throws Exception {
    Bundle extras = new Bundle();
    extras.putLong("user_id", user);
    return call(uri, "delete_file", key, extras);
  }

  @Test
  public void uploadDownloadAndDeleteAFile() throws Exception {
    assertNotNull(upload(OWN, "photo", CONTENT, false));
    assertArrayEquals(CONTENT, download(OWN, "photo"));
    assertTrue(delete(OWN, "photo").getBoolean("deleted"));
    // A second delete of the same key reports false, not an error.
    assertFalse(delete(OWN, "photo").getBoolean("deleted"));
    assertNull(download(OWN, "photo"));
  }

  @Test
  public void twoUsersFilesUnderOneKeyStayApartAndDeleteSeparately() throws Exception {
    byte[] other = "user 11 bytes".getBytes(StandardCharsets.UTF_8);
    assertNotNull(upload(OWN, "photo", CONTENT, false));
    user = 11L;
    // User 11 cannot see user 7's file under the same key.
    assertNull(download(OWN, "photo"));
    assertNotNull(upload(OWN, "photo", CONTENT, false));
    // A second upload under the same key replaces the first, so the later bytes are served.
    assertNotNull(upload(OWN, "photo", other, false));
    assertArrayEquals(other, download(OWN, "photo"));
    user = 7L;
    assertArrayEquals(CONTENT, download(OWN, "photo"));
    assertTrue(delete(OWN, "photo").getBoolean("deleted"));
    user = 11L;
    assertArrayEquals(other, download(OWN, "photo"));
    assertTrue(delete(OWN, "photo").getBoolean("deleted"));
    // Nothing stays on disk once each user's file is deleted, the replaced one included.
    assertEquals(0, new File(app.getFilesDir(), "file_storage/7").listFiles().length);
    assertEquals(0, new File(app.getFilesDir(), "file_storage/11").listFiles().length);
  }

  @Test
  public void encryptedFileIsStoredSealedAndReadBackPlain() throws Exception {
    assertNotNull(upload(OWN, "secret", CONTENT, true));
    // Assumes the upload left exactly one file in user 7's directory; the check only shows the
    // plaintext does not appear in it.
    File stored = new File(app.getFilesDir(), "file_storage/7").listFiles()[0];
    assertFalse(new String(Files.readAllBytes(stored.toPath()), StandardCharsets.UTF_8)
        .contains("stored bytes"));
    assertArrayEquals(CONTENT, download(OWN, "secret"));
  }

  @Test
  public void sharedFilesBelongToNoCallingApp() throws Exception {
    assertNotNull(upload(SHARED, "common", CONTENT, false));
    // The same key misses under the own authority, so shared and per-package files stay apart.
    assertNull(download(OWN, "common"));
    assertArrayEquals(CONTENT, download(SHARED, "common"));
  }

  @Test
  public void badRequestsAreRefused() throws Exception {
    // No user id: upload fails; no descriptor: download fails; other methods throw.
    Bundle noUser = new Bundle();
    noUser.putParcelable(
        "input_file_descriptor",
        ParcelFileDescriptor.open(
            File.createTempFile("upload", null, app.getCacheDir()),
            ParcelFileDescriptor.MODE_READ_ONLY));
    // The descriptor points at an empty temp file; the missing user_id alone makes the upload
    // answer null.
    assertNull(call(OWN, "upload_file", "photo", noUser));
    Bundle noDescriptor = new Bundle();
    noDescriptor.putLong("user_id", 7L);
    assertNull(call(OWN, "download_file", "photo", noDescriptor));
    try {
      // An unknown method surfaces as UnsupportedOperationException, wrapped by the executor.
      call(OWN, "list_files", null, new Bundle());
      fail();
    } catch (ExecutionException e) {
      assertEquals(UnsupportedOperationException.class, e.getCause().getClass());
    }
  }

  @Test
  public void expiredFileIsNotServedAndIsRemoved() throws Exception {
    // A ttl of -1 leaves the file already expired at upload, so the download misses, removes it
    // from disk, and the delete finds nothing.
    assertNotNull(upload(OWN, "old", CONTENT, false, -1L));
    assertNull(download(OWN, "old"));
    assertEquals(0, new File(app.getFilesDir(), "file_storage/7").listFiles().length);
    assertFalse(delete(OWN, "old").getBoolean("deleted"));
  }

  /** StorageFlags.isAsyncWrites, which lets a declined main terms clear the stored files. */
  private static final long ASYNC_WRITES = 4611715097772425216L;

  @Test
  public void declinedMainTermsClearTheFilesOnlyWithAsyncWrites() throws Exception {
    assertNotNull(upload(OWN, "photo", CONTENT, false));
    TosStateListener sync = null;
    // Picks the FileStorageSyncState out of the registered terms listeners; the rest of the test
    // relies on one being registered.
    for (TosStateListener listener :
        Ultralight.<TosStateListener>getSet(BindingIds.TOS_STATE_LISTENERS)) {
      if (listener instanceof FileStorageSyncState) {
        sync = listener;
      }
    }
    // Before the flag is set, declining the main terms leaves the file in place; this call runs on
    // the test thread, the later ones on the binder executor.
    sync.onTosStateChanged(TosTypes.metaTos, false);
    assertArrayEquals(CONTENT, download(OWN, "photo"));

    SharedPreferences prefs = InjectorRegistry.getById(BindingIds.SHARED_PREFERENCES);
    // The override key is the flag's block index and lower bits inside /mc/.../ov, set true with a
    // synchronous commit.
    prefs.edit()
        .putBoolean(
            "/mc/" + PackedLong.blockIndex(ASYNC_WRITES) + "/" + PackedLong.lowerBits(ASYNC_WRITES)
                + "/ov",
            true)
        .commit();
    TosStateListener listener = sync;
    // Even with the flag on, declining the other terms keeps the file; only the main terms clear
    // it.
    binder.submit(() -> listener.onTosStateChanged(TosTypes.waTos, false)).get();
    assertArrayEquals(CONTENT, download(OWN, "photo"));
    binder.submit(() -> listener.onTosStateChanged(TosTypes.metaTos, false)).get();
    assertNull(download(OWN, "photo"));
    assertEquals(0, new File(app.getFilesDir(), "file_storage/7").listFiles().length);
  }
}
