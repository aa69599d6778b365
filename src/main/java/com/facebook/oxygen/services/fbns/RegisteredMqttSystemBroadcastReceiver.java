/*
 * Filters system broadcasts and, for a fixed set of actions, launches the FBNS service with the
 * broadcast action so the push client handles it. Broadcasts are dropped while FbnsKillSwitch is
 * active. Package removed or changed events pass on only for packages that CompatibleAppChecker
 * accepts. Every broadcast that gets past the kill switch is audit-logged first.
 */
package com.facebook.oxygen.services.fbns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.facebook.debug.logging.DebugLog;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.audit.AuditLogger;
import com.facebook.rti.mqtt.common.apps.CompatibleAppChecker;
import com.facebook.rti.push.client.FbnsServiceLauncher;

@Nullsafe(value = Nullsafe.Mode.LOCAL)

/** Receives system broadcasts and forwards the supported ones to the push client. */
public class RegisteredMqttSystemBroadcastReceiver extends BroadcastReceiver {
  private InjectProvider<AuditLogger> auditLogger;

  @Override
  public void onReceive(Context ctx, Intent intent) {
    // Checked before anything else, so while the switch is active no audit entry is written and
    // nothing is launched.
    if (isKillSwitched(ctx)) {
      return;
    }
    // The provider is fetched on each receive and replaces the one stored by the previous call.
    auditLogger = Ultralight.getProvider(BindingIds.AUDIT_LOGGER);
    DebugLog.log("RegisteredMqttSystemBroadcastReceiver", "onReceive %s", intent);
    // actionOf handles a null intent here because the null check comes only after logging.
    auditLogger.get().log("RegisteredMqttSystemBroadcastReceiver", actionOf(intent), "onReceive", "wakeup");
    if (intent == null) {
      return;
    }
    if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
        || Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())
        || Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())
        || Intent.ACTION_PACKAGE_CHANGED.equals(intent.getAction())
        || Intent.ACTION_USER_PRESENT.equals(intent.getAction())
        || ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
      // Package events name the package in a package: URI; a missing URI gives a null name, which
      // is passed to CompatibleAppChecker as is.
      if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())
          || Intent.ACTION_PACKAGE_CHANGED.equals(intent.getAction())) {
        Uri packageUri = intent.getData();
        String thePackage = packageUri != null ? packageUri.getSchemeSpecificPart() : null;
        DebugLog.log("RegisteredMqttSystemBroadcastReceiver", "%s removed or changed", thePackage);
        // An incompatible package ends handling here, so no launch is made for that event.
        if (!CompatibleAppChecker.isCompatible(thePackage)) {
          DebugLog.log("RegisteredMqttSystemBroadcastReceiver", "%s is not a compatible apps", thePackage);
          return;
        }
      }

      // Let the push client handle the received action
      FbnsServiceLauncher.launch(ctx, intent.getAction(), ctx.getPackageName());
    }
  }

  private static boolean isKillSwitched(Context ctx) {
    return FbnsKillSwitch.isKillSwitchActive(ctx.getApplicationContext());
  }

  private static String actionOf(Intent intent) {
    return intent == null ? "NULL" : intent.getAction();
  }
}
