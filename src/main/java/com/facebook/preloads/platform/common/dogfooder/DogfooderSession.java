/*
 * Resolves the active dogfooder token and uid from DogfooderPrefs. Both getters return null when
 * the use-access-token flag is false. Otherwise they choose the override pair when both an
 * override token and an override uid are non-empty, and the regular stored values if not. Each
 * call re-reads preferences, so changes saved through DogfooderPrefs.Editor take effect on the
 * next call.
 */
package com.facebook.preloads.platform.common.dogfooder;

import android.text.TextUtils;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.Ultralight;
import com.facebook.preloads.platform.common.secret.Secret;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class DogfooderSession {
  private final InjectProvider<DogfooderPrefs> prefs;

  public static final DogfooderSession create(
      int callerToken, InjectionContext injectionContext, Object scope) {
    return new DogfooderSession();
  }

  public DogfooderSession() {
    this.prefs = Ultralight.getProvider(BindingIds.DOGFOODER_PREFS);
  }

  /**
   * Example: if an override token is stored but the override uid is empty, the override is
   * inactive and the regular access token is returned, which may be null.
   */
  public Secret getToken() {
    if (!isEnabled()) {
      return null;
    }
    if (isOverrideActive()) {
      return ((DogfooderPrefs) this.prefs.get()).getOverrideAccessToken(null);
    }
    return ((DogfooderPrefs) this.prefs.get()).getAccessToken(null);
  }

  public String getUid() {
    if (!isEnabled()) {
      return null;
    }
    if (isOverrideActive()) {
      return ((DogfooderPrefs) this.prefs.get()).getOverrideUid(null);
    }
    return ((DogfooderPrefs) this.prefs.get()).getUid(null);
  }

  public boolean isEnabled() {
    return ((DogfooderPrefs) this.prefs.get()).getUseAccessToken(true);
  }

  // The override applies only when both an override token and an override uid are stored.
  private boolean isOverrideActive() {
    Secret overrideToken = ((DogfooderPrefs) this.prefs.get()).getOverrideAccessToken(null);
    String overrideUid = ((DogfooderPrefs) this.prefs.get()).getOverrideUid(null);
    return !Secret.isNullOrEmpty(overrideToken) && !TextUtils.isEmpty(overrideUid);
  }
}
