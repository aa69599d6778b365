/*
 * Notifies every HttpListener in an injected set of each request's outcome. It wraps
 * chain.proceed: a response is handed to each listener's onResponse and then returned, while an
 * IOException goes to each onFailure and is rethrown. Listener exceptions are reported one at a
 * time and never change the request's result.
 */
package com.facebook.preloads.platform.support.http.listener;

import android.annotation.SuppressLint;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter3;

import java.io.IOException;
import java.util.Set;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

// Notifies the registered listeners of each response or failure
@Nullsafe(Nullsafe.Mode.LOCAL)
public class HttpListenerInterceptor implements Interceptor {

    private final Set<HttpListener> listeners = Ultralight.getSet(BindingIds.HTTP_LISTENERS);
    private final InjectProvider<ErrorReporter3> errorReporter =
            InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);

    public static final HttpListenerInterceptor create(
            int i, InjectionContext injectionContext, Object obj) {
        return new HttpListenerInterceptor();
    }

    @SuppressLint("CatchGeneralException")
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        try {
            // Non-IOException failures from proceed pass straight through, and listeners are not
            // told about them.
            Response response = chain.proceed(request);

            // everything ok
            for (HttpListener listener : listeners) {
                // A throwing listener is reported and skipped, so the remaining listeners still
                // run and the response is still returned.
                try {
                    listener.onResponse(request, response);
                } catch (Exception e) {
                    reportError(e);
                }
            }
            return response;

        } catch (IOException e) {
            // notify the listeners about the error
            for (HttpListener listener : listeners) {
                // Here too, a throwing listener is reported and skipped, so the original
                // IOException is still rethrown afterwards.
                try {
                    listener.onFailure(request, e);
                } catch (Exception exception) {
                    reportError(exception);
                }
            }
            // re-throw
            throw e;
        }
    }

    /**
     * All listener errors are reported under the tag "HttpTransportInterceptor", not this class's
     * name.
     */
    private void reportError(Exception e) {
        errorReporter.get().reportException("HttpTransportInterceptor", e);
    }
}
