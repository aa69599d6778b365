/*
 * Package-list auth handle: isSecure checks the intent's sender package and isValid its receiver
 * package, each through the helper's verifyPackage, and only PACKAGE_TRUSTED passes. Both record
 * the verdict in lastResult, which start() reads after calling isValid to build its exception. The
 * nested builder creates instances and is registered under selector key 0 in ConfiguratorDefaults.
 */
package com.facebook.rti.common.fbnssecureintent;

import android.content.Intent;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.rti.common.fbnssecureintent.crossoperation.CrossPackageOperationResult;
import com.facebook.rti.common.fbnssecureintent.interfaces.FbnsIntentException;
import com.facebook.rti.common.fbnssecureintent.interfaces.SecureIntentBuilder;
import com.facebook.rti.common.fbnssecureintent.interfaces.SecureIntentHandle;
import com.facebook.rti.common.fbnssecureintent.interfaces.SecureIntentTarget;
import com.facebook.rti.common.guavalite.base.Objects3;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class SecureIntentSender implements SecureIntentHandle {
  private final SecureContextHelper processor;
  private final Intent intent;
  /**
   * Last verdict from verifyPackage; null until a check runs, or when verifyPackage itself returns
   * null.
   */
  private CrossPackageOperationResult lastResult = null;

  public SecureIntentSender(SecureContextHelper processor, Intent intent) {
    this.processor = processor;
    this.intent = intent;
  }

  @Override
  public boolean isSecure() {
    String senderPackage = processor.getSenderPackage(intent);
    lastResult = processor.verifyPackage(senderPackage);
    return CrossPackageOperationResult.PACKAGE_TRUSTED.equals(lastResult);
  }

  @Override
  public boolean isValid() {
    String receiverPackage = intent.getPackage();
    lastResult = processor.verifyPackage(receiverPackage);
    return CrossPackageOperationResult.PACKAGE_TRUSTED.equals(lastResult);
  }

  @Override
  public void start() throws FbnsIntentException {
    if (!isValid()) {
      // A null verdict is reported as PROCESSOR_FAILED so the thrown exception always carries a
      // result.
      final CrossPackageOperationResult result =
          lastResult != null ? lastResult : CrossPackageOperationResult.PROCESSOR_FAILED;
      throw new FbnsIntentException("Invalid package " + intent.getPackage(), result);
    }
  }

  public static final class SecureIntentSenderBuilder extends SecureIntentBuilder {
    @Override
    public SecureIntentBuilder setIntent(Intent intent) {
      return withIntent(intent);
    }

    /**
     * The with methods return the concrete builder type for chaining, and the overridden setters
     * delegate to them.
     */
    public SecureIntentSenderBuilder withIntent(Intent intent) {
      super.setIntent(intent);
      return this;
    }

    @Override
    public SecureIntentBuilder setTarget(SecureIntentTarget target) {
      return withTarget(target);
    }

    public SecureIntentSenderBuilder withTarget(SecureIntentTarget target) {
      super.setTarget(target);
      return this;
    }

    @Override
    public SecureIntentHandle build() {
      return buildSender();
    }

    public SecureIntentSender buildSender() {
      Objects3.checkNotNull(target);
      Objects3.checkNotNull(intent);
      // The target must actually be a SecureContextHelper; any other SecureIntentTarget fails this
      // cast with a ClassCastException.
      return new SecureIntentSender((SecureContextHelper) target, intent);
    }
  }
}
