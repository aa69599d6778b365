/*
 * Decorator that puts a caller trust check in front of another attribute: isSupported, read and
 * backup each consult the TrustedCallerGuard before delegating. The name and protection are copied
 * from the delegate at construction. unwrap is inherited and returns the wrapper itself, so the
 * registry keeps the guarded form.
 */
package com.facebook.mobileidservices.feo2.core.attribute;

import android.content.Context;

import java.time.Duration;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.mobileidservices.feo2.backup.FeO2BackupService;
import com.facebook.mobileidservices.feo2.core.trust.TrustedCallerGuard;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

@Nullsafe(Nullsafe.Mode.LOCAL)
/**
 * A wrapper around attributes that performs a trust check
 */
public final class TrustCheckedAttribute extends AbstractAttribute {
    private final TrustedCallerGuard trustVerifier;
    private final Attribute delegate;


    public TrustCheckedAttribute(TrustedCallerGuard trustVerifier, Attribute delegate) {
        super(delegate.getName(), delegate.getProtection());
        this.trustVerifier = trustVerifier;
        this.delegate = delegate;
    }

    /**
     * @see Attribute#isSupported(Context)
     */
    @Override
    public final boolean isSupported(Context requestingContext) {
        // An untrusted caller sees the attribute as unsupported, and the delegate is not asked.
        if (!trustVerifier.isTrusted(requestingContext)) {
            return false;
        }
        // Delegate
        return delegate.isSupported(requestingContext);
    }

    /**
     * @see Attribute#read(Context, byte[], Duration)
     */
    @Override
    public final ListenableFuture<byte[]> read(Context requestingContext, byte[] certificate, Duration timeouts) {
        // Only a SecurityException from the guard becomes a failed future, and in that case the
        // delegate is never called.
        try {
            trustVerifier.enforce(requestingContext);
        } catch (SecurityException ex) {
            return Futures.immediateFailedFuture(ex);
        }

        // Delegate
        return delegate.read(requestingContext, certificate, timeouts);
    }

    /**
     * Backup passes through the same trust and support check as isSupported, with the given
     * context treated as the caller.
     */
    @Override
    public void backup(Context context, FeO2BackupService service) {
        // Only back up when supported for this context
        if (isSupported(context)) {
            // Delegate
            delegate.backup(context, service);
        }
    }
}
