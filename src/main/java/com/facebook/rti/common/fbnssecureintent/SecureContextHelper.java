/*
 * Wraps one application context for intent exchange with other packages. verifyPackage() sorts a
 * package name into invalid, own-or-listed, or other. appendAuthBundleToIntent() on the sending
 * side and getSenderPackage() on the receiving side work as a pair: the sender attaches an
 * immutable PendingIntent, and the receiver reads back its creator package. Launcher wraps
 * startService and sendBroadcast so failures come back as null or false instead of exceptions.
 */
package com.facebook.rti.common.fbnssecureintent;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.debug.logging.DebugLog;
import com.facebook.rti.common.config.FbnsConfig;
import com.facebook.rti.common.fbnssecureintent.crossoperation.CrossPackageOperationResult;
import com.facebook.rti.common.fbnssecureintent.interfaces.SecureIntentTarget;

/**
 * The push service's side of an intent exchange with other packages: which packages are trusted,
 * who sent an intent (from the auth bundle the sender attached), and how to start or broadcast to
 * another package.
 */
public class SecureContextHelper implements SecureIntentTarget {
  private static final String TAG = "SecureContextHelper";
  /** Extra holding a bundle with a PendingIntent made by the sender; its creator names the sender. */
  public static final String EXTRA_AUTH_BUNDLE = "auth_bundle";
  private static final String KEY_AUTH_TOKEN = "auth_token";

  private final Context context;
  private final Launcher launcher;

  protected SecureContextHelper(Context context) {
    this.context = context;
    // The launcher is always built with a null permission, so getBroadcastPermission() returns
    // null and its broadcasts reach any receiver the intent matches.
    this.launcher = new Launcher(null);
  }

  public Context getContext() {
    return context;
  }

  /** The context that starts and broadcasts on this helper's behalf. */
  public Context getSecurityContext() {
    return context;
  }

  /** The permission receivers must hold; null when any receiver may get the broadcast. */
  public String getBroadcastPermission() {
    return launcher.permission;
  }

  public Intent copyIntent(Intent intent) {
    return new Intent(intent);
  }

  public boolean isPackageAllowed(String packageName) {
    // True only for PACKAGE_TRUSTED; empty names and unlisted packages both give false.
    return CrossPackageOperationResult.PACKAGE_TRUSTED.equals(verifyPackage(packageName));
  }

  public Launcher getIntentLauncher() {
    return launcher;
  }

  /** This app and the trusted packages of the FBNS config are trusted. */
  public CrossPackageOperationResult verifyPackage(String packageName) {
    // TextUtils.isEmpty covers both null and the empty name, so neither reaches the lookups below.
    if (TextUtils.isEmpty(packageName)) {
      return CrossPackageOperationResult.PACKAGE_INVALID;
    }
    // For example, this app's own package name gives PACKAGE_TRUSTED without consulting
    // FbnsConfig, while a name found in neither place gives PACKAGE_NOT_TRUSTED.
    if (packageName.equals(context.getPackageName())
        || FbnsConfig.getInstance().getTrustedPackages().contains(packageName)) {
      return CrossPackageOperationResult.PACKAGE_TRUSTED;
    }
    return CrossPackageOperationResult.PACKAGE_NOT_TRUSTED;
  }

  /** The package that made the auth bundle's PendingIntent, or null when there is none. */
  public String getSenderPackage(Intent intent) {
    Bundle authBundle;
    try {
      // Reading the extra unparcels the sender's bundle, which can throw on malformed or unknown
      // contents; that case counts as no sender.
      authBundle = intent.getBundleExtra(EXTRA_AUTH_BUNDLE);
    } catch (RuntimeException e) {
      DebugLog.warn(TAG, "Unreadable auth bundle", e);
      return null;
    }
    if (authBundle == null) {
      return null;
    }
    Object token = authBundle.getParcelable(KEY_AUTH_TOKEN);
    // The creator package comes from the system's record of the PendingIntent, not from anything
    // written into the bundle; any other object under the key gives null.
    return token instanceof PendingIntent ? ((PendingIntent) token).getCreatorPackage() : null;
  }

  /** Adds this app's auth bundle, so the receiver can tell who sent the intent. */
  public Intent appendAuthBundleToIntent(Intent intent) {
    Bundle authBundle = new Bundle();
    // Request code 0 and an intent aimed only at this package make a token whose job is to name
    // its creator. FLAG_IMMUTABLE stops the receiver from filling in or changing it.
    authBundle.putParcelable(
        KEY_AUTH_TOKEN,
        PendingIntent.getBroadcast(
            context, 0, new Intent().setPackage(context.getPackageName()), PendingIntent.FLAG_IMMUTABLE));
    return intent.putExtra(EXTRA_AUTH_BUNDLE, authBundle);
  }

  /** The installed version code of the package, or -1 when it is not installed. */
  public long getPackageVersion(String packageName) {
    if (packageName == null) {
      return -1;
    }
    try {
      // getLongVersionCode includes the major version bits, so the value can exceed int range.
      return context.getPackageManager().getPackageInfo(packageName, 0).getLongVersionCode();
    } catch (PackageManager.NameNotFoundException e) {
      return -1;
    }
  }

  /** Starts services and sends broadcasts, reporting failure instead of throwing. */
  public static final class Launcher {
    private final String permission;

    Launcher(String permission) {
      this.permission = permission;
    }

    public ComponentName startService(Context context, Intent intent) {
      try {
        // Returns the started component, or null when no matching service exists.
        // SecurityException and IllegalStateException, such as background start limits, also give
        // null.
        return context.startService(intent);
      } catch (SecurityException | IllegalStateException e) {
        DebugLog.e(TAG, "startService failed for " + intent.getComponent(), e);
        return null;
      }
    }

    public boolean sendBroadcast(Context context, Intent intent) {
      try {
        // True means the broadcast was handed to the system, not that any receiver got it.
        context.sendBroadcast(intent, permission);
        return true;
      } catch (SecurityException e) {
        DebugLog.e(TAG, "sendBroadcast failed for " + intent.getPackage(), e);
        return false;
      }
    }
  }

  public static final class Builder {
    private Context context;

    public Builder setContext(Context context) {
      this.context = context;
      return this;
    }

    public SecureContextHelper build() {
      if (context == null) {
        throw new IllegalStateException("context not set");
      }
      // The application context is preferred so the helper does not keep an activity or service
      // context alive.
      return new SecureContextHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }
  }
}
