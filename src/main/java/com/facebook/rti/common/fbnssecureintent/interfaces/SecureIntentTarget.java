/*
 * Tags objects that may be passed as targets to builders and handle factories.
 */
package com.facebook.rti.common.fbnssecureintent.interfaces;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.RUNTIME)
public interface SecureIntentTarget {
    // Marker interface
}
