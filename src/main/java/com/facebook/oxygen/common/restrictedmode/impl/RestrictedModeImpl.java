/*
 * Decides whether the app is in restricted mode from ToS acceptance, and moves it out of and into
 * that mode. The answer comes from TosRestrictedModeDelegate and is stored in two fields until
 * refreshRestrictedState reads it again. initialize installs a bridge so that static
 * RestrictedModeState callers reach this instance. A ToS acceptance enters through onTosChanged
 * and applyModeChange, which tell listeners, the change handler, the log file and shared
 * preferences. enterRestrictedMode revokes acceptance, clears the exit records and the log, tells
 * listeners and kills the process.
 */
package com.facebook.oxygen.common.restrictedmode.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.app.context.AppContextProvider;
import com.facebook.debug.logging.DebugLog;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter;
import com.facebook.oxygen.common.firstparty.tos.TosTypes;
import com.facebook.oxygen.common.firstparty.tos.base.TosType;
import com.facebook.oxygen.common.firstparty.tos.storage.TosChangedListener;
import com.facebook.oxygen.common.firstparty.tos.storage.TosChangedListenerPriority;
import com.facebook.oxygen.common.firstparty.tos.storage.TosFileStore;
import com.facebook.oxygen.common.firstparty.tos.storage.TosSubsystem;
import com.facebook.oxygen.common.init.ForegroundInitializer;
import com.facebook.oxygen.common.restrictedmode.RestrictedModeChangeType;
import com.facebook.oxygen.common.restrictedmode.RestrictedModeController;
import com.facebook.oxygen.common.restrictedmode.RestrictedModeState;
import com.facebook.oxygen.common.restrictedmode.bypass.RestrictedModeBypass;
import com.facebook.oxygen.services.fbns.TosFlagToggler;
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Date;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class RestrictedModeImpl
    implements TosChangedListener, ForegroundInitializer, RestrictedModeController {
  private final InjectProvider<RestrictedModeListenerDispatcher> restrictedModeState;
  private final InjectProvider<ErrorReporter> errorReporter;
  private final InjectProvider<RestrictedModeChangeHandler> changeHandler;
  private final InjectProvider<SharedPreferences> preferences;
  private final InjectProvider<TosFlagToggler> tosFlagToggler;
  private final TosRestrictedModeDelegate delegate;
  private final Context appContext;
  /**
   * refreshed stays false until the first refreshRestrictedState. restricted starts at true, but
   * isRestricted refreshes before it ever returns the field.
   */
  private boolean refreshed = false;
  private boolean restricted = true;

  public RestrictedModeImpl() {
    this.restrictedModeState =
        InjectorRegistry.getProvider(BindingIds.RESTRICTED_MODE_LISTENER_DISPATCHER);
    this.errorReporter = InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);
    this.changeHandler = Ultralight.getProvider(BindingIds.RESTRICTED_MODE_CHANGE_HANDLER);
    this.preferences = InjectorRegistry.getProvider(BindingIds.SHARED_PREFERENCES);
    this.tosFlagToggler = InjectorRegistry.getProvider(BindingIds.TOS_FLAG_TOGGLER);
    this.appContext = AppContextProvider.getAppContext();
    this.delegate = new RestrictedModeImpl.TosRestrictedModeDelegate();
  }

  @Override
  public String getListenerName() {
    return "RestrictedModeImpl";
  }

  @Override
  public TosChangedListenerPriority getPriority() {
    return TosChangedListenerPriority.URGENT;
  }

  @Override
  public void initialize() {
    // Before this call, the static RestrictedModeState.isRestricted treats the device as
    // restricted. From here on, static callers are answered by this instance through the bridge.
    RestrictedModeState.setHandler(new RestrictedModeStateBridge(this));
    // The terms-accepted flag other apps read follows the state settled here (this start runs the
    // initializers, so it is not restricted).
    tosFlagToggler.get().updateComponentState();
  }

  /**
   * Looked up on each call and never cached. An absent binding means no bypass.
   */
  private static boolean isBypassed() {
    Optional<RestrictedModeBypass> restrictedModeStateBypass =
        Ultralight.getOptional(BindingIds.RESTRICTED_MODE_BYPASS);
    if (restrictedModeStateBypass.isPresent() && restrictedModeStateBypass.get().shouldBypass()) {
      DebugLog.info("RestrictedModeImpl", "Bypassing restricted mode");
      return true;
    }
    return false;
  }

  @Override
  public synchronized boolean isRestricted() {
    if (isBypassed()) {
      return false;
    }

    if (!refreshed) {
      refreshRestrictedState();
    }
    return restricted;
  }

  @Override
  public void enterRestrictedMode() {
    // While a bypass is active, isRestricted reports false, so the method goes on to revoke ToS
    // and kill the process.
    if (isRestricted()) {
      return;
    }

    removeTosFiles();
    // Refreshing after revoking makes the stored state reflect the revoked files before listeners
    // hear MODE_ENABLED.
    refreshRestrictedState();

    RestrictedModeLog.getLogFile(appContext).delete();
    // Clearing the exit records lets notifyModeChange record the next exit, since it writes them
    // only while exit_time is absent. commit writes synchronously, so the removal reaches disk
    // before the process is killed.
    preferences
        .get()
        .edit()
        .remove("/oxygen/app_manager/restricted_mode/exit_subsystem")
        .remove("/oxygen/app_manager/restricted_mode/exit_reason")
        .remove("/oxygen/app_manager/restricted_mode/exit_time")
        .commit();
    // Listeners run synchronously here, and the dispatcher catches their failures, so the kill
    // below still happens.
    restrictedModeState.get().dispatchModeChanged(this, RestrictedModeChangeType.MODE_ENABLED);
    preferences.get().edit().commit();
    // Kill the process once the restricted mode is in place.
    android.os.Process.killProcess(android.os.Process.myPid());
  }

  /**
   * computeChangeType reads the stored state. If the stored state is restricted, it yields
   * MODE_DISABLED; the state is then re-read and listeners are told. If the stored state is not
   * restricted, it yields NONE and no listener is told, but the handler and the log still are. An
   * IOException from the log append is reported without the exception, after any dispatch, and
   * skips the exit record.
   */
  public void applyModeChange(TosType tos, String caller, String message) {
    try {
      RestrictedModeChangeType changeType = computeChangeType();
      if (changeType != RestrictedModeChangeType.NONE) {
        refreshRestrictedState();
        restrictedModeState.get().dispatchModeChanged(this, changeType);
      }
      notifyModeChange(caller, message, changeType, tos);
    } catch (IOException e) {
      errorReporter
          .get()
          .report(
              "RestrictedModeImpl_LEAVE_RESTRICTED_MODE",
              "Failed to change mode.");
    }
  }

  /**
   * Never yields MODE_ENABLED. Under a bypass isRestricted is false, so the result is NONE.
   */
  private RestrictedModeChangeType computeChangeType() {
    if (isRestricted()) {
      return RestrictedModeChangeType.MODE_DISABLED;
    }
    return RestrictedModeChangeType.NONE;
  }

  /**
   * Order is handler, then log file, then exit record. The exit subsystem, reason and time are
   * written only on the first MODE_DISABLED since they were last cleared, so later exits keep the
   * first record.
   */
  private void notifyModeChange(
      String tag, String message, RestrictedModeChangeType changeType, TosType tos)
      throws IOException {
    DebugLog.info(
        "RestrictedModeImpl", "Mode change request (changeType = %s). [%s]: %s",
        changeType,
        tag,
        message);
    changeHandler.get().onModeChanged(tag, message, changeType, tos);
    RestrictedModeLog.appendLog(appContext, tag, message, changeType);
    Date now = new Date();
    if (changeType == RestrictedModeChangeType.MODE_DISABLED
        && !preferences
            .get()
            .contains("/oxygen/app_manager/restricted_mode/exit_time")) {
      preferences
          .get()
          .edit()
          .putString("/oxygen/app_manager/restricted_mode/exit_subsystem", tag)
          .putString("/oxygen/app_manager/restricted_mode/exit_reason", message)
          .putLong("/oxygen/app_manager/restricted_mode/exit_time", now.getTime())
          .apply();
    }
  }

  private void removeTosFiles() {
    for (TosType type : TosTypes.getEnabledTypes()) {
      TosFileStore.getInstance().revokeAcceptance(type);
      // Checked after revoking, so a file still present means revocation did not remove it. Types
      // after that one are neither revoked nor checked.
      if (type.getFile(appContext).exists()) {
        errorReporter
            .get()
            .report(
                "RestrictedModeImpl_FILE_NOT_REMOVED",
                "Failed to remove the local tos file of " + type);
        // Stop at the first file that could not be removed.
        break;
      }
    }
  }

  /**
   * Re-reads the delegate and marks the state as read, so isRestricted stops calling the delegate
   * until this runs again.
   */
  public synchronized void refreshRestrictedState() {
    restricted = this.delegate.isRestricted(appContext);
    refreshed = true;
  }

  @Override
  public void reportRestricted(String tag, String message) {
    DebugLog.info("RestrictedModeImpl", "Restricted: [%s] %s", tag, message);
  }

  @Override
  public void onTosChanged(TosSubsystem subsystem, String listener, TosType tos) {
    // Only enabled ToS types lead to a mode change. For example, acceptance by listener X gives
    // the message "TOS accepted by X", tagged with the subsystem name.
    if (tos.isEnabled()) {
      applyModeChange(tos, subsystem.getName(), "TOS accepted by " + listener);
    }
  }

  public static final RestrictedModeImpl create(int unused, InjectionContext c, Object _ignore) {
    return new RestrictedModeImpl();
  }

  /**
   * Decides restriction purely from ToS acceptance in TosFileStore, with the same bypass check as
   * the controller.
   */
  public static class TosRestrictedModeDelegate
      implements RestrictedModeState.RestrictedModeDelegate {
    private final TosFileStore fileStore;

    public TosRestrictedModeDelegate() {
      fileStore = TosFileStore.getInstance();
    }

    @Override
    public boolean isRestricted(Context context) {
      if (isBypassed()) {
          return false;
      }

      // Restricted until any enabled ToS type has been accepted.
      for (TosType type : TosTypes.getEnabledTypes()) {
        // With no enabled types the loop never runs and the result is restricted.
        if (fileStore.isAccepted(type)) return false;
      }
      return true;
    }

    @Override
    public void onRestricted(Context context, String tag, String message) {
      DebugLog.info("RestrictedModeImpl", "Restricted: [%s] %s", tag, message);
    }
  }
}
