package com.facebook.analytics2.logger.interfaces;

/** Upload settings of the embedding app; the logger only holds them. */
public interface UploadConfig {}
