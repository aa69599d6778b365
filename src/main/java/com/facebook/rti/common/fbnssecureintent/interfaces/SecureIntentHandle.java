package com.facebook.rti.common.fbnssecureintent.interfaces;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.RUNTIME)
public interface SecureIntentHandle {
    boolean isSecure();

    boolean isValid();

    // Throws exception if handle fails to initiate
    void start() throws FbnsIntentException;
}
