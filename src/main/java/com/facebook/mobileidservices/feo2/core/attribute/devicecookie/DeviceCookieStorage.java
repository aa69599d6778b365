/*
 * Reads and writes the encrypted cookie bytes in a single file, serialising both operations
 * through a private lock within this instance. After every successful write the file is made
 * read-only and readable by the owner only. For that reason, write and read first restore the
 * owner's write or read permission when it is missing.
 */
package com.facebook.mobileidservices.feo2.core.attribute.devicecookie;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.mobileidservices.feo2.support.FeO2Logger;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;

/**
 * Wraps the cookie reading/writing to a file.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class DeviceCookieStorage {

    /**
     * Guards only this instance; another instance on the same file is not synchronised with it.
     */
    private final Object lock = new Object();

    private final File file;
    private final FeO2Logger logger;
    private final FileAccessor fileAccessor;

    protected DeviceCookieStorage(final File file, final FeO2Logger logger, final FileAccessor fileAccessor) {
        this.file = file;
        this.logger = logger;
        this.fileAccessor = fileAccessor;
    }

    public DeviceCookieStorage(final File file, final FeO2Logger logger) {
        this(file, logger, new FileAccessor());
    }

    /**
     * Writes the cookie to a file
     * @param data raw cookie data
     */
    public void write(final byte[] data) throws IOException {
        synchronized (lock) {
            if (file.exists() && file.isFile() && !file.canWrite()) {
                // Needed because restrictPermissions leaves the file read-only after each write;
                // the return value is ignored.
                file.setWritable(true, true);
            }
            try {
                fileAccessor.write(file, data);
            } catch (IOException ex) {
                // If the retry also fails, its IOException propagates and restrictPermissions is
                // skipped.
                logger.logError("DeviceCookieStorage", "Failed writing to " + file + " - deleting and retrying", ex);
                file.delete();
                // retry once
                fileAccessor.write(file, data);
            }
            restrictPermissions();
        }
    }

    /**
     * Attempts to read the cookie raw data from a file
     * @return byte[] with cookie data
     */
    public byte[] read() throws IOException {
        synchronized (lock) {
            if (file.exists() && file.isFile() && !file.canRead()) {
                file.setReadable(true, true);
            }
            return fileAccessor.read(file);
        }
    }

    /**
     * Makes cookie file read-only
     */
    private void restrictPermissions() {
        // Nobody may write
        file.setWritable(false, true);
        file.setWritable(false, false);
        file.setReadOnly();
        // Only the owner may read
        file.setReadable(false, false);
        // Read access is first removed for everyone, then granted to the owner. Reversing these
        // two calls would leave the file unreadable even to the owner.
        file.setReadable(true, true);
    }

    static final class FileAccessor {

        public void write(final File file, final byte[] data) throws IOException {
            Files.write(data, file);
        }

        public byte[] read(final File file) throws IOException {
            return Files.toByteArray(file);
        }
    }
}
