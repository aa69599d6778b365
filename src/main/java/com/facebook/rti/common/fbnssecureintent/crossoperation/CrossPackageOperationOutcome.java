/*
 * Immutable value pairing a CrossPackageOperationResult with an optional text detail. It is the
 * return type of SecureIntentEnvironment.getCrossPackageOperation, so callers read the result
 * first and consult the detail when present.
 */
package com.facebook.rti.common.fbnssecureintent.crossoperation;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.rti.common.guavalite.base.Optional;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class CrossPackageOperationOutcome {
    private final CrossPackageOperationResult result;
    private final Optional<String> detail;

    public CrossPackageOperationOutcome(CrossPackageOperationResult result) {
        // Defaults the detail to Optional.absent(), so outcomes built this way report no detail
        // instead of null.
        this(result, Optional.absent());
    }

    public CrossPackageOperationOutcome(
        CrossPackageOperationResult result,
        Optional<String> detail
    ) {
        this.result = result;
        // Stored as given, with no check.
        this.detail = detail;
    }

    public CrossPackageOperationResult getResult() {
        return result;
    }

    public Optional<String> getDetail() {
        return detail;
    }
}
