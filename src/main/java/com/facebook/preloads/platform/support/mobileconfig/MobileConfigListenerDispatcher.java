/*
 * Delivers config-change and refresh events to every registered listener while isolating each
 * listener's failure. The listener set is the union of two injected sets. Any Throwable from a
 * listener is reported with that listener's class name and the loop moves on, so one crashing
 * listener does not keep the rest from being notified.
 */
package com.facebook.preloads.platform.support.mobileconfig;

import com.google.common.collect.Sets;
import android.annotation.SuppressLint;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.errorreporting.reporter.ErrorReporter;
import com.facebook.oxygen.common.listeners.ListenerRegistry;

import java.util.Iterator;
import java.util.Set;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class MobileConfigListenerDispatcher extends ListenerRegistry<MobileConfigListener> {
    private final InjectProvider<ErrorReporter> errorReporter = InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);

    public static final MobileConfigListenerDispatcher createInstance(int unused, InjectionContext unused2, Object unused3) {
        return new MobileConfigListenerDispatcher();
    }

    public MobileConfigListenerDispatcher() {
        // Sets.union returns a view over both sets, so an element present in both, equal by
        // equals, appears only once.
        super(Sets.union(Ultralight.getSet(BindingIds.MOBILE_CONFIG_LISTENERS), InjectorRegistry.getSet(BindingIds.INJECTED_MOBILE_CONFIG_LISTENERS)));
    }

    /**
     * The suppression covers catching Throwable below.
     */
    @SuppressLint({"CatchGeneralException"})
    void notifyConfigsChanged(Set<ConfigKey> changedConfigs) {
        Iterator<MobileConfigListener> it = getListeners().iterator();
        while (it.hasNext()) {
            MobileConfigListener listener = it.next();
            try {
                listener.onConfigsChanged(changedConfigs);
            } catch (Throwable e) {
                this.errorReporter.get().report("MobileConfigListenerDispatcher_LISTENER_CRASHED", listener.getClass().getName(), e);
            }
        }
    }

    /**
     * Works like notifyConfigsChanged, with the same per-listener isolation, but passes no
     * payload.
     */
    void notifyConfigsRefreshed() {
        Iterator<MobileConfigListener> it = getListeners().iterator();
        while (it.hasNext()) {
            MobileConfigListener listener = it.next();
            try {
                listener.onConfigsRefreshed();
            } catch (Throwable e) {
                this.errorReporter.get().report("MobileConfigListenerDispatcher_LISTENER_CRASHED", listener.getClass().getName(), e);
            }
        }
    }
}
