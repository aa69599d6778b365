package com.facebook.preloads.platform.support.http.client;

import com.facebook.infer.annotation.Nullsafe;

import java.io.IOException;

/**
 * The exception thrown when the network is restricted
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class RestrictedNetworkException extends IOException {
    public RestrictedNetworkException(String message) {
        super(message);
    }
}
