package com.facebook.secure.logging;

/** The name apps implement to receive the secure library's log; the same calls as Logger. */
public interface SecureLogger extends Logger {}
