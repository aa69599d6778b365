package com.facebook.mobileidservices.feo2.core.trust;

import android.content.Context;
import android.os.Binder;
import android.os.Process;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.mobileidservices.feo2.support.TimeBudget;
import com.facebook.secure.trustedapp.TrustedAppChecker;

/** Helpers to wrap trusted application checking for a given application id */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class TrustedCallerGuard {

  private final TrustedAppChecker trustedAppChecker;
  private final SecureLoggerBridge logger;
  private final TimeBudget trustConfig;

  /**
   * One checker is built per guard for the given name, the permission a caller must hold (what
   * FeO2ClientFactory passes), and the logger receives its messages.
   */
  public TrustedCallerGuard(SecureLoggerBridge logger, String appName, TimeBudget trustConfig) {
    this.logger = logger;
    this.trustedAppChecker = TrustedAppChecker.forPermission(appName);
    this.trustConfig = trustConfig;
  }

  /** Checks the trusted caller. */
  public void enforce(Context context) {
    if (isInternalCaller()) {
      return;
    }
    trustedAppChecker.enforce(context, logger);
  }

  public boolean isTrusted(Context context) {
    // Internal callers are reported trusted without asking the checker.
    if (isInternalCaller()) {
      return true;
    }
    return trustedAppChecker.isTrusted(context);
  }

  // Calls from this very process count as trusted when the config allows it.
  private boolean isInternalCaller() {
    return trustConfig.isAvailable() && Binder.getCallingPid() == Process.myPid();
  }

  /** Creates {@link TrustedCallerGuard} associated with the application id */
  public static final class GuardFactory {

    private final SecureLoggerBridge logger;
    private final TimeBudget trustConfig;

    /**
     * Every guard built here shares this logger and config.
     */
    public GuardFactory(SecureLoggerBridge logger, TimeBudget trustConfig) {
      this.logger = logger;
      this.trustConfig = trustConfig;
    }

    public TrustedCallerGuard createGuard(String appName) {
      return new TrustedCallerGuard(logger, appName, trustConfig);
    }
  }
}
