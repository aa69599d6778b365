/*
 * Holds a PackageManager provider resolved from the injector registry when create builds a new
 * instance.
 */
package com.facebook.oxygen.appmanager.packages;

import android.content.pm.PackageManager;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.di.BindingIds;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class PackageManagerProvider {
    /**
     * Resolved once per instance by this field initializer.
     */
    private final InjectProvider<PackageManager> packageManagerHolder = InjectorRegistry.getProvider(BindingIds.PACKAGE_MANAGER);

    public static final PackageManagerProvider create(int id, InjectionContext injectionContext, Object argument) {
        return new PackageManagerProvider();
    }
}
