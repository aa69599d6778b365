/*
 * Base class for attributes that stores a fixed name and protection level and supplies defaults
 * for subclasses to override: reads fail, the attribute reports itself unsupported, unwrap returns
 * the object itself and backup does nothing. DeviceCookieAttribute and TrustCheckedAttribute
 * override read and isSupported, so the failing defaults only apply to subclasses that keep them.
 */
package com.facebook.mobileidservices.feo2.core.attribute;

import android.content.Context;

import java.time.Duration;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.mobileidservices.feo2.backup.FeO2BackupService;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class AbstractAttribute implements Attribute {
    private final String name;
    private final AttributeVerifierProtection protection;

    protected AbstractAttribute(String name, AttributeVerifierProtection protection) {
        this.name = name;
        this.protection = protection;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public AttributeVerifierProtection getProtection() { return this.protection; }

    @Override
    public ListenableFuture<byte[]> read(Context context, byte[] cert, Duration timeout) {
        // The read fails through the returned future instead of throwing, so callers handle it
        // like any other read error.
        return Futures.immediateFailedFuture(new UnsupportedOperationException());
    }

    @Override
    public boolean isSupported(Context context) {
        return false;
    }

    @Override
    public Attribute unwrap() {
        return this;
    }

    @Override
    public void backup(Context context, FeO2BackupService service) {
        // Default: do nothing
    }
}
