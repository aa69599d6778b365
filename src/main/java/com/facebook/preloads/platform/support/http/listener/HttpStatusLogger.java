/*
 * Implements HttpListener by writing one Logger2 path per request outcome: the response status
 * code on success, or a fixed failure path. create ignores its arguments.
 */
package com.facebook.preloads.platform.support.http.listener;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.preloads.platform.common.logging.Logger2;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class HttpStatusLogger implements HttpListener {

    private final InjectProvider<Logger2> logger = InjectorRegistry.getProvider(BindingIds.LOGGER);

    public static final HttpStatusLogger create(
            int i,
            InjectionContext injectionContext,
            Object obj) {
        return new HttpStatusLogger();
    }

    @Override
    public void onResponse(Request request, Response response) {
        // A 404 response, for example, logs "/http/code/404".
        logger.get().log("/http/code/" + response.code());
    }

    @Override
    public void onFailure(Request request, IOException e) {
        // The exception is not included, so all failures log the same path.
        logger.get().log("/http/failure");
    }
}
