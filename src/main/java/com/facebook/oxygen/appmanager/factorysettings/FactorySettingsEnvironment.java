/*
 * Gathers the dependencies used to work out factory settings: the app context, plus providers for
 * the content resolver, shared preferences, system properties reader, package manager and error
 * reporter. ETC_DIR is the "etc" folder under the Android system root directory.
 */
package com.facebook.oxygen.appmanager.factorysettings;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.base.app.context.AppContextProvider;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.di.BindingIds;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter;

import java.io.File;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class FactorySettingsEnvironment {
    public static final File ETC_DIR = new File(Environment.getRootDirectory(), "etc");
    private final Context appContext = AppContextProvider.getContext();
    /**
     * Field initializers run in declaration order. This field must stay above
     * contentResolverProvider, which reads it; moved below, the provider would receive null.
     */
    Context context = AppContextProvider.getContext();
    private final InjectProvider<ContentResolver> contentResolverProvider = Ultralight.getProvider(BindingIds.CONTENT_RESOLVER, this.context);
    private final InjectProvider<SharedPreferences> sharedPreferencesProvider = InjectorRegistry.getProvider(BindingIds.SHARED_PREFERENCES);
    private final InjectProvider<SystemPropertiesReader> qeProvider = Ultralight.getProvider(BindingIds.SYSTEM_PROPERTIES_READER);
    private final InjectProvider<PackageManager> packageManagerProvider = InjectorRegistry.getProvider(BindingIds.PACKAGE_MANAGER);
    private final InjectProvider<ErrorReporter> errorReporterProvider = InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);

    public static final FactorySettingsEnvironment create(int id, InjectionContext injectionContext, Object argument) {
        return new FactorySettingsEnvironment();
    }
}
