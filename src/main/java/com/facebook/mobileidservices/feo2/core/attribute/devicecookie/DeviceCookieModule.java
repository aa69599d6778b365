/*
 * Injection providers for the device cookie storage and the attribute itself. Each provide method
 * ignores its arguments and builds a new object from dependencies looked up by binding id. The
 * attribute takes its storage from the DEVICE_COOKIE_STORAGE binding rather than calling
 * createStorage, so that binding decides which storage instance the attribute uses.
 */
package com.facebook.mobileidservices.feo2.core.attribute.devicecookie;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.mobileidservices.feo2.core.crypto.AeadCipher;
import com.facebook.mobileidservices.feo2.core.crypto.SecureRandomProvider;
import com.facebook.mobileidservices.feo2.core.trust.TrustedCallerGuard;
import com.facebook.mobileidservices.feo2.support.FeO2Logger;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.io.File;

@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class DeviceCookieModule {

    public static final DeviceCookieAttribute provideAttribute(int difModuleId, InjectionContext injectionContext, Object methodReference) {
        return createAttribute();
    }

    public static final DeviceCookieStorage provideStorage(int difModuleId, InjectionContext injectionContext, Object methodReference) {
        return createStorage();
    }

    static DeviceCookieStorage createStorage() {
        // The cookie file location comes from injection; this module does not choose the path.
        File cookieFile = Ultralight.get(BindingIds.DEVICE_COOKIE_FILE);
        FeO2Logger logger = Ultralight.get(BindingIds.FEO2_LOGGER);

        return new DeviceCookieStorage(cookieFile, logger);
    }

    static DeviceCookieAttribute createAttribute() {
        // The lookup result is cast explicitly to the guard factory type that the attribute
        // constructor needs.
        TrustedCallerGuard.GuardFactory guardFactory = (TrustedCallerGuard.GuardFactory) Ultralight.get(BindingIds.TRUSTED_CALLER_GUARD_FACTORY);
        FeO2Logger feO2Logger = Ultralight.get(BindingIds.FEO2_LOGGER);
        SecureRandomProvider randomSource = InjectorRegistry.getById(BindingIds.SECURE_RANDOM_PROVIDER);
        DeviceCookieStorage storage = InjectorRegistry.getById(BindingIds.DEVICE_COOKIE_STORAGE);
        AeadCipher cipher = Ultralight.get(BindingIds.AEAD_CIPHER);
        // This one executor runs both cookie reads and backups for the attribute.
        ListeningExecutorService executor = InjectorRegistry.getById(BindingIds.EXECUTOR);

        return new DeviceCookieAttribute(guardFactory, feO2Logger, randomSource, storage, cipher, executor);
    }
}
