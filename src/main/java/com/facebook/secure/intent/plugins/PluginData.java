/*
 * Captures the view of an intent that plugins get before scoping, and is built only through
 * create().
 */
package com.facebook.secure.intent.plugins;

import android.content.Context;
import android.content.Intent;

/**
 * What plugins learn about an intent before it is scoped: a copy of the intent as the caller gave
 * it and the package that launches it.
 */
public final class PluginData {
  private final Intent originalIntent;
  private final String launchingPackage;

  private PluginData(Intent originalIntent, String launchingPackage) {
    this.originalIntent = originalIntent;
    this.launchingPackage = launchingPackage;
  }

  public static PluginData create(Intent intent, Context context) {
    // Because of the copy, later changes to the caller's intent do not alter what plugins see. The
    // launching package is always the context's own.
    return new PluginData(new Intent(intent), context.getPackageName());
  }

  public Intent getOriginalIntent() {
    return originalIntent;
  }

  public String getLaunchingPackage() {
    return launchingPackage;
  }
}
