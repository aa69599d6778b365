/*
 * Builds PendingIntents through BaseBuilder, which collects an intent, targets, extras, an origin
 * and option bits. buildIntent() applies them all each time a PendingIntent is made.
 * getBroadcast() and getService() differ only in the PendingIntent factory they call, and both add
 * exactly one mutability flag. build() wraps the builder itself, so a built object keeps
 * reflecting later changes to its builder.
 */
package com.facebook.secure.pendingintent;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.secure.common.IntentOrigin;
import com.facebook.secure.trustedapp.ErrorListener;

/**
 * A PendingIntent made safe to hand out: it is immutable unless asked otherwise, and its intent is
 * explicit (own package, a named package or component) unless other targets are allowed.
 */
public class SecurePendingIntentBase {
  /** Builder option: the intent goes to this app's own package. */
  public static final long OPTION_OWN_PACKAGE = 1L;
  /** Builder option: the intent may go to any target, even an implicit one. */
  public static final long OPTION_OTHER_TARGETS = 2L;
  /** Builder option: the PendingIntent is mutable, so its intent is not rewritten. */
  public static final long OPTION_MUTABLE = 4L;

  private BaseBuilder builder;

  /** The built intent as a broadcast PendingIntent. */
  public PendingIntent getPendingIntent(Context context, int requestCode, int flags) {
    // Always a broadcast, rebuilt from the builder's current state on each call.
    return builder.getBroadcast(context, requestCode, flags);
  }

  /** Decides whether the built intent may go to a target package. */
  public interface AccessChecker {
    boolean isAllowed(String targetPackage);
  }

  public static class BaseBuilder {
    protected AccessChecker accessChecker;
    protected ErrorListener reporter;
    /**
     * The package the intent will aim at. setPackageName(), setComponentName() and setIntent() all
     * update it, and whichever ran last decides it.
     */
    protected String target;
    private long options;
    private Intent intent;
    private String packageName;
    private ComponentName componentName;
    private Bundle extras;
    private IntentOrigin origin;

    /**
     * Options are bit flags OR-ed together, so any mix can be set. For example, OWN_PACKAGE with
     * MUTABLE gives 5, and testing OTHER_TARGETS (2) against 5 yields false.
     */
    protected boolean isOptionSet(long option) {
      return (options & option) != 0;
    }

    public BaseBuilder setPackageName(String packageName) {
      this.packageName = packageName;
      this.target = packageName;
      return this;
    }

    public BaseBuilder setComponentName(ComponentName componentName) {
      this.componentName = componentName;
      this.target = componentName.getPackageName();
      return this;
    }

    public BaseBuilder setExtras(Bundle extras, ClassLoader classLoader) {
      // The class loader is set on the caller's own bundle; a null bundle throws
      // NullPointerException.
      extras.setClassLoader(classLoader);
      this.extras = extras;
      return this;
    }

    public BaseBuilder setMutable() {
      options |= OPTION_MUTABLE;
      return this;
    }

    public BaseBuilder clearFlags() {
      // Drops every option at once: mutable, own-package and other-targets alike.
      options = 0;
      return this;
    }

    public BaseBuilder setFlagsOther() {
      options |= OPTION_OTHER_TARGETS;
      return this;
    }

    public BaseBuilder restrictToOwnPackage() {
      options |= OPTION_OWN_PACKAGE;
      return this;
    }

    public BaseBuilder setOrigin(IntentOrigin origin) {
      this.origin = origin;
      return this;
    }

    public BaseBuilder setIntent(Intent srcIntent) {
      // A copy, so later changes to srcIntent do not reach the built intent.
      this.intent = new Intent(srcIntent);
      this.target = srcIntent.getComponent() != null
          ? srcIntent.getComponent().getPackageName()
          : srcIntent.getPackage();
      return this;
    }

    public BaseBuilder setIntentWithLoader(Intent srcIntent, ClassLoader loader) {
      setIntent(srcIntent);
      this.intent.setExtrasClassLoader(loader);
      return this;
    }

    public BaseBuilder withIntent(Intent srcIntent, ClassLoader loader) {
      return setIntentWithLoader(srcIntent, loader);
    }

    /**
     * The intent with the builder's package, component, extras and origin applied. Throws
     * IllegalStateException when there is no intent, or when it names no target and other targets
     * are not allowed.
     */
    protected Intent buildIntent(Context context) {
      if (intent == null) {
        throw new IllegalStateException("No intent set");
      }
      // Works on a copy, so the stored intent stays as set and each build starts over from it.
      Intent result = new Intent(intent);
      // Own-package mode overrides any package set with setPackageName().
      if (isOptionSet(OPTION_OWN_PACKAGE)) {
        result.setPackage(context.getPackageName());
      } else if (packageName != null) {
        result.setPackage(packageName);
      }
      if (componentName != null) {
        result.setComponent(componentName);
      }
      // In own-package mode a component outside this app is dropped: with package a, a component
      // in b leaves the intent aimed at package a alone.
      if (isOptionSet(OPTION_OWN_PACKAGE) && result.getComponent() != null
          && !context.getPackageName().equals(result.getComponent().getPackageName())) {
        result.setComponent(null);
      }
      if (extras != null) {
        // Builder extras merge over the intent's own extras, replacing keys with the same name.
        result.putExtras(extras);
      }
      if (origin != null) {
        result.putExtra("_ci_origin_", origin.getName());
      }
      // Checked last, after own-package handling. With OWN_PACKAGE the package is always set, so
      // only the other modes can throw here.
      if (result.getPackage() == null && result.getComponent() == null
          && !isOptionSet(OPTION_OTHER_TARGETS)) {
        throw new IllegalStateException("Implicit intent for a PendingIntent: " + result);
      }
      return result;
    }

    private int withMutability(int flags) {
      // The caller's flags are kept and exactly one mutability flag is added: FLAG_UPDATE_CURRENT
      // becomes FLAG_UPDATE_CURRENT | FLAG_IMMUTABLE unless setMutable() ran.
      return flags
          | (isOptionSet(OPTION_MUTABLE) ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_IMMUTABLE);
    }

    public PendingIntent getBroadcast(Context context, int requestCode, int flags) {
      return PendingIntent.getBroadcast(
          context, requestCode, buildIntent(context), withMutability(flags));
    }

    public PendingIntent getService(Context context, int requestCode, int flags) {
      return PendingIntent.getService(
          context, requestCode, buildIntent(context), withMutability(flags));
    }

    public SecurePendingIntentBase build() {
      SecurePendingIntentBase built = new SecurePendingIntentBase();
      built.builder = this;
      return built;
    }
  }
}
