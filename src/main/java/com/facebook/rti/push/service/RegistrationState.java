/*
 * Keeps one JSON record per package under "registration_" plus the package name, and works out
 * whether a token is valid from the stored expiry. registerApp creates or refreshes a record,
 * updateToken attaches a token with a fresh expiry, and onRegistrationError clears the token;
 * getToken hides a token once it has expired. Every read and write goes through load, parse and
 * save. The public methods lock on this object, so a read-modify-write of one record is never
 * interleaved with another.
 */
package com.facebook.rti.push.service;

import android.content.Context;

import com.facebook.debug.logging.DebugLog;
import com.facebook.rti.common.preferences.interfaces.PreferenceStore;
import com.facebook.rti.common.preferences.interfaces.PreferenceStoreFactory;
import com.facebook.rti.common.preferences.interfaces.RtiPreferencesKeys;
import com.facebook.rti.common.time.Clock;
import com.facebook.rti.common.util.AppBuildInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The apps registered with the push service and their tokens, one JSON record per package in the
 * FBNS state store. A token is good for TOKEN_TTL_MS after it was stored.
 */
public class RegistrationState {
  private static final String TAG = "RegistrationState";
  private static final String KEY_PREFIX = "registration_";
  /**
   * 30 days, or 2,592,000,000 ms; a token stored at now = 1,000 expires at 2,592,001,000.
   */
  static final long TOKEN_TTL_MS = TimeUnit.DAYS.toMillis(30);

  /** Answers whether a write reached the store. */
  public interface BoolRetrievedCallback {
    void onBoolRetrieved(boolean success);
  }

  /** Gets the app id an unregistered package had (null if it had none). */
  public interface AppUnregisterCallback {
    void onAppIdRetrieved(String appId);
  }

  /** Gets the stored token of a package (null if there is none). */
  public interface TokenRetrievedCallback {
    void onTokenRetrieved(String token);
  }

  /** One registered app. */
  public static final class PushRegisteredApp {
    public final String packageName;
    public final String appId;
    public final String token;
    /** When the app registered or its token was stored (wall time, ms). */
    public final long timestampMs;
    /**
     * Wall-clock ms after which getToken treats the token as gone. It is 0 when there is no token,
     * and also when the key is absent from the JSON, since optLong then gives 0.
     */
    public final long expiryTime;
    /** The version code of this service when the record was written. */
    public final long serviceVersion;

    PushRegisteredApp(String packageName, String appId, String token, long timestampMs, long expiryTime, long serviceVersion) {
      this.packageName = packageName;
      this.appId = appId;
      this.token = token;
      this.timestampMs = timestampMs;
      this.expiryTime = expiryTime;
      this.serviceVersion = serviceVersion;
    }

    String toJson() throws JSONException {
      return new JSONObject()
          .put("pn", packageName)
          .putOpt("ai", appId)
          .putOpt("tk", token)
          .put("ts", timestampMs)
          .put("exp", expiryTime)
          .put("sv", serviceVersion)
          .toString();
    }

    /**
     * Only "pn" is required. A missing "ai" or "tk" becomes null and a missing number becomes 0,
     * so a record without "exp" reads as already expired.
     */
    static PushRegisteredApp fromJson(String json) throws JSONException {
      JSONObject object = new JSONObject(json);
      return new PushRegisteredApp(
          object.getString("pn"),
          object.optString("ai", null),
          object.optString("tk", null),
          object.optLong("ts"),
          object.optLong("exp"),
          object.optLong("sv"));
    }
  }

  private final Clock clock;
  private final AppBuildInfo versionInfo;
  private final PreferenceStore store;

  public RegistrationState(
      Clock clock, AppBuildInfo versionInfo, Context context, PreferenceStoreFactory preferences) {
    this.clock = clock;
    this.versionInfo = versionInfo;
    this.store = preferences.create(context, "rti.mqtt." + RtiPreferencesKeys.FBNS_STATE.getKey());
  }

  /**
   * Scans the whole store and takes only keys with the registration prefix that hold String
   * values. Records that fail to parse are logged and skipped, and a null map from the store
   * yields an empty list.
   */
  public synchronized List<PushRegisteredApp> getRegisteredApps() {
    List<PushRegisteredApp> apps = new ArrayList<>();
    Map<String, ?> all = store.getAll();
    if (all == null) {
      return apps;
    }
    for (Map.Entry<String, ?> entry : all.entrySet()) {
      if (entry.getKey() != null && entry.getKey().startsWith(KEY_PREFIX) && entry.getValue() instanceof String) {
        PushRegisteredApp app = parse((String) entry.getValue());
        if (app != null) {
          apps.add(app);
        }
      }
    }
    return apps;
  }

