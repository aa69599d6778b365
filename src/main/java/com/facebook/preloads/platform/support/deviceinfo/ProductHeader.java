/*
 * Supplies one HTTP header: the fixed name FBBPN paired with Build.PRODUCT, which is read on every
 * getValue call. create ignores its injector arguments and returns a new instance.
 */
package com.facebook.preloads.platform.support.deviceinfo;

import android.os.Build;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.preloads.platform.support.http.headers.Header;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class ProductHeader implements Header {
    public static final ProductHeader create(int i, InjectionContext injectionContext, Object obj) {
        return new ProductHeader();
    }

    @Override
    public String getName() {
        return "FBBPN";
    }

    @Override
    public String getValue() {
        return Build.PRODUCT;
    }
}
