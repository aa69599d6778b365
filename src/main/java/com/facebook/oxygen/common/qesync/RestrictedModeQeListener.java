/*
 * Requests a QE refresh when restricted mode is switched on, reacting to the change types a
 * RestrictedModeListener receives. The sync trigger is fetched from its provider only when a
 * refresh is due.
 */
package com.facebook.oxygen.common.qesync;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.oxygen.common.restrictedmode.RestrictedModeChangeType;
import com.facebook.oxygen.common.restrictedmode.RestrictedModeController;
import com.facebook.oxygen.common.restrictedmode.RestrictedModeListener;

/**
 * Triggers a QE refresh when the restricted mode gets enabled.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class RestrictedModeQeListener implements RestrictedModeListener {
  private final InjectProvider<QeSyncTrigger> qeSyncTrigger;

  public RestrictedModeQeListener() {
    this.qeSyncTrigger = InjectorRegistry.getProvider(BindingIds.QE_SYNC_TRIGGER);
  }

  @Override
  public void onRestrictedModeChanged(
      RestrictedModeController controller, RestrictedModeChangeType changeType) {
    // MODE_DISABLED and NONE are ignored. When called from RestrictedModeImpl.enterRestrictedMode,
    // this runs before that method kills the process.
    if (changeType == RestrictedModeChangeType.MODE_ENABLED) {
      qeSyncTrigger.get().refresh();
    }
  }

  public static final RestrictedModeQeListener create(
      int unused, InjectionContext c, Object _ignore) {
    return new RestrictedModeQeListener();
  }
}
