/*
 * Describes where a cross-package operation runs, reporting its outcome for a named service and
 * the component it uses.
 */
package com.facebook.rti.common.fbnssecureintent.interfaces;

import android.content.ComponentName;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.rti.common.fbnssecureintent.crossoperation.CrossPackageOperationOutcome;

@Nullsafe(Nullsafe.Mode.RUNTIME)
public interface SecureIntentEnvironment {
    /**
     * The result and optional detail arrive together in one outcome object.
     */
    CrossPackageOperationOutcome getCrossPackageOperation(String targetService);
    ComponentName getComponentName();
}
