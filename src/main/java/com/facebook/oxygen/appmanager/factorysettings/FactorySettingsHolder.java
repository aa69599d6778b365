/*
 * Holds providers for the factory settings injector and environment, resolved from the injector
 * registry when an instance is constructed.
 */
package com.facebook.oxygen.appmanager.factorysettings;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.di.BindingIds;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class FactorySettingsHolder {
    private final InjectProvider<FactorySettingsInjector> factorySettingsInjector;
    private final InjectProvider<FactorySettingsEnvironment> factorySettingsEnvironment;

    public static final FactorySettingsHolder create(int id, InjectionContext injectionContext, Object argument) {
        return new FactorySettingsHolder();
    }

    /**
     * Each instance looks up its own providers, so every object that create returns resolves them
     * again.
     */
    public FactorySettingsHolder() {
        this.factorySettingsEnvironment = InjectorRegistry.getProvider(BindingIds.FACTORY_SETTINGS_ENVIRONMENT);
        this.factorySettingsInjector = InjectorRegistry.getProvider(BindingIds.FACTORY_SETTINGS_INJECTOR);
    }
}