  /** The stored token of the package, or null when it has none. */
  public synchronized String getToken(String packageName) {
    PushRegisteredApp app = load(packageName);
    // The check is expiryTime <= now, so a record with expiry 0 always reads as null here, whether
    // it never got a token or onRegistrationError cleared it.
    return app == null || app.expiryTime <= clock.now() ? null : app.token;
  }

  /**
   * Answers on the calling thread before returning; the lock is taken inside getToken.
   */
  public void lookupToken(String packageName, TokenRetrievedCallback callback) {
    callback.onTokenRetrieved(getToken(packageName));
  }

  /** Records the app; a token it already has is kept when the app id is unchanged. */
  public synchronized void registerApp(String packageName, String appId) {
    PushRegisteredApp old = load(packageName);
    // The token survives only if the stored app id equals the new one, with null counting as equal
    // to null. A changed app id drops the token and sets the expiry to 0, so getToken returns null
    // until updateToken runs.
    String token = old != null && equal(old.appId, appId) ? old.token : null;
    long expiry = old != null && token != null ? old.expiryTime : 0L;
    // timestampMs is reset to now even when the old token and expiry are carried over.
    save(new PushRegisteredApp(packageName, appId, token, clock.now(), expiry, versionInfo.getVersionCode()));
  }

  public synchronized void updateToken(String packageName, String token, BoolRetrievedCallback callback) {
    // Works whether or not the package registered first; without a record, the app id is null.
    PushRegisteredApp old = load(packageName);
    long now = clock.now();
    boolean saved =
        save(
            new PushRegisteredApp(
                packageName, old == null ? null : old.appId, token, now, now + TOKEN_TTL_MS, versionInfo.getVersionCode()));
    // The callback gets the store's commit result, or false when the record could not be
    // serialized.
    callback.onBoolRetrieved(saved);
  }

  /** Drops the app's token but keeps it registered, so a later register asks for a new one. */
  public synchronized void onRegistrationError(String packageName) {
    PushRegisteredApp old = load(packageName);
    // Nothing is written when there is no record or when the record already has no token.
    if (old != null && old.token != null) {
      save(new PushRegisteredApp(packageName, old.appId, null, old.timestampMs, 0L, old.serviceVersion));
    }
  }

  /**
   * Only reads: the record stays in the store, and removeRegistration is what deletes it. The
   * callback gets the app id after the lock is released, so the callback does not hold up other
   * threads.
   */
  public void unregisterApp(String packageName, AppUnregisterCallback callback) {
    PushRegisteredApp old;
    synchronized (this) {
      old = load(packageName);
    }
    callback.onAppIdRetrieved(old == null ? null : old.appId);
  }

  public synchronized void removeRegistration(String packageName) {
    store.edit().remove(KEY_PREFIX + packageName).commit();
  }

  public synchronized void clearAll() {
    PreferenceStore.Editor editor = store.edit();
    // The removal list comes from getRegisteredApps, so keys whose JSON does not parse are not
    // part of it. All removals go out in one commit.
    for (PushRegisteredApp app : getRegisteredApps()) {
      editor.remove(KEY_PREFIX + app.packageName);
    }
    editor.commit();
  }

  private PushRegisteredApp load(String packageName) {
    String json = store.getString(KEY_PREFIX + packageName, null);
    return json == null ? null : parse(json);
  }

  private static PushRegisteredApp parse(String json) {
    try {
      return PushRegisteredApp.fromJson(json);
    } catch (JSONException e) {
      DebugLog.warn(TAG, "Unreadable registration record", e);
      return null;
    }
  }

  /**
   * Returns the commit result so updateToken can report it; registerApp and onRegistrationError
   * ignore it.
   */
  private boolean save(PushRegisteredApp app) {
    try {
      return store.edit().putString(KEY_PREFIX + app.packageName, app.toJson())
          .commitWithLog(TAG, "Failed to save registration of " + app.packageName);
    } catch (JSONException e) {
      DebugLog.e(TAG, "Failed to serialize registration", e);
      return false;
    }
  }

  private static boolean equal(String a, String b) {
    return a == null ? b == null : a.equals(b);
  }
}
