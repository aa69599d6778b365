/*
 * Reads whether QE reporting is enabled from the QE parameter provider.
 */
package com.facebook.oxygen.appmanager.qe;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.Ultralight;
import com.facebook.qe.api.QeParamProvider;
import com.facebook.qe.params.QeParams;
import com.facebook.di.BindingIds;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class QeReportChecker {
    private final InjectProvider<QeParamProvider> qeManager = Ultralight.getProvider(BindingIds.QE_PARAM_PROVIDER);

    public static final QeReportChecker create(int id, InjectionContext injectionContext, Object argument) {
        return new QeReportChecker();
    }

    /**
     * Package-private, so code outside this package gets instances through create.
     */
    QeReportChecker() {
    }

    public boolean isReportQeEnabled() {
        // Returns false when the parameter has no value.
        return this.qeManager.get().getBooleanForKey(0, QeParams.REPORT_QE_ENABLED, false);
    }
}
