package com.facebook.inject;

/** Marks a provider that resolves in a context given to it rather than the caller's. */
public interface ContextAware {}
