/*
 * Sets the enabled state of the FBServicesTosAcceptedFlag component in the services package from
 * TrustedCheckRegistry. When the registry allows and the component is enabled, the component is
 * disabled. When the registry does not allow and the component is not enabled, it is enabled. In
 * every other case the state is left unchanged.
 */
package com.facebook.oxygen.services.fbns;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.InjectProvider;
import com.facebook.oxygen.sdk.config.PackageNames;
import com.facebook.rti.common.trustedcheck.TrustedCheckRegistry;

@Nullsafe(value = Nullsafe.Mode.LOCAL)
public class TosFlagToggler {
  private final InjectProvider<PackageManager> packageManager =
      InjectorRegistry.getProvider(BindingIds.PACKAGE_MANAGER);

  public static final TosFlagToggler create(
      int i, InjectionContext o, Object o2) {
    return new TosFlagToggler();
  }

  public void updateComponentState() {
    // Only an explicit ENABLED setting counts, so a component still in its default state reads as
    // not enabled here.
    boolean componentEnabled =
        isComponentEnabled(
            new ComponentName(
                PackageNames.SERVICES_PACKAGE,
                "com.facebook.oxygen.services.configuration.tosflag.FBServicesTosAcceptedFlag"));
    // isAllowed is read again in the else-if, so each branch acts on its own read of the registry.
    if (componentEnabled && TrustedCheckRegistry.isAllowed()) {
      // DONT_KILL_APP asks the system not to kill the app while the component setting changes.
      packageManager
          .get()
          .setComponentEnabledSetting(
              new ComponentName(
                  PackageNames.SERVICES_PACKAGE,
                  "com.facebook.oxygen.services.configuration.tosflag.FBServicesTosAcceptedFlag"),
              PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
              PackageManager.DONT_KILL_APP);
    } else if (!componentEnabled && !TrustedCheckRegistry.isAllowed()) {
      packageManager
          .get()
          .setComponentEnabledSetting(
              new ComponentName(
                  PackageNames.SERVICES_PACKAGE,
                  "com.facebook.oxygen.services.configuration.tosflag.FBServicesTosAcceptedFlag"),
              PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
              PackageManager.DONT_KILL_APP);
    }
  }

  /**
   * Compares against ENABLED only, so DEFAULT, DISABLED and DISABLED_USER all return false.
   */
  private boolean isComponentEnabled(ComponentName componentName) {
    return packageManager.get().getComponentEnabledSetting(componentName)
        == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
  }
}
