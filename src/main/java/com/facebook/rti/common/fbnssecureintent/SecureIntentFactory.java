/*
 * Chooses which SecureIntentEnvironment implementation wraps a broadcast intent, based on a
 * process-wide flag. The choice is made anew on each create call, so callers never hold a cached
 * decision.
 */
package com.facebook.rti.common.fbnssecureintent;

import android.content.Intent;

import com.facebook.rti.common.fbnssecureintent.interfaces.SecureIntentConfig;
import com.facebook.rti.common.fbnssecureintent.interfaces.SecureIntentEnvironment;

// Uses SecureIntentEnvironmentImpl when SecureIntentConfig is enabled, CrossPackageBroadcaster otherwise
public class SecureIntentFactory {
    public SecureIntentEnvironment create(SecureContextHelper secureContextHelper, Intent broadcast) {
        // The flag is read per call, so toggling SecureIntentConfig only changes environments
        // created after the toggle; ones already returned keep their type.
        return SecureIntentConfig.isEnabled()
            ? new SecureIntentEnvironmentImpl(secureContextHelper, broadcast, null)
            : new CrossPackageBroadcaster(secureContextHelper, broadcast);
    }
}
