/*
 * Creates SecureIntentHandle instances for a target and intent, with or without an explicit name.
 */
package com.facebook.rti.common.fbnssecureintent.interfaces;

import android.content.Intent;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.RUNTIME)
public interface SecureIntentHandleFactory {
    SecureIntentHandle createHandle(SecureIntentTarget target, Intent intent, String name);
    SecureIntentHandle createHandle(SecureIntentTarget target, Intent intent);
}
