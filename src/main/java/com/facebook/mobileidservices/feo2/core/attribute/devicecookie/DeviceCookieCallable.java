/*
 * Callable that the executor runs to fetch the cookie; it passes straight through to the owning
 * attribute's readOrCreateCookie, so that method's exceptions fail the future.
 */
package com.facebook.mobileidservices.feo2.core.attribute.devicecookie;

import com.facebook.mobileidservices.feo2.exception.FeO2Exception;

import java.io.IOException;
import java.util.concurrent.Callable;

class DeviceCookieCallable implements Callable<byte[]> {

    final DeviceCookieAttribute owner;

    DeviceCookieCallable(final DeviceCookieAttribute owner) {
        this.owner = owner;
    }

    @Override
    public byte[] call() throws FeO2Exception, IOException {
        return loadCookie();
    }

    public byte[] loadCookie() throws FeO2Exception, IOException {
        return owner.readOrCreateCookie();
    }
}
