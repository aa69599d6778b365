package com.facebook.oxygen.common.firstparty.tos.storage;

import android.content.SharedPreferences;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.di.BindingIds;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Lazy;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter3;
import com.facebook.oxygen.common.firstparty.tos.base.TosType;

import java.io.IOException;

/**
 * Provides read/write access to the ToS state.
 *
 * <p>The goal of this class is to make clients unaware of how we store the state related to ToS.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class TosState {

  private final TosFileStore fileStore;
  private final Lazy<SharedPreferences> preferences;
  private final Lazy<ErrorReporter3> errorReporter;

  TosState() {
    this.preferences = InjectorRegistry.getProvider(BindingIds.SHARED_PREFERENCES);
    this.errorReporter = InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);
    fileStore = TosFileStore.getInstance();
  }

  public static final TosState provide(
      int id,
      InjectionContext context,
      Object qualifier) {
    return new TosState();
  }

  /**
   * Indicates that the user has accepted the ToS of the given type.
   */
  void writeAccepted(TosSubsystem subsystem, String packageName, TosType type) throws IOException {
    try {
      fileStore.writeAcceptanceFile(type);
    } catch (java.lang.Exception ex) {
      errorReporter.get().report("TosState_TOS_ACCEPT_FILE_WRITE_FAILED", ex);
      // The exception is rethrown after reporting so TosManager skips notification. Java's precise
      // rethrow lets it pass as IOException, the only checked exception the try body throws.
      throw ex;
    }
  }

  boolean isAccepted(TosType type) {
    // Reads the cache, which is filled at construction and refreshed only by writes and revokes
    // made through the store.
    return fileStore.isAccepted(type);
  }
}
