package com.facebook.oxygen.common.firstparty.tos.storage;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.di.BindingIds;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Lazy;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.appmanager.configuration.restrictedmode.partnerconfig.PartnerCondition;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter3;
import com.facebook.oxygen.common.firstparty.tos.base.TosType;

import java.io.IOException;

/**
 * Manages the ToS acceptance state for the application.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class TosManager {
  private final Lazy<PartnerCondition> partnerCondition;
  private final Lazy<TosState> tosState;
  private final Lazy<ErrorReporter3> errorReporter;
  private final Lazy<TosChangedNotifier> tosChangedNotifier;

  public TosManager() {
    // All dependencies are resolved lazily, on first use, not when the manager is built.
    this.partnerCondition = Ultralight.getProvider(BindingIds.PARTNER_CONDITION);
    this.tosState = InjectorRegistry.getProvider(BindingIds.TOS_STATE);
    this.errorReporter = InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);
    this.tosChangedNotifier = Ultralight.getProvider(BindingIds.TOS_CHANGED_NOTIFIER);
  }

  public static final TosManager provide(
      int id,
      InjectionContext context,
      Object qualifier) {
    return new TosManager();
  }

  /**
   * Accepts the given ToS on behalf of the given application. After this method exits,
   * isAccepted() should return true for the same ToS. Listeners are notified only when the ToS
   * was not accepted before and the state was written successfully.
   *
   * @param tosType Parameter indicating the TOS being accepted
   * @param subsystem Parameter indicating the origin of TOS change
   * @param packageName Parameter indicating the package name for which the application accepts the
   *     TOS.
   */
  public void acceptTos(TosSubsystem subsystem, String packageName, TosType tosType) {
    // If the ToS is already accepted, the method returns without writing or notifying, so repeated
    // calls never re-notify listeners.
    if (!isAccepted(tosType)) {
      try {
        tosState.get().writeAccepted(subsystem, packageName, tosType);
      } catch (IOException e) {
        // TosState has already reported this failure under its own key; this adds the
        // manager-level report.
        errorReporter.get().report("TosManager_TOS_ACCEPT_FAILED", e);
        // Returning here means listeners are notified only after a successful write.
        return;
      }
      // The write has already refreshed TosFileStore's cache, so listeners calling isAccepted
      // during notification see the new state.
      tosChangedNotifier.get().notifyTosChanged(subsystem, packageName, tosType);
    }
  }

  /**
   * Returns true if the user has accepted the given ToS, otherwise false.
   */
  public boolean isAccepted(TosType type) {
    // Answers from TosFileStore's in-memory cache, not from disk.
    return tosState.get().isAccepted(type);
  }
}
