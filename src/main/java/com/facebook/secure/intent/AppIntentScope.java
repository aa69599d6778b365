/*
 * Scopes intents by package. Both scoped methods first look for an explicit target and check only
 * its package. Otherwise they query the package manager and keep matches whose package passes
 * inScope(). Services yield one intent; broadcasts yield one intent per package.
 */
package com.facebook.secure.intent;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.facebook.secure.intent.plugins.IntentScope;
import com.facebook.secure.trustedapp.TrustedAppChecker;
import com.facebook.secure.trustedapp.TrustedAppIdentity;

import java.util.ArrayList;
import java.util.List;

/**
 * Scopes intents to this app (SAME_APP) or to apps a TrustedAppChecker trusts (TRUSTED_APP). An
 * explicit intent is kept only if its package is in scope; an implicit one is resolved and made
 * explicit for the components in scope.
 */
public class AppIntentScope extends BaseIntentScope {
  private final IntentScope.ScopeType scopeType;
  private final TrustedAppChecker checker;

  /**
   * Private, so the factories always pair the scope type with its checker: SAME_APP with no
   * checker, TRUSTED_APP with one.
   */
  private AppIntentScope(IntentScope.ScopeType scopeType, TrustedAppChecker checker) {
    this.scopeType = scopeType;
    this.checker = checker;
  }

  public static AppIntentScope sameApp() {
    return new AppIntentScope(IntentScope.ScopeType.SAME_APP, null);
  }

  public static AppIntentScope trustedApps(TrustedAppChecker checker) {
    return new AppIntentScope(IntentScope.ScopeType.TRUSTED_APP, checker);
  }

  private boolean inScope(String packageName, Context context) {
    if (packageName.equals(context.getPackageName())) {
      return true;
    }
    // With no checker, as in sameApp(), any package but this app's own is out of scope.
    if (checker == null) {
      return false;
    }
    try {
      return checker.isTrusted(TrustedAppIdentity.forPackage(context, packageName), context);
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  private static String targetPackage(Intent intent) {
    // A set component's package wins over the intent's package. Null means the intent is implicit.
    return intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
  }

  @Override
  public Intent getScopedIntent(Intent intent, Context context, String tag) {
    String target = targetPackage(intent);
    if (target != null) {
      // An explicit intent is passed through as a copy or refused whole; it is never retargeted.
      return inScope(target, context) ? new Intent(intent) : null;
    }
    // Only services are resolved here. The first in-scope match, in the package manager's order,
    // gets its package and class set.
    for (ResolveInfo info : context.getPackageManager().queryIntentServices(intent, 0)) {
      if (inScope(info.serviceInfo.packageName, context)) {
        return new Intent(intent).setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
      }
    }
    return null;
  }

  @Override
  public List<Intent> getScopedIntents(Intent intent, Context context, String tag) {
    List<Intent> scoped = new ArrayList<>();
    String target = targetPackage(intent);
    if (target != null) {
      if (inScope(target, context)) {
        scoped.add(new Intent(intent));
      }
      return scoped;
    }
    List<String> packages = new ArrayList<>();
    for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
      String packageName = info.activityInfo.packageName;
      // One intent per package: with receivers A/r1, A/r2 and B/r1 all in scope, the result holds
      // two intents, targeted at A and B.
      if (!packages.contains(packageName) && inScope(packageName, context)) {
        packages.add(packageName);
        scoped.add(new Intent(intent).setPackage(packageName));
      }
    }
    return scoped;
  }

  /** Receivers in another trusted app may learn who sent the broadcast; within this app there is no need. */
  @Override
  public boolean isShareIdentityEnabled() {
    return scopeType == IntentScope.ScopeType.TRUSTED_APP;
  }

  @Override
  public IntentScope.ScopeType getScopeInfo() {
    return scopeType;
  }
}
