package com.facebook.config;

import com.facebook.infer.annotation.Nullsafe;

/**
 * A lightweight class containing information about a config
 * value that the client wants to use.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class Toggle {

    /**
     * These are shared instances. Because enable() is protected, only subclasses and this package
     * can switch a toggle on.
     */
    public static final Toggle OFF = new Toggle();
    public static final Toggle ON = new Toggle().enable();

    /**
     * A new toggle starts disabled until enable() is called.
     */
    protected boolean enabled = false;

    protected Toggle() {
    }

    protected Toggle enable() {
        enabled = true;
        return this;
    }

    /**
     * Returns whether this config is on.
     */
    public boolean isEnabled() {
        return enabled;
    }
}
