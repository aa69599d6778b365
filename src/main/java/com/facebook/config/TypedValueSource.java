package com.facebook.config;

/**
 * Interface for modules that retrieve typed configuration values.
 */
public interface TypedValueSource<T extends Toggle> {

    /**
     * Each getter's second argument has the same type as its result.
     */
    long getLong(long locator, long toggle);

    String getString(long locator, String toggle);

    boolean getBoolean(long locator, boolean toggle);
}
