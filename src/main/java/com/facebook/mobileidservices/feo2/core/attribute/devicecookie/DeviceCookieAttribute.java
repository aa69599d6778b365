/*
 * Provides a 32-byte random device cookie kept encrypted in a file. The cookie is created on first
 * read and recreated whenever the stored copy is missing, unreadable, fails to decrypt or has the
 * wrong length. Reads and backups run on the injected executor. Reads go through
 * DeviceCookieCallable back into readOrCreateCookie. A backup either uploads the current cookie
 * or, when no file exists, fetches a saved cookie and writes it to storage. unwrap wraps the
 * attribute in a trust check on the cookie read permission, and that check gates access, not
 * isSupported here.
 */
package com.facebook.mobileidservices.feo2.core.attribute.devicecookie;

import android.content.Context;

import java.time.Duration;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.mobileidservices.feo2.backup.FeO2BackupData;
import com.facebook.mobileidservices.feo2.backup.FeO2BackupFeatures;
import com.facebook.mobileidservices.feo2.backup.FeO2BackupService;
import com.facebook.mobileidservices.feo2.core.attribute.AbstractAttribute;
import com.facebook.mobileidservices.feo2.core.attribute.Attribute;
import com.facebook.mobileidservices.feo2.core.attribute.AttributeVerifierProtection;
import com.facebook.mobileidservices.feo2.core.attribute.TrustCheckedAttribute;
import com.facebook.mobileidservices.feo2.core.crypto.AeadCipher;
import com.facebook.mobileidservices.feo2.core.crypto.SecureRandomProvider;
import com.facebook.mobileidservices.feo2.core.trust.TrustedCallerGuard;
import com.facebook.mobileidservices.feo2.exception.FeO2Exception;
import com.facebook.mobileidservices.feo2.support.FeO2Logger;
import com.facebook.secure.backup.contracts.BackupLoadResult;
import com.facebook.secure.backup.contracts.BackupSaveResult;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Attribute giving access to a persistent random device cookie, stored encrypted on disk.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class DeviceCookieAttribute extends AbstractAttribute {

    static final String NAME = "device_cookie";

    private static final String TAG = "DeviceCookieAttribute";
    /**
     * Both freshly generated and decrypted cookies must have exactly this length.
     */
    private static final int TOTAL_DEVICE_COOKIE_SIZE_BYTES = 32;
    private static final String APPS_PERMISSION_FEO2_READ_DEVICE_COOKIE =
            "com.facebook.services.fbpermission.FEO2_READ_DEVICE_COOKIE";

    private final TrustedCallerGuard.GuardFactory trustHolder;
    private final FeO2Logger logger;
    private final SecureRandomProvider randomSource;
    private final DeviceCookieStorage storage;
    private final AeadCipher cipher;
    private final ListeningExecutorService executor;

    public DeviceCookieAttribute(final TrustedCallerGuard.GuardFactory guardFactory,
                                 final FeO2Logger logger,
                                 final SecureRandomProvider randomSource,
                                 final DeviceCookieStorage storage,
                                 final AeadCipher cipher,
                                 final ListeningExecutorService executor) {
        super(NAME, AttributeVerifierProtection.PUBLIC);
        this.trustHolder = guardFactory;
        this.logger = logger;
        this.randomSource = randomSource;
        this.storage = storage;
        this.cipher = cipher;
        this.executor = executor;
    }

    @Override
    public Attribute unwrap() {
        // Each call builds a new guard and a new wrapper around this same instance.
        TrustedCallerGuard guard = trustHolder.createGuard(APPS_PERMISSION_FEO2_READ_DEVICE_COOKIE);
        return new TrustCheckedAttribute(guard, this);
    }

    @Override
    public ListenableFuture<byte[]> read(final Context requestingContext, final byte[] cert, final Duration durations) {
        // Context, certificate and timeout are ignored. The future completes with the cookie or
        // fails with whatever readOrCreateCookie throws, including the unchecked SecurityException
        // from createCookie.
        return executor.submit(new DeviceCookieCallable(this));
    }

    byte[] readOrCreateCookie() throws FeO2Exception, IOException {
        byte[] decrypted;
        // FileNotFoundException is an IOException, so it is caught first so that a missing file
        // counts as normal and is not logged as corruption. Any other read or decrypt error
        // discards the stored value and generates a new one.
        try {
            byte[] encrypted = storage.read();
            // Every encrypt and decrypt call in this class passes null associated data, so locally
            // stored cookies and restored backups use the same format.
            decrypted = cipher.decrypt(encrypted, null);
        } catch (FileNotFoundException ex) {
            // No cookie file yet - create it
            return createCookie();
        } catch (FeO2Exception | IOException e) {
            logger.logError(TAG, "Corrupt device cookie", e);
            // File is probably corrupted - generate new device cookie
            return createCookie();
        }

        // For example, a decrypt that succeeds but yields 16 bytes still triggers regeneration.
        if (decrypted.length != TOTAL_DEVICE_COOKIE_SIZE_BYTES) {
            logger.logInfo(
                    TAG, "Device cookie had wrong size (expected length " + TOTAL_DEVICE_COOKIE_SIZE_BYTES + " but was " + decrypted.length + ")");
            return createCookie();
        }

        // We were able to read the file and decrypt the contents, everything is well
        return decrypted;
    }

    /**
     * Generates a new random cookie and stores it encrypted.
     *
     * @return generated cookie
     * @throws SecurityException if the random source returned the wrong number of bytes
     */
    private byte[] createCookie() throws FeO2Exception, IOException {
        final byte[] random = randomSource.randomBytes(TOTAL_DEVICE_COOKIE_SIZE_BYTES);
        // A short random result fails loudly instead of being stored. The new cookie is returned
        // only after it is encrypted and written, so an IOException from storage leaves the caller
        // with no cookie.
        if (random.length != TOTAL_DEVICE_COOKIE_SIZE_BYTES) {
            throw new SecurityException(
                    "Wrong cookie length (was " + random.length + " but expecting "
                            + TOTAL_DEVICE_COOKIE_SIZE_BYTES + ")");
        } else {
            byte[] encrypted = cipher.encrypt(random, null);
            storage.write(encrypted);
            return random;
        }
    }

    @Override
    public boolean isSupported(Context requestingContext) {
        // Always true here; the trust wrapper returned by unwrap decides for callers.
        return true;
    }

    @Override
    public void backup(Context context, FeO2BackupService service) {
        // Runs asynchronously, and the Context is not used.
        executor.execute(() -> this.doBackup(service));
    }

    private void doBackup(FeO2BackupService service) {
        // An existing cookie is pushed to the backup service. A missing file means there is
        // nothing to save, so a previously saved cookie is fetched instead.
        try {
            byte[] cookie = cipher.decrypt(storage.read(), null);
            service.fetchFeatureWithData(FeO2BackupFeatures.AUTOCONF_COOKIE, new FeO2BackupData(cookie))
                .addCallback(this::onSaveResult);
        } catch (FileNotFoundException e) {
            // No file exists - that's fine
            service.fetchFeature(FeO2BackupFeatures.AUTOCONF_COOKIE)
                .addCallback(this::onLoadResult);
        } catch (IOException e) {
            // Read and decrypt failures are only logged; no cookie is created during backup.
            logger.logError(TAG, "Unable to load device cookie for backup", e);
        } catch (FeO2Exception e) {
            logger.logError(TAG, "Unable to decrypt device cookie for backup", e);
        }
    }

    private void onSaveResult(BackupSaveResult result) {
        // This callback only logs, because a successful save needs no further action.
        if (result == null) {
            logger.logInfo(TAG, "Backup result unexpectedly null");
        } else if (result instanceof BackupSaveResult.BackupSaveFailure) {
            logger.logError(TAG, "Unable to save device cookie to backup", ((BackupSaveResult.BackupSaveFailure) result).getError());
        }
    }

    private void onLoadResult(BackupLoadResult result) {
        if (result == null) {
            logger.logInfo(TAG, "Backup result unexpectedly null");
        } else if (result instanceof BackupLoadResult.BackupLoadFailure) {
            logger.logError(TAG, "Unable to load device cookie", ((BackupLoadResult.BackupLoadFailure) result).getError());
        } else if (result instanceof BackupLoadResult.BackupLoadEmpty) {
            // Nothing to load - that's fine
            return;
        } else {
            // Any result that is not null, a failure or empty is treated as a success.
            BackupLoadResult.BackupLoadSuccess successResult = (BackupLoadResult.BackupLoadSuccess) result;
            byte[] raw = successResult.getData();

            // A null parse result means the backup bytes are not in the expected format, and they
            // are dropped without logging.
            FeO2BackupData backupData = FeO2BackupData.PARSER.parse(raw);

            if (backupData == null) {
                // Wrong format
                return;
            }

            byte[] cookie = backupData.getDeviceCookie();

            try {
                // The restored cookie overwrites any local file. It is not length-checked here, so
                // a cookie of the wrong size is replaced by a new one on the next read.
                byte[] encrypted = cipher.encrypt(cookie, null);
                storage.write(encrypted);
            } catch (IOException e) {
                logger.logError(TAG, "Unable to save device cookie to backup", e);
            } catch (FeO2Exception e) {
                logger.logError(TAG, "Unable to encrypt device cookie for backup", e);
            }
        }
    }
}
