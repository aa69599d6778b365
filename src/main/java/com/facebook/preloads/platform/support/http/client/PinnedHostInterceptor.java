/*
 * Acts as an application interceptor that classifies each request's host as pinned or unpinned and
 * logs it to Logger2 before passing the request on unchanged. Classification uses the raw host,
 * while the logged path uses a sanitized copy. Logging problems never block the request.
 */
package com.facebook.preloads.platform.support.http.client;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.preloads.platform.common.logging.Logger2;
import com.facebook.preloads.platform.common.validation.PathValidator;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

/**
 * An interceptor which keeps track of pinned and unpinned hostname requests.
 * Tracking is based on hostname and is written to the logger.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class PinnedHostInterceptor implements Interceptor {

    private final InjectProvider<Logger2> logger = InjectorRegistry.getProvider(BindingIds.LOGGER);

    private static final Pattern DOT_PATTERN = Pattern.compile("\\.");

    /**
     * The supported Facebook domains.
     */
    private static final String[] FACEBOOK_DOMAINS = {
            "facebook.com",
            "fbcdn.net",
            "fbsbx.com",
            "freebasics.com",
            "internet.org",
            "instagram.com",
            "oculus.com",
            "whatsapp.com",
    };

    public static final PinnedHostInterceptor create(
            int i,
            InjectionContext injectionContext,
            Object obj) {
        return new PinnedHostInterceptor();
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        final Request request = chain.request();
        // Any exception from URL parsing, sanitizing or logging is swallowed, so logging can never
        // fail a request.
        try {
            final String hostname = request.url().host();
            // Only the logged text is sanitized; the classification below still sees the raw host.
            final String safeHostname = sanitizeHostName(hostname);
            if (isUnpinnedHost(hostname)) {
                logger.get().log("/unpinnedhost/" + safeHostname);
            } else {
                logger.get().log("/pinnedhost/" + safeHostname);
            }
        } catch (Exception e) {
            // Fall-through to proceed with request
        }

        return chain.proceed(request);
    }

    static boolean isUnpinnedHost(String hostname) {
        boolean isUnpinnedHost = true;
        for (String domain : FACEBOOK_DOMAINS) {
            if (hostname.endsWith(domain)) {
                final String subdomain = hostname.substring(0, hostname.length() - domain.length());
                final Matcher matcher = DOT_PATTERN.matcher(subdomain);
                int count;
                // Counts the dots in the remaining prefix by advancing the matcher until no more
                // matches are found.
                for (count = 0; matcher.find(); count++);
                // If it ends in a FB domain but only has 1 (or 0) subdomains, it is actually pinned.
                isUnpinnedHost = (isUnpinnedHost && count > 1);
            }
        }
        return isUnpinnedHost;
    }

    static String sanitizeHostName(String hostname) {
        // Replaces every character matched by PathValidator's invalid-character pattern with "_",
        // so the host can be embedded in the logger path.
        return PathValidator.invalidCharPattern.matcher(hostname).replaceAll("_");
    }
}
