/*
 * Fluent base for assembling a SecureIntentHandle from a target, an intent and a name. Subclasses
 * read the protected fields in build().
 */
package com.facebook.rti.common.fbnssecureintent.interfaces;

import android.content.Intent;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.RUNTIME)
public abstract class SecureIntentBuilder {
    protected SecureIntentTarget target;
    protected Intent intent;
    protected String name;

    /**
     * Each setter returns this so calls chain; fields never set stay null when build() runs.
     */
    public SecureIntentBuilder setTarget(SecureIntentTarget target) {
        this.target = target;
        return this;
    }

    public SecureIntentBuilder setIntent(Intent intent) {
        this.intent = intent;
        return this;
    }

    public SecureIntentBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public abstract SecureIntentHandle build();
}
