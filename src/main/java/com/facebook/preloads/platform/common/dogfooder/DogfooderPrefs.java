/*
 * Reads and writes dogfooder identity settings in injected SharedPreferences. Each getter takes a
 * caller default that is returned when the key is absent, and the token getters wrap the stored
 * string as an exposed Secret. Writes go through an Editor from edit(), which stages removals and
 * puts and persists nothing until apply() or commit() is called. The public key sets group the
 * keys so callers can act on all dogfooder, token or uid entries together.
 */
package com.facebook.preloads.platform.common.dogfooder;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.InjectProvider;
import com.facebook.preloads.platform.common.secret.Secret;
import com.facebook.preloads.platform.common.secret.Secret.SecretReason;
import com.google.common.collect.ImmutableSet;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class DogfooderPrefs {
  /**
   * Holds every key this class defines. The last key is passed through the varargs overload of
   * ImmutableSet.of, which takes six elements and then an array.
   */
  public static final ImmutableSet<String> dogfooderKeys =
      ImmutableSet.of(
          "app_manager/dogfooder/package_name",
          "app_manager/dogfooder/use_access_token",
          "app_manager/dogfooder/uid",
          "app_manager/dogfooder/access_token",
          "app_manager/dogfooder/access_token_timestamp",
          "app_manager/dogfooder/override_uid",
          new String[] {"app_manager/dogfooder/override_access_token"});
  private static final String PACKAGE_NAME_KEY = "app_manager/dogfooder/package_name";
  /**
   * Groups the keys that hold token material, plus the flag that decides whether tokens are used.
   */
  public static final ImmutableSet<String> tokenKeys =
      ImmutableSet.of(
          "app_manager/dogfooder/use_access_token",
          "app_manager/dogfooder/access_token",
          "app_manager/dogfooder/override_access_token");
  private static final String UID_KEY = "app_manager/dogfooder/uid";
  public static final ImmutableSet<String> uidKeys = ImmutableSet.of(UID_KEY);
  private static final String USE_ACCESS_TOKEN_KEY = "app_manager/dogfooder/use_access_token";
  private static final String ACCESS_TOKEN_KEY = "app_manager/dogfooder/access_token";
  private static final String OVERRIDE_ACCESS_TOKEN_KEY =
      "app_manager/dogfooder/override_access_token";
  private static final String OVERRIDE_UID_KEY = "app_manager/dogfooder/override_uid";
  /**
   * Kept as a provider, so SharedPreferences is resolved through get() at each access rather than
   * at construction.
   */
  private final InjectProvider<SharedPreferences> prefs;

  public static final DogfooderPrefs create(
      int callerToken, InjectionContext injectionContext, Object scope) {
    return new DogfooderPrefs();
  }

  public DogfooderPrefs() {
    this.prefs = InjectorRegistry.getProvider(BindingIds.SHARED_PREFERENCES);
  }

  /**
   * Returns the stored flag, or the caller's default when it is unset. DogfooderSession passes
   * true, so an absent flag counts as enabled.
   */
  public boolean getUseAccessToken(boolean useAccessToken) {
    return ((SharedPreferences) this.prefs.get())
        .getBoolean(USE_ACCESS_TOKEN_KEY, useAccessToken);
  }

  public Secret getAccessToken(String accessToken) {
    return loadToken(ACCESS_TOKEN_KEY, accessToken);
  }

  public Secret getOverrideAccessToken(String overrideAccessToken) {
    return loadToken(OVERRIDE_ACCESS_TOKEN_KEY, overrideAccessToken);
  }

  public String getOverrideUid(String overrideUid) {
    return ((SharedPreferences) this.prefs.get()).getString(OVERRIDE_UID_KEY, overrideUid);
  }

  public String getUid(String uid) {
    return ((SharedPreferences) this.prefs.get()).getString(UID_KEY, uid);
  }

  public Editor edit() {
    return new Editor();
  }

  /**
   * Returns null only when the key is absent and the default is null. An empty stored string still
   * yields a Secret, which isNullOrEmpty treats as empty.
   */
  private Secret loadToken(String key, String defaultValue) {
    String token = ((SharedPreferences) this.prefs.get()).getString(key, defaultValue);
    return token == null ? null : Secret.exposed(token);
  }

  /**
   * Each Editor wraps its own SharedPreferences.Editor, so changes staged through one instance are
   * not seen by another until they are applied or committed.
   */
  public class Editor {
    private final SharedPreferences.Editor editor;

    @SuppressLint({"CommitPrefEdits"})
    public Editor() {
      this.editor = ((SharedPreferences) DogfooderPrefs.this.prefs.get()).edit();
    }

    public Editor clearAccessToken() {
      this.editor.remove(DogfooderPrefs.ACCESS_TOKEN_KEY);
      return this;
    }

    public Editor clearOverrideAccessToken() {
      this.editor.remove(DogfooderPrefs.OVERRIDE_ACCESS_TOKEN_KEY);
      return this;
    }

    /**
     * A null or empty token is ignored and leaves any stored token in place. Removing the token
     * takes clearAccessToken.
     */
    public Editor putAccessToken(Secret accessToken) {
      if (Secret.isNullOrEmpty(accessToken)) {
        return this;
      }
      this.editor.putString(
          DogfooderPrefs.ACCESS_TOKEN_KEY,
          accessToken.unwrap(SecretReason.forReason("Storing in private storage")));
      return this;
    }

    public Editor clearPackageName() {
      this.editor.remove(DogfooderPrefs.PACKAGE_NAME_KEY);
      return this;
    }

    public Editor clearUid() {
      this.editor.remove(DogfooderPrefs.UID_KEY);
      return this;
    }

    public Editor clearOverrideUid() {
      this.editor.remove(DogfooderPrefs.OVERRIDE_UID_KEY);
      return this;
    }

    public Editor putPackageName(String packageName) {
      this.editor.putString(DogfooderPrefs.PACKAGE_NAME_KEY, packageName);
      return this;
    }

    public Editor putUid(String uid) {
      this.editor.putString(DogfooderPrefs.UID_KEY, uid);
      return this;
    }

    /**
     * Writes asynchronously and gives no result. commit() instead writes synchronously and returns
     * whether the write succeeded.
     */
    public void apply() {
      this.editor.apply();
    }

    public boolean commit() {
      return this.editor.commit();
    }
  }
}
