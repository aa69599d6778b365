/*
 * Checked exception carrying a CrossPackageOperationResult alongside its message, so code catching
 * it can branch on the result code rather than parsing text; SecureIntentHandle.start declares it.
 */
package com.facebook.rti.common.fbnssecureintent.interfaces;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.rti.common.fbnssecureintent.crossoperation.CrossPackageOperationResult;

@Nullsafe(Nullsafe.Mode.RUNTIME)
public class FbnsIntentException extends Exception {
    private final CrossPackageOperationResult mResult;

    public FbnsIntentException(String message, CrossPackageOperationResult result) {
        super(message);
        mResult = result;
    }

    /**
     * Same as above but keeps the underlying cause for stack traces.
     */
    public FbnsIntentException(String message, CrossPackageOperationResult result, Throwable e) {
        super(message, e);
        mResult = result;
    }

    public CrossPackageOperationResult getResult() {
        return mResult;
    }
}
