/*
 * Holds the providers a factory settings step needs: error reporter, environment, mobile config
 * values, package manager provider and system properties reader. Some come from InjectorRegistry
 * and some from Ultralight, and all are resolved by field initializers when create builds an
 * instance.
 */
package com.facebook.oxygen.appmanager.factorysettings;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.di.BindingIds;
import com.facebook.oxygen.appmanager.packages.PackageManagerProvider;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter;
import com.facebook.preloads.platform.support.mobileconfig.MobileConfigValues;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class FactorySettingsInjector {
    private final InjectProvider<ErrorReporter> errorReporter	= InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);
    private final InjectProvider<FactorySettingsEnvironment> factorySettingsEnvironment	= InjectorRegistry.getProvider(BindingIds.FACTORY_SETTINGS_ENVIRONMENT);
    private final InjectProvider<MobileConfigValues> fsettings = Ultralight.getProvider(BindingIds.MOBILE_CONFIG_VALUES);
    private final InjectProvider<PackageManagerProvider> packageComplianceProvider = InjectorRegistry.getProvider(BindingIds.PACKAGE_MANAGER_PROVIDER);
    private final InjectProvider<SystemPropertiesReader> qeProvider = Ultralight.getProvider(BindingIds.SYSTEM_PROPERTIES_READER);

    public static final FactorySettingsInjector create(int id, InjectionContext injectionContext, Object argument) {
        return new FactorySettingsInjector();
    }
}
