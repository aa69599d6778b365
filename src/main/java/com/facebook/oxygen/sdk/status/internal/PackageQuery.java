/*
 * Wraps a PackageManager in a final field; the class exposes nothing beyond its constructor.
 */
package com.facebook.oxygen.sdk.status.internal;

import android.content.pm.PackageManager;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class PackageQuery {
  private final PackageManager packageManager;

  public PackageQuery(PackageManager packageManager) {
    this.packageManager = packageManager;
  }

}
