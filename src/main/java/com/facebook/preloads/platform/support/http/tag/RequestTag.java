package com.facebook.preloads.platform.support.http.tag;

import com.facebook.infer.annotation.Nullsafe;

/**
 * An immutable holder of a request tag. Request tag is a hint
 * in a request which other parts of the app can use to decide how to treat
 * the request.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class RequestTag {
    /**
     * Compared by exact value against RestrictedModeInterceptor's allowed set. No range is
     * enforced here.
     */
    public final int tag;

    public RequestTag(int tag) {
        this.tag = tag;
    }
}
