/*
 * Builds a pending intent whose intent ErrorListener may rewrite once the target package passes a
 * chain of trust checks. Builder takes its intent setup from BaseBuilder and overrides each setter
 * only so that it returns its own type for chaining. Its buildIntent gets the base intent, runs
 * passesTrustCheck when identity verification is on, and hands a passing intent to
 * applyTrustRules. Last, it may tag the intent to disable TTL.
 */
package com.facebook.secure.pendingintent;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.secure.common.IntentOrigin;
import com.facebook.secure.trustedapp.ErrorListener;
import com.facebook.secure.trustedapp.PackageIdentityReader;
import com.facebook.secure.trustedapp.TrustedAppChecker;
import com.facebook.secure.trustedapp.TrustedAppIdentity;

import java.util.HashSet;
import java.util.Set;

/**
 * Pending intent whose builder can rewrite the intent when the target package passes an
 * identity check.
 */
public class SecurePendingIntent extends SecurePendingIntentBase {

  public static class Builder extends SecurePendingIntentBase.BaseBuilder {
    /**
     * While false, buildIntent returns the base intent with no trust check and no rewrite.
     */
    private boolean verifyIdentity = false;
    private boolean excludeUnsafe = false;
    /**
     * While true, buildIntent sets the _ci_disable_ttl_ boolean extra on the final intent.
     */
    private boolean disableTtl = false;
    /**
     * Passed unchanged to both ErrorListener rewrite calls, and may stay null.
     */
    private String scope = null;
    /**
     * While null, only an intent addressed to the calling app's own package passes the trust
     * check.
     */
    private TrustedAppChecker trustedAppChecker = null;
    private final Set<String> allowedPackages = new HashSet<String>();

    /**
     * Each override delegates to BaseBuilder and returns this Builder, so a chain keeps access to
     * Builder-only methods.
     */
    @Override
    public Builder setPackageName(String packageName) {
      super.setPackageName(packageName);
      return this;
    }

    @Override
    public Builder setComponentName(ComponentName componentName) {
      super.setComponentName(componentName);
      return this;
    }

    @Override
    public Builder setExtras(Bundle extras, ClassLoader classLoader) {
      super.setExtras(extras, classLoader);
      return this;
    }

    @Override
    public Builder setMutable() {
      super.setMutable();
      return this;
    }

    @Override
    public Builder clearFlags() {
      super.clearFlags();
      return this;
    }

    @Override
    public Builder setFlagsOther() {
      super.setFlagsOther();
      return this;
    }

    @Override
    public Builder setOrigin(IntentOrigin origin) {
      super.setOrigin(origin);
      return this;
    }

    @Override
    public Builder setIntent(Intent srcIntent) {
      super.setIntent(srcIntent);
      return this;
    }

    @Override
    public Builder setIntentWithLoader(Intent srcIntent, ClassLoader loader) {
      super.setIntentWithLoader(srcIntent, loader);
      return this;
    }

    /**
     * Checks run in a fixed order and the first failing one returns false. An explicit package
     * equal to the caller's own passes without consulting trustedAppChecker. For example, an
     * intent with no package fails even when a checker is set.
     */
    private boolean passesTrustCheck(Context context, Intent intent) {
      // optionally reject intents that ErrorListener flags as unsafe
      if (excludeUnsafe && ErrorListener.isUnsafe(intent)) {
        return false;
      }

      if (this.accessChecker != null) {
        // a configured access check can veto the rewrite
        if (!this.accessChecker.isAllowed(this.target)) {
          return false;
        }
      }

      // a mutable PendingIntent (option bit 4) is not rewritten
      if (isOptionSet(4L)) {
        return false;
      }

      // only an explicit package can be verified
      String packageName = intent.getPackage();
      if (packageName == null) {
        return false;
      }

      // recipient is this package, so safe
      if (packageName.equals(context.getPackageName())) {
        return true;
      }

      // no checker configured, so other packages are not trusted
      if (trustedAppChecker == null) {
        return false;
      }

      // check precise identity
      try {
        TrustedAppIdentity tai =
            TrustedAppIdentity.from(PackageIdentityReader.read(context, packageName));
        return trustedAppChecker.isTrusted(tai, context);
      } catch (Exception e) {
        // Any failure while reading or checking the identity counts as untrusted. The reporter,
        // when set, gets the package name and the exception text.
        if (reporter != null) {
          reporter.report("Exception checking identity of package=" +
              packageName + ": " + e.toString());
        }
        return false;
      }
    }

    /**
     * Uses the reporting rewrite when a reporter is set and the silent one otherwise. A null
     * rewrite result falls back to the input intent.
     */
    private Intent applyTrustRules(Context context, Intent intent) {
      Intent rewritable;
      if (reporter != null) {
        rewritable = ErrorListener.rewriteIntent(intent, context, scope, reporter);
      } else {
        rewritable = ErrorListener.rewriteIntentSilently(intent, context, scope);
      }
      return rewritable != null ? rewritable : intent;
    }

    /**
     * The TTL extra is added after the rewrite, so it lands on the rewritten intent when there is
     * one.
     */
    @Override
    protected Intent buildIntent(Context context) {
      // extract the intent
      Intent intent = super.buildIntent(context);
      if (verifyIdentity) {
        if (passesTrustCheck(context, intent)) {
          intent = applyTrustRules(context, intent);
        }
      }

      if (disableTtl) {
        intent.putExtra("_ci_disable_ttl_", true);
      }

      // the rewrite may have replaced the intent
      return intent;
    }
  }

  /**
   * Creates a new builder.
   */
  public static Builder builder() {
    // Each call returns a fresh Builder with every flag off and no checker or scope set.
    return new Builder();
  }
}
