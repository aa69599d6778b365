/*
 * Periodic job that asks TosStateDispatcher to push the current TOS state to its listeners. It
 * does so only while AuditFlags.isHashingEnabled returns true for the injected MobileConfigValues.
 * The config check runs on every run, and both dependencies are providers resolved in the
 * constructor.
 */
package com.facebook.oxygen.services.tos;

import app.flags.AuditFlags;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.preloads.platform.common.periodicwork.PeriodicWork;
import com.facebook.preloads.platform.support.mobileconfig.MobileConfigValues;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class TosStatePeriodicCheck implements PeriodicWork {
    private final InjectProvider<MobileConfigValues> tosStateProvider;
    private final InjectProvider<TosStateDispatcher> dispatcher;

    public static final TosStatePeriodicCheck create(
            int unused,
            com.facebook.inject.InjectionContext context,
            Object unused2) {
        return new TosStatePeriodicCheck();
    }

    @Override
    public String getName() {
        return "TosStatePeriodicCheck";
    }

    public TosStatePeriodicCheck() {
        this.tosStateProvider = Ultralight.getProvider(BindingIds.MOBILE_CONFIG_VALUES);
        this.dispatcher = InjectorRegistry.getProvider(BindingIds.TOS_STATE_DISPATCHER);
    }

    @Override
    public void run() {
        // When the flag is off, this returns without getting the dispatcher, so no listener is
        // called.
        if (!AuditFlags.isHashingEnabled(tosStateProvider.get())) {
            return;
        }
        dispatcher.get().dispatchTosState();
    }
}
