/*
 * Sends an FBNS intent to other apps as a broadcast, or starts it as a service. A
 * SecureContextHelper supplies intent copies, the allow check, the context and the launcher. Each
 * broadcast goes out only after FbnsConfig's secure intent for that receiver package reports
 * itself valid.
 */
package com.facebook.rti.common.fbnssecureintent;

import android.content.ComponentName;
import android.content.Intent;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.rti.common.config.FbnsConfig;
import com.facebook.rti.common.fbnssecureintent.crossoperation.CrossPackageOperationOutcome;
import com.facebook.rti.common.fbnssecureintent.crossoperation.CrossPackageOperationResult;
import com.facebook.rti.common.fbnssecureintent.interfaces.SecureIntentEnvironment;
import com.facebook.rti.mqtt.common.apps.CompatibleAppChecker;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class CrossPackageBroadcaster implements SecureIntentEnvironment {
  private final Intent intent;
  private final SecureContextHelper helper;

  public CrossPackageBroadcaster(SecureContextHelper helper, Intent intent) {
    this.helper = helper;
    this.intent = intent;
  }

  /**
   * Sends the intent to the given package, or to every compatible package when no package is
   * given.
   *
   * @param privilegedPackage
   */
  @Override
  public CrossPackageOperationOutcome getCrossPackageOperation(String privilegedPackage) {
    // One copy serves every target, and sendToPackage overwrites its package each time, so the
    // stored intent itself is never changed.
    Intent cloned = helper.copyIntent(intent);
    if (privilegedPackage != null) {
      CrossPackageOperationResult result = sendToPackage(cloned, privilegedPackage);
      return new CrossPackageOperationOutcome(result);
    } else {
      // Per-package results are dropped here, so the outcome is BROADCAST_SENT even when some or
      // all packages fail.
      for (String packageName : CompatibleAppChecker.getCompatiblePackages()) {
        sendToPackage(cloned, packageName);
      }
      return new CrossPackageOperationOutcome(CrossPackageOperationResult.BROADCAST_SENT);
    }
  }

  @Override
  public ComponentName getComponentName() {
    // Returns null, starting nothing, when the intent has no explicit component or its package is
    // not allowed; otherwise returns whatever startService gives for a fresh copy.
    ComponentName cn = intent.getComponent();
    if (cn == null) {
      return null;
    }

    String packageName = cn.getPackageName();

    if (!helper.isPackageAllowed(packageName)) {
      return null;
    }

    Intent cloned = helper.copyIntent(intent);

    return helper.getIntentLauncher().startService(helper.getContext(), cloned);
  }

  private CrossPackageOperationResult sendToPackage(Intent cloned, String packageName) {
    cloned.setPackage(packageName);
    // Invalid receiver gives PACKAGE_INVALID with no broadcast; otherwise the launcher's boolean
    // maps to BROADCAST_SENT or BROADCAST_FAILED.
    if (FbnsConfig.getInstance()
        .createSecureIntent(helper, cloned)
        .isValid()) {
      if (helper.getIntentLauncher().sendBroadcast(helper.getContext(), cloned)) {
        return CrossPackageOperationResult.BROADCAST_SENT;
      } else {
        return CrossPackageOperationResult.BROADCAST_FAILED;
      }
    } else {
      return CrossPackageOperationResult.PACKAGE_INVALID;
    }
  }
}
