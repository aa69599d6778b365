package com.facebook.mobileidservices.feo2.core.attribute;

import android.content.Context;

import java.time.Duration;
import com.facebook.mobileidservices.feo2.backup.FeO2BackupService;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * Contract for named data sources read on behalf of a requesting app. Implementations here report
 * expected read errors as failed futures instead of throwing. The result of unwrap, not the
 * instance itself, is what AttributeRegistry stores under getName(), so it may be a wrapper.
 */
public interface Attribute {
    /**
     * @return the name of the attribute known by the attribute verifier.
     */
    String getName();

    /**
     * @return the protection level of this attribute.
     *
     * Some attributes may delegate to another attribute. Such a wrapping
     * attribute reports the protection level of the underlying attribute.
     */
    AttributeVerifierProtection getProtection();

    /**
     * Reads the data for the particular attribute.
     *
     * @param requestingContext the context of the application making the request
     * @param certificate the certificate of the application making the request
     * @param timeouts allowed time spent on the attribute
     * @return a future that will either deliver the attribute data from the
     *         underlying code, or an exception thrown by the underlying code.
     */
    ListenableFuture<byte[]> read(Context requestingContext, byte[] certificate, Duration timeouts);

    /**
     * Called to get the underlying attribute implementation. This is a mechanism to
     * support wrapper types such as {@link TrustCheckedAttribute}
     */
    Attribute unwrap();

    /**
     * Notify the attribute that it should make a backup of its data.
     */
    void backup(Context context, FeO2BackupService backupService);

    /**
     * @return whether this attribute can be used for the given context.
     */
    boolean isSupported(Context context);
}
