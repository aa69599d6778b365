/*
 * Sends event metadata to the injected Analytics2Logger. When the result reports success, it
 * passes that result to every listener in the bound analytics listener set. The logger provider is
 * resolved on each call, while the listener set is read once, when the instance is constructed.
 */
package com.facebook.preloads.platform.support.analytics;

import android.content.Context;

import com.common.app.context.AppContextProvider;
import com.facebook.analytics2.logger.Analytics2Logger;
import com.facebook.analytics2.logger.EventMetadata;
import com.facebook.analytics2.logger.LogResult;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;

import java.util.Set;

/**
 * Logs events through {@link Analytics2Logger} and notifies the listeners of logged events.
 */
@Deprecated
@Nullsafe(Nullsafe.Mode.LOCAL)
public class AnalyticsLogger {

    public static final AnalyticsLogger create(int _container, InjectionContext _context, Object _arg) {
        return new AnalyticsLogger();
    }

    private final Context context =
            AppContextProvider.getApplication();

    private final Set<AnalyticsListener> listeners =
            Ultralight.getSet(BindingIds.ANALYTICS_LISTENERS);

    private final InjectProvider<Analytics2Logger> baseLogger =
            InjectorRegistry.getProvider(BindingIds.ANALYTICS2_LOGGER);

    @Deprecated
    public LogResult log(EventMetadata metadata) {
        LogResult event = baseLogger.get().logEvent(metadata);
        // Listeners hear only about successful results; a failed result is still returned to the
        // caller unchanged.
        if (event.isSuccess()) {
            for (AnalyticsListener listener : listeners) {
                listener.onLogged(event);
            }
        }
        return event;
    }

}
