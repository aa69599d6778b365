/*
 * Describes the current connection as its type and subtype joined by a hyphen, each lower-cased
 * with the US locale. Each part looks up the optional NetworkInfo binding separately and falls
 * back to "none" when the binding is absent or the name is null or empty.
 */
package com.facebook.preloads.platform.support.analytics;

import android.net.NetworkInfo;

import com.facebook.analytics2.logger.interfaces.ConnectionInfoProvider;
import com.facebook.common.text.TextUtil;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.Ultralight;

import java.util.Locale;

/** Provides network information. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class NetworkInfoProvider implements ConnectionInfoProvider {
    public static final NetworkInfoProvider create(int _container, InjectionContext _context, Object _arg) {
        return new NetworkInfoProvider();
    }

    @Override
    public String getConnectionInfo() {
        // For example, a type name of WIFI with an empty subtype gives "wifi-none", and no binding
        // at all gives "none-none".
        return getNetworkType() + "-" + getNetworkSubtype();
    }

    private String getNetworkType() {
        NetworkInfo networkInfo = (NetworkInfo) Ultralight.getOptional(BindingIds.NETWORK_INFO).orNull();
        if (networkInfo == null || TextUtil.isNullOrEmpty(networkInfo.getTypeName())) {
            return "none";
        }
        return networkInfo.getTypeName().toLowerCase(Locale.US);
    }

    private String getNetworkSubtype() {
        NetworkInfo networkInfo = (NetworkInfo) Ultralight.getOptional(BindingIds.NETWORK_INFO).orNull();
        if (networkInfo == null || TextUtil.isNullOrEmpty(networkInfo.getSubtypeName())) {
            return "none";
        }
        return networkInfo.getSubtypeName().toLowerCase(Locale.US);
    }

}
