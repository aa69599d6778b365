/*
 * Resolves the calling app's identity through TrustedAppResolver and turns a SecurityException
 * from that lookup into an FeO2Exception. The config it asks for, extended or basic, depends on
 * TimeBudget.isAvailable.
 */
package com.facebook.mobileidservices.feo2.core.cache;

import android.content.Context;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.mobileidservices.feo2.core.trust.SecureLoggerBridge;
import com.facebook.mobileidservices.feo2.exception.FeO2Exception;
import com.facebook.mobileidservices.feo2.support.TimeBudget;
import com.facebook.secure.trustedapp.TrustedAppConfig;
import com.facebook.secure.trustedapp.TrustedAppIdentity;
import com.facebook.secure.trustedapp.TrustedAppResolver;

/**
 * Retrieves the caller identity provided by TrustedApp.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class CallerInfoProvider {
    private final SecureLoggerBridge trustManager;
    private final TimeBudget config;

    public CallerInfoProvider(SecureLoggerBridge trustManager, TimeBudget config) {
        this.trustManager = trustManager;
        this.config = config;
    }

    public TrustedAppIdentity getTrustedAppInfo(Context context) throws FeO2Exception {
        TrustedAppConfig requestMode =
                config.isAvailable()
                        ? TrustedAppConfig.extended()
                        : TrustedAppConfig.basic();

        try {
            // The application context is used, not the context passed in. resolveCaller always
            // gets true as its second argument here.
            return TrustedAppResolver.get(context.getApplicationContext())
                    .resolveCaller(requestMode, true)
                    .getIdentity();
        } catch (SecurityException ex) {
            throw new FeO2Exception("Caller info missing", ex);
        }
    }
}
