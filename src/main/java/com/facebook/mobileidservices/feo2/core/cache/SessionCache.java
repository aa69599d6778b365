package com.facebook.mobileidservices.feo2.core.cache;

import android.content.Context;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.mobileidservices.feo2.core.cache.CachedSession.CachedSessionSerializer;
import com.facebook.mobileidservices.feo2.core.cache.SessionBundle.SessionBundleSerializer;
import com.facebook.mobileidservices.feo2.core.protocol.FeO2ProtocolSuite;
import com.facebook.mobileidservices.feo2.core.protocol.KeyAgreement;
import com.facebook.mobileidservices.feo2.exception.FeO2Exception;
import com.facebook.mobileidservices.feo2.support.FeO2Logger;
import com.facebook.mobileidservices.feo2.support.SecureStore;
import com.facebook.secure.trustedapp.TrustedAppIdentity;
import com.facebook.secure.trustedapp.signatures.AppSignatureHash;
import com.google.common.io.BaseEncoding;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Caches session keys.
 *
 * <p>Since there is an in-memory cache and a storage cache all operations first lock in-memory
 * state lock and then storage.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class SessionCache {
  // Maps to avoid continuously reading and writing the same session all the time.
  private final Map<String, CachedSession> pendingSessions = new HashMap<>();
  /**
   * Both maps are guarded by the lock on pendingSessions and are keyed by the same per-caller
   * storage key.
   */
  private final Map<String, SessionBundle> bundledSessions = new HashMap<>();

  private final CallerInfoProvider keyDeriver;
  private final com.facebook.common.time.SystemClock clock;
  private final SecureStore storage;
  private final FeO2Logger errorReporter;
  private final CachedSessionSerializer sessionSerializer;
  private final SessionBundleSerializer bundleSerializer;

  public SessionCache(
      CallerInfoProvider keyDeriver,
      SecureStore storage,
      FeO2Logger errorReporter,
      CachedSessionSerializer sessionSerializer,
      SessionBundleSerializer bundleSerializer,
      com.facebook.common.time.SystemClock clock) {
    this.keyDeriver = keyDeriver;
    this.clock = clock;
    this.storage = storage;
    this.errorReporter = errorReporter;
    this.sessionSerializer = sessionSerializer;
    this.bundleSerializer = bundleSerializer;
  }

  public SessionCache(
      CallerInfoProvider keyDeriver,
      SecureStore storage,
      FeO2Logger errorReporter,
      CachedSessionSerializer sessionSerializer,
      com.facebook.common.time.SystemClock clock) {
    this(
        keyDeriver,
        storage,
        errorReporter,
        sessionSerializer,
        new SessionBundleSerializer(sessionSerializer),
        clock);
  }

  /** Returns the unexpired sessions stored for the caller, possibly none. */
  public SessionBundle getSession(Context caller) throws FeO2Exception {
    String storageKey = cacheKey(caller);

    // Every public operation locks pendingSessions, including for bundledSessions; loadSession and
    // loadSessionBundle rely on that lock being held.
    synchronized (pendingSessions) {
      SessionBundle session = bundledSessions.get(storageKey);
      if (session == null) {
        // A read or decode failure is logged and treated like no stored bundle, so the caller gets
        // an empty bundle instead of an exception.
        session = loadSessionBundle(storageKey);
        if (session == null) {
          return new SessionBundle();
        }
      }

      // Expired entries are dropped only from the returned copy; the cached and stored bundle keep
      // them while at least one entry is unexpired.
      SessionBundle unexpired = session.filterUnexpired(clock.now());
      if (unexpired.getSessions().isEmpty()) {
        // expired. clear out our cached versions
        removeSession(storageKey);
      }
      return unexpired;
    }
  }

  /** Returns the currently stored session for the caller if one exists and it is not expired. */
  public CachedSession getUnexpiredSession(Context caller) throws FeO2Exception {
    String storageKey = cacheKey(caller);

    synchronized (pendingSessions) {
      CachedSession session = pendingSessions.get(storageKey);
      if (session == null) {
        session = loadSession(storageKey);
        if (session == null) {
          return null;
        }
      }

      // A session whose expiry equals the clock value is still returned here, while
      // filterUnexpired would drop it.
      if (clock.now() > session.getExpiry()) {
        removeSession(storageKey);
        return null;
      }

      return session;
    }
  }

  /** Stores a session with the caller */
  public void storeSession(
      Context caller,
      FeO2ProtocolSuite suite,
      KeyAgreement.KeyPair2 keyPair,
      HandshakeHash keyList,
      java.time.Duration ttl)
      throws FeO2Exception {
    String storageKey = cacheKey(caller);

    synchronized (pendingSessions) {
      CachedSession session = new CachedSession(suite, keyPair, keyList, clock.now() + ttl.toMillis());

      // A failed write is only logged; the session is still cached in memory below, so it stays
      // usable in this process but is not in storage.
      try {
        byte[] content = sessionSerializer.serialize(storageKey, session);
        storage.write(storageKey, content, session.getExpiry());
      } catch (IOException | IllegalArgumentException | FeO2Exception e) {
        errorReporter.logError("SessionCache_STORE_ERROR",
            "Error storing session in storage", e);
      }
      // Storage holds one blob per key, so this replaces any stored bundle for the caller, and a
      // later bundle store replaces this.
      pendingSessions.put(storageKey, session);
    }
  }

  /** Stores a session with the caller, allowing for multiple sessions at once */
  public void storeSessionBundle(
      Context caller,
      FeO2ProtocolSuite suite,
      KeyAgreement.KeyPair2 keyPair,
      HandshakeHash keyList,
      java.time.Duration ttl,
      int maxBundleSize)
      throws FeO2Exception {
    String storageKey = cacheKey(caller);

    synchronized (pendingSessions) {
      SessionBundle previousSession = bundledSessions.get(storageKey);

      CachedSession session = new CachedSession(suite, keyPair, keyList, clock.now() + ttl.toMillis());

      List<CachedSession> sessions;
      // Only the in-memory bundle is consulted; a bundle present only in storage is not merged and
      // is overwritten by the write below.
      if (previousSession != null) {
        sessions = previousSession.getSessions();
      } else {
        sessions = new ArrayList<>();
      }

      // If we've exceeded our limit, trim the oldest (aka first) entries
      if(sessions.size() >= maxBundleSize) {
        // Drops only the first entry: with a limit of 3 and 3 entries, 2 remain and the new one
        // makes 3 again. maxBundleSize must be at least 1, since with 0 and no entries subList(1,
        // 0) throws.
        sessions = sessions.subList(1, sessions.size());
      }

      // While this add is effectively an in-place mutation of the modified list, we do not
      // modify the pre-existing SessionBundle created in the mapping.
      sessions.add(session);

      SessionBundle bundle = new SessionBundle(sessions);

      try {
        byte[] content = bundleSerializer.serialize(storageKey, bundle);
        // Storage is given the latest expiry among the entries, so the blob outlasts older entries
        // until the newest expires.
        storage.write(storageKey, content, bundle.latestExpiry());
      } catch (IOException | IllegalArgumentException | FeO2Exception e) {
        errorReporter.logError("SessionCache_STORE_ERROR",
            "Error storing session in storage", e);
      }
      bundledSessions.put(storageKey, bundle);
    }
  }

  public void clearSession(Context caller) throws FeO2Exception {
    String storageKey = cacheKey(caller);
    synchronized (pendingSessions) {
      removeSession(storageKey);
    }
  }

  /**
   * Loads the current session from the storage. The caller must have the state lock held. Sets the
   * pending session to be the session loaded.
   */
  private CachedSession loadSession(String key) {
    try {
      // The storage key is also passed to the serializer, which binds the blob to that key; a blob
      // is readable only under the key it was written with.
      byte[] content = storage.read(key);
      if (content == null) {
        return null;
      }
      CachedSession session = sessionSerializer.deserialize(key, content);
      pendingSessions.put(key, session);
      return session;

    } catch (IOException | IllegalArgumentException | FeO2Exception e) {
      errorReporter.logError("SessionCache_LOAD_ERROR",
          "Error load session from storage", e);
      return null;
    }
  }

  /**
   * Loads the current session bundle from the storage. The caller must have the state lock held.
   * Sets the pending session bundle to be the session bundle loaded.
   */
  private SessionBundle loadSessionBundle(String key) {
    try {
      byte[] content = storage.read(key);
      if (content == null) {
        return null;
      }
      SessionBundle sessionWrapper = bundleSerializer.deserialize(key, content);
      bundledSessions.put(key, sessionWrapper);
      return sessionWrapper;

    } catch (IOException | IllegalArgumentException | FeO2Exception e) {
      errorReporter.logError("SessionCache_LOAD_ERROR",
          "Error load session from storage", e);
      return null;
    }
  }

  /** Removes the current session from storage and the cache. */
  private void removeSession(String key) {
    // Memory is cleared before storage, so a failed delete still empties both maps; the stored
    // blob may then be reloaded by a later read.
    pendingSessions.remove(key);
    bundledSessions.remove(key);
    try {
      storage.delete(key);
    } catch (IOException e) {
      errorReporter.logError("SessionCache_REMOVE_ERROR", "Storage remove error", e);
    }
  }

  /**
   * Returns a cache key for the caller app.
   *
   * @throws FeO2Exception if there are errors building the cache key
   */
  private String cacheKey(Context caller) throws FeO2Exception {
    TrustedAppIdentity appId = keyDeriver.getTrustedAppInfo(caller);
    List<String> packageNameList;
    // Assemble package names into a String list and sort so that it is always
    // in the same order
    MessageDigest sha256;

    try {
      sha256 = MessageDigest.getInstance("SHA256");
    } catch (NoSuchAlgorithmException e) {
      // SHA256 support is required
      throw new FeO2Exception("Error building cache key", e);
    }
    // At least one package name and a signature hash are required; either missing throws instead
    // of yielding a key shared by unrelated callers.
    if (appId.getPackageNames().isEmpty()) {
      throw new FeO2Exception("Caller info missing package name(s)");
    } else if (appId.getPackageNames().size() == 1) {
      // With one name, getPackageName() is hashed; with several, the sorted names are hashed one
      // after another with no separator.
      sha256.update(appId.getPackageName().getBytes(StandardCharsets.UTF_8));
    } else {
      packageNameList = new ArrayList<>(appId.getPackageNames());
      Collections.sort(packageNameList);
      for (String packageName : packageNameList) {
        sha256.update(packageName.getBytes(StandardCharsets.UTF_8));
      }
    }

    AppSignatureHash appSigHash = appId.getSignatureHash();
    if (appSigHash == null || appSigHash.getHash() == null) {
      throw new FeO2Exception("Caller info missing signature hash");
    }
    String signatureHash = appSigHash.getHash();
    // The signature hash follows the names, so the key changes with either the package set or the
    // signing. Any change to this derivation leaves previously stored blobs under keys no longer
    // computed.
    sha256.update(signatureHash.getBytes(StandardCharsets.UTF_8));
    return BaseEncoding.base64Url().omitPadding().encode(sha256.digest());
  }
}
