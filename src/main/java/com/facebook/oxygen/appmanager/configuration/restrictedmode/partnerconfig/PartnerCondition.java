/*
 * Decides restricted-mode policy for a device from fixed tables: policies per partner, a policy
 * per manufacturer name, and a set of operator code strings. Policy ranks four outcomes by
 * priority. merge keeps the highest-ranked of several candidates, and isRestricted says whether a
 * result restricts. Each instance takes providers for the factory settings environment and the SIM
 * tracker from the injector registry.
 */
package com.facebook.oxygen.appmanager.configuration.restrictedmode.partnerconfig;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.oxygen.appmanager.factorysettings.FactorySettingsEnvironment;
import com.facebook.oxygen.appmanager.factorysettings.PartnerId;
import com.facebook.preloads.platform.common.sim.SimTracker;
import com.facebook.di.BindingIds;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Map;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class PartnerCondition {
    /**
     * Partners with no entry here, such as LGE or TMOBILE, get no policy from this table; the
     * builder rejects duplicate keys when the class loads.
     */
    private static final Map<PartnerId, Policy> partnerPolicies = ImmutableMap.<PartnerId, Policy>builder().put(PartnerId.BUILDING8, Policy.ExplicitUnrestricted).put(PartnerId.LAVA, Policy.ExplicitUnrestricted).put(PartnerId.GIONEE, Policy.ExplicitUnrestricted).put(PartnerId.TRANSSION, Policy.ExplicitUnrestricted).put(PartnerId.SAMSUNG, Policy.ImplicitRestricted).put(PartnerId.VODAFONE, Policy.ExplicitRestricted).put(PartnerId.TELEFONICA, Policy.ExplicitRestricted).put(PartnerId.VIVO, Policy.ExplicitRestricted).put(PartnerId.CRICKET, Policy.ImplicitRestricted).put(PartnerId.VERIZON, Policy.ImplicitRestricted).build();
    /**
     * The only key is lower-case, so a name like "Samsung" matches only after lower-casing.
     */
    private static final ImmutableMap<String, Policy> manufacturerPolicies = ImmutableMap.<String, Policy>builder().put("samsung", Policy.ImplicitRestricted).build();
    private static final ImmutableSet<String> operatorCodes = ImmutableSet.of("311480", "31004", "310004", "310005", "310006", "310010", "310012", "310013", "311012", "204046", "310VZW");
    private final InjectProvider<FactorySettingsEnvironment> factorySettingsProvider;
    private final InjectProvider<SimTracker> platformConfigProvider;

    /**
     * Declaration order differs from priority order, so compare mPriority, never ordinal();
     * ExplicitUnrestricted (4) outranks ExplicitRestricted (3), ImplicitRestricted (2) and
     * ImplicitUnrestricted (1).
     */
    public enum Policy {
        ExplicitRestricted(3),
        ImplicitRestricted(2),
        ExplicitUnrestricted(4),
        ImplicitUnrestricted(1);
        
        final int mPriority;

        Policy(int priority) {
            this.mPriority = priority;
        }

        // The policy with the highest priority wins.
        static Policy merge(Policy... policies) {
            // Needs at least one argument, because policies[0] throws on an empty array. The
            // strict < keeps the earlier of equal priorities. merge(ImplicitRestricted,
            // ExplicitRestricted, ExplicitUnrestricted) steps through 2, 3, 4 and returns
            // ExplicitUnrestricted.
            Policy mostRestrictivePolicy = policies[0];
            for (Policy currentPolicy : policies) {
                if (mostRestrictivePolicy.mPriority < currentPolicy.mPriority) {
                    mostRestrictivePolicy = currentPolicy;
                }
            }
            return mostRestrictivePolicy;
        }

        public boolean isRestricted() {
            return this == ImplicitRestricted || this == ExplicitRestricted;
        }
    }

    /**
     * Ignores all three arguments and builds a new instance on each call.
     */
    public static final PartnerCondition create(int id, InjectionContext injectionContext, Object argument) {
        return new PartnerCondition();
    }

    public PartnerCondition() {
        this.factorySettingsProvider = InjectorRegistry.getProvider(BindingIds.FACTORY_SETTINGS_ENVIRONMENT);
        this.platformConfigProvider = InjectorRegistry.getProvider(BindingIds.SIM_TRACKER);
    }
}
