package com.facebook.preloads.platform.support.http.qe.selection;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.Ultralight;
import com.facebook.preloads.platform.support.http.qe.config.HttpQeConfig;
import com.google.common.collect.ImmutableList;

import okhttp3.Protocol;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class ProtocolSelector {
    /**
     * Both lists include HTTP_1_1, so a peer without http2 can still be served.
     */
    public static final ImmutableList<Protocol> HTTP_1_1_ONLY =
        ImmutableList.of(Protocol.HTTP_1_1);

    public static final ImmutableList<Protocol> HTTP_1_1_OR_2 =
        ImmutableList.of(Protocol.HTTP_1_1, Protocol.HTTP_2);

    private final InjectProvider<HttpQeConfig> qeConfig = Ultralight.getProvider(BindingIds.HTTP_QE_CONFIG);

    public static final ProtocolSelector create(
            int i,
            InjectionContext injectionContext,
            Object obj) {
        return new ProtocolSelector();
    }

    /**
     * Returns the protocols to enable for the underlying okHttp client.
     * <p>
     * Each call ticks down the reset countdown. http2 is offered only while the
     * countdown is still running and the QE config allows it; otherwise http1.1 only.
     */
    public ImmutableList<Protocol> getProtocols() {
        // The tick happens on every call and before the http2 check, so each call consumes one
        // step even when http2 is disallowed. Example: a stored countdown of 3 allows http2 for
        // two calls, and the third returns http1.1 only.
        boolean isCountdownRunning = qeConfig.get().tickResetCountdown();
        if (isCountdownRunning && qeConfig.get().canUseHttp2()) {
            return HTTP_1_1_OR_2;
        } else {
            return HTTP_1_1_ONLY;
        }
    }
}
