package com.facebook.analytics2.logger.interfaces;

/** Called around uploads by the embedding app; the logger only passes it on. */
public interface UploadHook {}
