/*
 * Reads primary and secondary TOS acceptance from FirstPartySettings and pushes both to each
 * registered TosStateListener, the primary as metaTos and the secondary as waTos. Listeners come
 * from the union of two injected sets, so a listener present in both appears only once in the
 * union. TosStatePeriodicCheck calls dispatchTosState.
 */
package com.facebook.oxygen.services.tos;

import com.google.common.collect.Sets;
import android.content.Context;

import com.common.app.context.AppContextProvider;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.errorreporting.reporter.ErrorReporter3;
import com.facebook.oxygen.common.firstparty.tos.TosTypes;
import com.facebook.oxygen.common.listeners.ListenerRegistry;
import com.facebook.oxygen.preloads.sdk.firstparty.settings.FirstPartySettings;

/**
 * Dispatches the TOS state to the registered TosStateListeners.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class TosStateDispatcher extends ListenerRegistry<TosStateListener> {

    public static final TosStateDispatcher create(
            int unused,
            com.facebook.inject.InjectionContext context,
            Object unused2) {

        return new TosStateDispatcher();
    }

    private final InjectProvider<ErrorReporter3> errorReporter;
    private final Context context;

    public TosStateDispatcher() {
        // Sets.union returns a view over both sets, not a copy.
        super(Sets.union(
                Ultralight.getSet(BindingIds.TOS_STATE_LISTENERS),
                InjectorRegistry.getSet(BindingIds.INJECTED_TOS_STATE_LISTENERS)));

        this.errorReporter = InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);
        this.context = AppContextProvider.getContext();
    }

    public void dispatchTosState() {
        try {
            final boolean state;
            final boolean secondaryState;
            // Both settings are read once before the loop, so every listener sees the same pair of
            // values within one dispatch.
            state = FirstPartySettings.isPrimaryTosAccepted(context);
            secondaryState = FirstPartySettings.isSecondaryTosAccepted(context);
            // Each listener gets two calls, metaTos first and then waTos. A Throwable from any
            // listener or from the settings reads ends the whole dispatch, so listeners after the
            // failing one are skipped this round. The Throwable is reported, not rethrown.
            for (TosStateListener next : getListeners()) {
                next.onTosStateChanged(TosTypes.metaTos, state);
                next.onTosStateChanged(TosTypes.waTos, secondaryState);
            }
        }
        catch (Throwable e) {
            errorReporter.get().report(
                    "TosStateDispatcher_LISTENER_CRASHED", e);

        }
    }
}
