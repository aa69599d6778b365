package com.facebook.analytics2.logger.interfaces;

/** How events are grouped before writing; the logger only passes it on. */
public interface BatchingConfig {}
