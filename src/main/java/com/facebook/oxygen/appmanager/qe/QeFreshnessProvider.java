/*
 * A terminal QE interceptor whose get and getQeConfigs both return a one-element list holding the
 * "appmanager_report_qe_freshness" interceptor.
 */
package com.facebook.oxygen.appmanager.qe;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.preloads.platform.support.qe.Interceptor;
import com.facebook.preloads.platform.support.qe.TerminalInterceptor;
import com.google.common.collect.ImmutableList;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class QeFreshnessProvider implements TerminalInterceptor {
    @Override
    public Object get() {
        return getQeConfigs();
    }

    public static final QeFreshnessProvider create(int id, InjectionContext injectionContext, Object argument) {
        return new QeFreshnessProvider();
    }

    @Override
    public ImmutableList<Interceptor> getQeConfigs() {
        // Builds a new list and Interceptor on each call.
        return ImmutableList.of(new Interceptor("appmanager_report_qe_freshness", false));
    }
}
