/*
 * Provider methods for the injection framework that resolve three bindings: the secret, the
 * default base-URL provider and the request interceptor. Each three-argument factory ignores its
 * arguments and forwards to a no-argument method. That method looks up another binding by id and
 * returns it, except for the secret, which it unwraps from the platform helper.
 */
package com.facebook.preloads.platform.support.http.method;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.preloads.platform.common.helper.PlatformHelper;
import com.facebook.preloads.platform.common.secret.Secret;

import okhttp3.Interceptor;

@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class HttpMethodModule
{
    /**
     * Same pattern as the other two factories: the injector id, context and parameters are not
     * used.
     */
    public static final Secret provideTransport(int paramInt, InjectionContext paramInjectionContext, Object paramObject) {
        return HttpMethodModule.provideTransport();
    }

    public static final BaseUrlProvider provideDefaultMethod(int paramInt, InjectionContext paramInjectionContext, Object paramObject) {
        return HttpMethodModule.provideDefaultMethod();
    }

    public static final Interceptor provideRequestBuilder(int paramInt, InjectionContext paramInjectionContext, Object paramObject) {
        return HttpMethodModule.provideRequestBuilder();
    }

    public static Interceptor provideRequestBuilder() {
        // The load-shedding interceptor is what gets bound as this interceptor.
        return InjectorRegistry.getById(BindingIds.LOAD_SHEDDING_INTERCEPTOR);
    }

    /**
     * Whatever is bound under the graph URL provider id becomes the default base URL provider, so
     * rebinding that id changes the default.
     */
    public static BaseUrlProvider provideDefaultMethod() {
        return Ultralight.get(BindingIds.GRAPH_URL_PROVIDER);
    }

    /**
     * The cast requires the secret-provider binding to be a PlatformHelper; any other type fails
     * here with a ClassCastException.
     */
    public static Secret provideTransport() {
        // Binds the secret held by the platform helper, not the helper itself.
        return ((PlatformHelper) Ultralight.get(BindingIds.SECRET_PROVIDER)).getSecret();
    }
}
