package com.facebook.oxygen.common.firstparty.tos.storage;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.oxygen.common.firstparty.tos.TosTypes;
import com.facebook.oxygen.common.firstparty.tos.base.TosType;
import com.app.base.context.AppContextProvider;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Caches the ToS acceptance state, which is stored in files and, for the WhatsApp ToS, also in
 * the default shared preferences.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class TosFileStore {

  /**
   * The field is volatile so double-checked locking never hands another thread a partly
   * constructed instance.
   */
  private static volatile TosFileStore instance = null;
  private final ConcurrentHashMap<TosType, Boolean> acceptanceCache =
      new ConcurrentHashMap<TosType, Boolean>();

  private TosFileStore() {
    // The cache is filled for every type in getAllTypes; a type absent from the cache reads as not
    // accepted.
    refreshAll();
  }

  public static TosFileStore getInstance() {
    if (instance == null) {
      synchronized (TosFileStore.class) {
        if (instance == null) {
          instance = new TosFileStore();
        }
      }
    }
    return instance;
  }

  /**
   * Returns true if the user has accepted the given Terms of Service.
   */
  public boolean isAccepted(TosType type) {
    Boolean accepted = acceptanceCache.get(type);
    // A missing cache entry counts as false.
    return accepted != null && accepted;
  }

  private SharedPreferences getPreferences() {
    try {
      // Any failure, e.g. no context being available yet, yields null, and callers then fall back
      // to the file alone.
      return PreferenceManager.getDefaultSharedPreferences(AppContextProvider.getContext());
    } catch (Throwable e) {
      return null;
    }
  }

  /**
   * Writes a file to disk indicating that the user has accepted the given Terms of Service.
   */
  public void writeAcceptanceFile(TosType type) throws IOException {
    File file = type.getFile(AppContextProvider.getContext());
    if (!file.exists()) {
      file.createNewFile();
    }
    // The cache is recomputed from disk rather than set to true, so it reflects whether the file
    // actually exists.
    refreshAcceptance(type);
  }

  /** Indicates we should revoke the ToS state */
  public void revokeAcceptance(TosType type) {
    File file = type.getFile(AppContextProvider.getContext());
    if (file.exists()) {
      file.delete();
    }
    // WhatsApp acceptance can also come from the preference, so it must be removed too, or
    // computeAccepted would still return true.
    if (type == TosTypes.waTos) {
      removePreference("app_manager/tos_state/wa_tos");
    }
    refreshAcceptance(type);
  }

  private void removePreference(String key) {
    SharedPreferences preferences = getPreferences();
    if (preferences != null) {
      preferences.edit().remove(key).commit();
    }
  }

  private boolean computeAccepted(TosType type) {
    File file = type.getFile(AppContextProvider.getContext());
    boolean isAccepted = file.exists();
    // For WhatsApp, either the file or the preference flag counts as acceptance; the preference
    // check is skipped when preferences are unavailable.
    if (type == TosTypes.waTos) {
      SharedPreferences preferences = getPreferences();
      if (preferences == null) {
        return isAccepted;
      }
      isAccepted = preferences.getBoolean("app_manager/tos_state/wa_tos", false) || isAccepted;
    }
    return isAccepted;
  }

  private void refreshAcceptance(TosType type) {
    acceptanceCache.put(type, computeAccepted(type));
  }

  /**
   * This call rebuilds the cache for all known types from disk and preferences.
   */
  void refreshAll() {
    for (TosType type : TosTypes.getAllTypes()) {
      refreshAcceptance(type);
    }
  }
}
