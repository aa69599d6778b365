package com.facebook.oxygen.common.component.lifecycle;

import com.facebook.infer.annotation.Nullsafe;

/**
 * This represents the "ApplicationLike" class, which holds the app logic run from the
 * Application's onCreate().
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public interface ApplicationLifecycle {
  /**
   * BaseApplication calls this from onCreate(), after attachBaseContext() has finished.
   */
  void onApplicationCreate();
}
