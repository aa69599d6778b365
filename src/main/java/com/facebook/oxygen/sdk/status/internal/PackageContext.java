/*
 * Holds a Context together with a PackageManager in two final fields; the class defines no methods
 * that read them.
 */
package com.facebook.oxygen.sdk.status.internal;

import android.content.Context;
import android.content.pm.PackageManager;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class PackageContext {
  private final PackageManager packageManager;
  private final Context context;

  public PackageContext(Context context, PackageManager packageManager) {
    this.packageManager = packageManager;
    this.context = context;
  }
}
