/*
 * Sends copies of one stored intent to other packages, with SignatureVerifiedIntent checking each
 * target first. getCrossPackageOperation() broadcasts either to a named package or to each package
 * from CompatibleAppChecker. getComponentName() starts the intent's explicit component as a
 * service. The stored intent itself is never retargeted.
 */
package com.facebook.rti.common.fbnssecureintent;

import android.content.ComponentName;
import android.content.Intent;

import com.facebook.rti.common.fbnssecureintent.crossoperation.CrossPackageOperationOutcome;
import com.facebook.rti.common.fbnssecureintent.crossoperation.CrossPackageOperationResult;
import com.facebook.rti.common.fbnssecureintent.interfaces.FbnsIntentException;
import com.facebook.rti.common.fbnssecureintent.interfaces.SecureIntentEnvironment;
import com.facebook.rti.common.guavalite.base.Optional;
import com.facebook.rti.mqtt.common.apps.CompatibleAppChecker;

/**
 * The secure-IPC way to reach other packages: each receiver must pass the signature check of
 * {@link SignatureVerifiedIntent} before it gets the intent. A null target broadcasts to every
 * compatible app.
 */
class SecureIntentEnvironmentImpl implements SecureIntentEnvironment {
  private final SecureContextHelper helper;
  private final Intent intent;
  private final String domain;

  SecureIntentEnvironmentImpl(SecureContextHelper helper, Intent intent, String domain) {
    this.helper = helper;
    this.intent = intent;
    this.domain = domain;
  }

  @Override
  public CrossPackageOperationOutcome getCrossPackageOperation(String targetPackage) {
    // Works on a copy, so the setPackage calls below leave the stored intent's package untouched.
    Intent cloned = helper.copyIntent(intent);
    if (targetPackage != null) {
      return sendToPackage(cloned, targetPackage);
    }
    for (String packageName : CompatibleAppChecker.getCompatiblePackages()) {
      // The same copy is retargeted to each package in turn.
      sendToPackage(cloned, packageName);
    }
    return new CrossPackageOperationOutcome(CrossPackageOperationResult.BROADCAST_SENT);
  }

  @Override
  public ComponentName getComponentName() {
    ComponentName component = intent.getComponent();
    // An intent without an explicit component gives null, with no check and no start.
    if (component == null) {
      return null;
    }
    Intent cloned = helper.copyIntent(intent).setPackage(component.getPackageName());
    if (!new SignatureVerifiedIntent(helper, cloned, domain).isValid()) {
      return null;
    }
    // The result is the started ComponentName, or null when the launcher's start fails.
    return helper.getIntentLauncher().startService(helper.getContext(), cloned);
  }

  private CrossPackageOperationOutcome sendToPackage(Intent cloned, String packageName) {
    cloned.setPackage(packageName);
    try {
      // A FbnsIntentException from start() ends here: its result and message become the outcome,
      // and no broadcast is sent.
      new SignatureVerifiedIntent(helper, cloned, domain).start();
    } catch (FbnsIntentException e) {
      return new CrossPackageOperationOutcome(e.getResult(), Optional.fromNullable(e.getMessage()));
    }
    // The broadcast is sent only after start() returns normally, and the launcher's boolean picks
    // BROADCAST_SENT or BROADCAST_FAILED.
    return new CrossPackageOperationOutcome(
        helper.getIntentLauncher().sendBroadcast(helper.getContext(), cloned)
            ? CrossPackageOperationResult.BROADCAST_SENT
            : CrossPackageOperationResult.BROADCAST_FAILED);
  }
}
