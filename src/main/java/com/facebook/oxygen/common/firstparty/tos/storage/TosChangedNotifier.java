package com.facebook.oxygen.common.firstparty.tos.storage;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.di.BindingIds;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Lazy;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter3;
import com.facebook.oxygen.common.firstparty.tos.base.TosType;

import java.util.SortedSet;

/**
 *  Class that will notify changes in the {@link TosType} state.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class TosChangedNotifier {

  private final SortedSet<TosChangedListener> listeners;
  private final Lazy<ErrorReporter3> errorReporter;

  public TosChangedNotifier() {
    // The listener set is fixed at construction; later calls reuse this sorted snapshot.
    listeners =
        ((TosChangedListenersProvider) Ultralight.get(BindingIds.TOS_CHANGED_LISTENERS_PROVIDER))
            .getListeners();
    errorReporter = InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);
  }

  public static final TosChangedNotifier provide(
      int id,
      InjectionContext context,
      Object qualifier) {
    return new TosChangedNotifier();
  }

  /**
   * Notify {@link TosChangedListener} that some {@link TosType} was accepted/unaccepted for package
   * name.
   *
   * @param subsystem Parameter indicating the origin of the ToS change
   * @param packageName that was affected by the {@link TosType} change.
   * @param tosType that was changed.
   */
  void notifyTosChanged(TosSubsystem subsystem, String packageName, TosType tosType) {
    // URGENT listeners run before NORMAL ones, each synchronously on the caller's thread.
    for (TosChangedListener listener : listeners) {
      // A listener that throws, including one that throws an Error, is reported and skipped, so
      // the remaining listeners are still notified.
      try {
        listener.onTosChanged(subsystem, packageName, tosType);
      } catch (Throwable e) {
        // tosType is concatenated through TosType.toString, so the report shows its type name.
        errorReporter
            .get()
            .report(
                "TosChangedNotifier_TOS_CHANGED_LISTENER_FAILED",
                "Tos changed listener "
                    + listener.getListenerName()
                    + " failed on notify tos accepted of type "
                    + tosType
                    + " for package name "
                    + packageName,
                e);
      }
    }
  }
}
