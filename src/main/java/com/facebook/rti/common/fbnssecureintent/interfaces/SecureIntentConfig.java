/*
 * Process-wide switch, off by default, read by SecureIntentFactory to pick an environment.
 */
package com.facebook.rti.common.fbnssecureintent.interfaces;

public final class SecureIntentConfig {
    /**
     * Volatile so a value set on one thread is seen by later reads on any other.
     */
    private static volatile boolean enabled = false;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        SecureIntentConfig.enabled = enabled;
    }
}
