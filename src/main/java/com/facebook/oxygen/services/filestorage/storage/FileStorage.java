/*
 * Stores caller-supplied files per user, app key and file key. save reads the whole descriptor
 * into memory, encrypts it with StorageCrypto if asked, writes it under
 * files/file_storage/<userId>/<hashed keys> through a temporary file, and then records the
 * metadata. retrieve reverses this, deleting and refusing files whose expiry has passed, and
 * delete removes the file before its row. All three methods key the database by appKey together
 * with userFileKey, so the same keys always reach the same row.
 */
package com.facebook.oxygen.services.filestorage.storage;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.base.app.context.AppContextProvider;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.oxygen.services.filestorage.db.FileStorageDb;
import com.facebook.oxygen.services.storage.db.StorageCrypto;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Keeps the files trusted callers upload: the bytes under the app's files dir (optionally
 * AES-GCM encrypted), the metadata (path, mode, size, expiry, encryption) in {@link FileStorageDb}.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class FileStorage {
  /**
   * The top folder under getFilesDir(); each user id gets its own subfolder beneath it.
   */
  private static final String ROOT_DIR = "file_storage";

  private final Context context = AppContextProvider.getAppContext();
  private final InjectProvider<FileStorageDb> db =
      InjectorRegistry.getProvider(BindingIds.FILE_STORAGE_DB);
  private final InjectProvider<StorageCrypto> crypto =
      InjectorRegistry.getProvider(StorageCrypto.class);

  public static final FileStorage create(int unused, InjectionContext context, Object obj) {
    return new FileStorage();
  }

  /** Copies the caller's file in, replacing any file stored under the same keys. */
  public void save(
      ParcelFileDescriptor input,
      long userId,
      String appKey,
      String fileKey,
      long mode,
      long size,
      long expiryMs,
      boolean encrypt)
      throws IOException {
    byte[] data;
    // AutoCloseInputStream closes the descriptor along with the stream, so save consumes the
    // caller's descriptor.
    try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(input)) {
      data = readAll(in);
    }
    // Encryption happens before anything is written, so with encrypt set only the encrypted bytes
    // reach disk; the flag is also recorded in the metadata below.
    if (encrypt) {
      data = crypto.get().encrypt(data);
    }
    File target = fileFor(userId, appKey, fileKey);
    File dir = target.getParentFile();
    // Creates files/file_storage/<userId> on the first save for that user and reuses the directory
    // afterwards.
    if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
      throw new IOException("Cannot create " + dir);
    }
    // Writing to a side file and then renaming keeps readers from seeing a half-written target; a
    // failure before the rename leaves any older target in place.
    File temp = new File(target.getPath() + ".tmp");
    try (OutputStream out = new FileOutputStream(temp)) {
      out.write(data);
    }
    // On failure the temporary file is removed and no metadata is written, so any existing row
    // still points at the previous file.
    if (!temp.renameTo(target)) {
      temp.delete();
      throw new IOException("Cannot move file into " + target);
    }
    // Written last, only after the file is in place; saving the same keys again produces the same
    // path.
    db.get()
        .insertFileMetadata(
            appKey, userFileKey(userId, fileKey), target.getPath(), mode, size, expiryMs, encrypt);
  }

  /** Writes the stored file to the caller's descriptor; an unknown or expired file is not found. */
  public void retrieve(long userId, String appKey, String fileKey, ParcelFileDescriptor output)
      throws IOException {
    FileStorageDb.FileMetadata metadata =
        db.get().getFileMetadata(appKey, userFileKey(userId, fileKey));
    if (metadata == null) {
      throw new FileNotFoundException("No file stored for " + appKey + "/" + fileKey);
    }
    // An expiry of 0 or less means no expiry. Example: expiry 1000 at time 1500 deletes the file
    // and its row and reports not found, while expiry 2000 at time 1500 is served.
    if (metadata.getExpiry() > 0 && metadata.getExpiry() <= System.currentTimeMillis()) {
      delete(userId, appKey, fileKey);
      throw new FileNotFoundException("Stored file expired for " + appKey + "/" + fileKey);
    }
    byte[] data;
    // The path comes from the metadata, not from fileFor, so the file is read from the path the
    // row stores.
    try (InputStream in = new FileInputStream(metadata.getPath())) {
      data = readAll(in);
    }
    // Only AES_GCM rows are decrypted; any other type is written out as stored.
    if (metadata.getEncryptionType() == FileStorageDb.EncryptionType.AES_GCM) {
      data = crypto.get().decrypt(data);
    }
    // Closing this stream also closes the caller's output descriptor.
    try (OutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(output)) {
      out.write(data);
    }
  }

  /** Removes the file and its metadata; false when nothing was stored under the keys. */
  public boolean delete(long userId, String appKey, String fileKey) {
    // The path is looked up first so the file can be removed before its row.
    String path = db.get().getFullPath(appKey, userFileKey(userId, fileKey));
    if (path == null) {
      return false;
    }
    // The row is dropped even if the file was already gone; the result comes from deleteFile.
    new File(path).delete();
    return db.get().deleteFile(appKey, userFileKey(userId, fileKey));
  }

  /**
   * The metadata is keyed by app and file key alone, so the user goes into the file key: each
   * user's row points at that user's file.
   */
  private static String userFileKey(long userId, String fileKey) {
    // Example: user 10 and key "photo" give "10/photo", while user 11 with the same key gives
    // "11/photo", a separate row.
    return userId + "/" + fileKey;
  }

  /** One file per user and key pair; the keys are hashed so they never form a path. */
  private File fileFor(long userId, String appKey, String fileKey) {
    File userDir = new File(new File(context.getFilesDir(), ROOT_DIR), String.valueOf(userId));
    // Hashing "appKey/fileKey" gives a fixed 64-character name, so separators or ".." in a key
    // never become path components.
    return new File(userDir, sha256Hex(appKey + "/" + fileKey));
  }

  private static String sha256Hex(String value) {
    try {
      byte[] digest =
          MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
      StringBuilder hex = new StringBuilder(digest.length * 2);
      for (byte b : digest) {
        // %02x pads each byte to two digits and prints negative bytes unsigned: -93 prints as "a3"
        // and 5 as "05".
        hex.append(String.format("%02x", b));
      }
      return hex.toString();
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    // Reads in 8 KiB chunks until read returns -1, so the whole content is held in memory at once.
    byte[] chunk = new byte[8192];
    int read;
    while ((read = in.read(chunk)) != -1) {
      buffer.write(chunk, 0, read);
    }
    return buffer.toByteArray();
  }
}
