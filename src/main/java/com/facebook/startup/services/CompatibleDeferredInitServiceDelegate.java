/*
 * Declares an abstract subclass of b whose only constructor passes its a argument straight to b's
 * constructor.
 */
package com.facebook.startup.services;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class CompatibleDeferredInitServiceDelegate extends b {
    public CompatibleDeferredInitServiceDelegate(a service) {
        super(service);
    }
}
