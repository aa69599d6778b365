package com.facebook.preloads.platform.support.http.client;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.appmanager.configuration.restrictedmode.soft.check.SoftRestrictedModeChecker;
import com.facebook.oxygen.common.restrictedmode.RestrictedModeController;
import com.facebook.preloads.platform.support.http.tag.RequestTag;
import com.google.common.collect.ImmutableSet;

import java.io.IOException;
import java.util.Set;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

/**
 * When the device is in restricted mode all requests are blocked and mapped
 * to a {@link RestrictedNetworkException}.
 * <p>
 * When the device is in soft restricted mode a request is still allowed if it
 * carries a {@link RequestTag} whose value is in the allowed set.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class RestrictedModeInterceptor implements Interceptor {

    /**
     * Tag values let through in soft restricted mode. Matching is exact on RequestTag.tag.
     */
    private static final ImmutableSet<Integer> ALLOWED_TAG_IDS = ImmutableSet.of(
            Integer.valueOf(52428),
            Integer.valueOf(43690),
            Integer.valueOf(48059));

    private final InjectProvider<RestrictedModeController> restrictedMode =
            InjectorRegistry.getProvider(BindingIds.RESTRICTED_MODE_CONTROLLER);
    private final InjectProvider<SoftRestrictedModeChecker> restrictedModeConfig =
            Ultralight.getProvider(BindingIds.SOFT_RESTRICTED_MODE_CHECKER);
    private final Set<RestrictedRequestListener> listeners =
            Ultralight.getSet(BindingIds.RESTRICTED_REQUEST_LISTENERS);

    public static final RestrictedModeInterceptor create(
            int i, InjectionContext injectionContext, Object obj) {
        return new RestrictedModeInterceptor();
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        final Request request = chain.request();
        // Unrestricted devices skip all checks, listeners and reporting.
        if (!restrictedMode.get().isRestricted()) {
            // everything ok, no changes
            return chain.proceed(request);
        }

        // Soft mode exempts only requests with an allowed tag. Untagged or other-tagged requests
        // fall through to the block path, as in full restricted mode.
        if (restrictedModeConfig.get().isSoftRestricted()) {
            if (hasAllowedTag(request)) {
                return chain.proceed(request);
            }
        }

        // device is restricted, block
        restrictedMode.get().reportRestricted("http", "request to " + request.url());

        // Reported once per blocked request before listeners run. A listener that throws stops the
        // loop, and its exception propagates instead of RestrictedNetworkException.
        for (RestrictedRequestListener listener : listeners) {
            listener.onRequestBlocked(request);
        }

        // The request is not passed on, so nothing later in the chain sees it.
        throw new RestrictedNetworkException(request.url().toString());
    }

    static boolean hasAllowedTag(Request request) {
        // A value from request.tag() that is not a RequestTag, null included, is never allowed.
        Object requestTag = request.tag();
        if (!(requestTag instanceof RequestTag)) {
            return false;
        }
        // The int tag is boxed to Integer so it compares equal to the set entries.
        return ALLOWED_TAG_IDS.contains(((RequestTag) requestTag).tag);
    }
}
