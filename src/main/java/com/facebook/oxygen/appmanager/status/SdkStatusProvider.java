/*
 * Holds an AppManagerStatus provider from Ultralight, created per instance by the create factory.
 */
package com.facebook.oxygen.appmanager.status;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.Ultralight;
import com.facebook.di.BindingIds;
import com.facebook.oxygen.sdk.status.AppManagerStatus;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class SdkStatusProvider {
    private final InjectProvider<AppManagerStatus> sdkStatusProvider = Ultralight.getProvider(BindingIds.APP_MANAGER_STATUS);

    public static final SdkStatusProvider create(int id, InjectionContext injectionContext, Object argument) {
        return new SdkStatusProvider();
    }
}
