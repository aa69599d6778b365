/*
 * Supplies the FBXPID HTTP header, whose value is the push id from an optional injector binding,
 * resolved again on every getValue call; create ignores its arguments.
 */
package com.facebook.preloads.platform.support.deviceinfo;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.preloads.platform.support.http.headers.Header;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class PushIdHeader implements Header {
    public static final PushIdHeader create(int i, InjectionContext injectionContext, Object obj) {
        return new PushIdHeader();
    }

    @Override
    public String getName() {
        return "FBXPID";
    }

    @Override
    public String getValue() {
        // When no PUSH_ID value is present, orNull makes this return null, so consumers of the
        // header must cope with a missing value.
        return (String) InjectorRegistry.getOptional(BindingIds.PUSH_ID).orNull();
    }
}
