/*
 * Injection provider that builds a new AttributeRegistry on each call from the attribute set and
 * logger looked up by binding id.
 */
package com.facebook.mobileidservices.feo2.core.attribute;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.Ultralight;
import com.facebook.mobileidservices.feo2.support.FeO2Logger;

import java.util.Set;

@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class AttributeRegistryModule {

    /**
     * The injection arguments are not used; every call creates a separate registry.
     */
    public static final AttributeRegistry provideRegistry(int difModuleId, InjectionContext injectionContext, Object methodReference) {
        return createRegistry();
    }

    static AttributeRegistry createRegistry() {
        Set<Attribute> attrs = Ultralight.getSet(BindingIds.ATTRIBUTE_SET);
        FeO2Logger logger = Ultralight.get(BindingIds.FEO2_LOGGER);
        return new AttributeRegistry(attrs, logger);
    }
}
