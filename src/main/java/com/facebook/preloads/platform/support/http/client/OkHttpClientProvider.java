/*
 * An injector-created holder for an InjectProvider of the OkHttpClient registered under
 * OK_HTTP_CLIENT. create ignores its three arguments and returns a new holder on every call.
 */
package com.facebook.preloads.platform.support.http.client;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;

import okhttp3.OkHttpClient;

/**
 * Holds a provider for the okhttp client from the injector
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class OkHttpClientProvider {

    private final InjectProvider<OkHttpClient> okHttpClient = InjectorRegistry.getProvider(BindingIds.OK_HTTP_CLIENT);

    public static final OkHttpClientProvider create(
            int i, InjectionContext injectionContext, Object obj) {
        return new OkHttpClientProvider();
    }
}
