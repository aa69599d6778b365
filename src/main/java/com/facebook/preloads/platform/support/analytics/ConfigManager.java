/*
 * Tracks the user id of the dogfooder session and pushes changes to it into the ObservableLogger
 * base. The nested listener watches the dogfooder preference keys and, on any change, calls
 * refresh on the bound ConfigManager. Refresh compares the session's current uid with the last one
 * seen. createLegacyName and refresh are both synchronized on the manager, so the stored uid and
 * the notifications stay consistent.
 */
package com.facebook.preloads.platform.support.analytics;

import com.facebook.analytics2.logger.ObservableLogger;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.preloads.platform.common.dogfooder.DogfooderPrefs;
import com.facebook.preloads.platform.common.dogfooder.DogfooderSession;
import com.facebook.preloads.platform.common.prefs.PrefsChangeListener;
import com.google.common.base.Objects;
import com.google.common.base.Strings;

import java.util.Collection;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class ConfigManager extends ObservableLogger {

    static public class ConfigChangeListener implements PrefsChangeListener {

        public static final ConfigChangeListener create(int _container, InjectionContext _context, Object _arg) {
            return new ConfigChangeListener();
        }

        private final InjectProvider<ConfigManager> manager = InjectorRegistry.getProvider(BindingIds.CONFIG_MANAGER);

        @Override
        public Collection<String> getObservedKeys() {
            return DogfooderPrefs.dogfooderKeys;
        }

        @Override
        public void onKeyChanged(String key) {
            manager.get().refresh();
        }
    }

    public static final ConfigManager create(int _container, InjectionContext _context, Object _arg) {
        return new ConfigManager();
    }

    /**
     * Last uid read from the session; it stays null until createLegacyName runs or refresh sees a
     * change.
     */
    private String lastConfig;

    private final InjectProvider<DogfooderSession> configProvider = Ultralight.getProvider(BindingIds.DOGFOODER_SESSION);


    @Override
    protected synchronized String createLegacyName() {
        lastConfig = configProvider.get().getUid();
        return lastConfig;
    }

    private synchronized void refresh() {
        String config = configProvider.get().getUid();
        // An unchanged uid, including null followed by null, causes no notification. A change to
        // null or empty ends the session. Any other new uid, for example a move from empty to a
        // nonempty id, is passed to logLegacyEvent.
        if (Objects.equal(config, lastConfig)) {
            return;
        }
        lastConfig = config;

        if (Strings.isNullOrEmpty(lastConfig)) {
            notifySessionEnd();
        } else {
            logLegacyEvent(lastConfig);
        }
    }
}
