package com.facebook.oxygen.sdk.exceptions;

/**
 * Forwarder for exceptions
 */
public interface ExceptionLogger {

    /**
     * IpcExceptionFactory calls this from its catch blocks, so a throw here escapes them.
     */
    void log(String message, Throwable t);
}
