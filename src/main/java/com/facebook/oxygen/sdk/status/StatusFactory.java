/*
 * Builds an AppManagerStatus from the application context returned by AppContextProvider and that
 * context's own PackageManager.
 */
package com.facebook.oxygen.sdk.status;

import android.content.Context;

import com.common.android.base.AppContextProvider;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class StatusFactory {
  /**
   * All three arguments are ignored, and each call constructs a new AppManagerStatus instance.
   */
  public static final AppManagerStatus create(
      int unused, InjectionContext context, Object ignored) {
    return StatusFactory.createStatus();
  }

  static AppManagerStatus createStatus() {
    final Context context = AppContextProvider.getContext();
    return new AppManagerStatus(context, context.getPackageManager());
  }
}
