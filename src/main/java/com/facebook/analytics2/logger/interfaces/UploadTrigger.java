package com.facebook.analytics2.logger.interfaces;

/** Decides extra moments to upload; the logger only passes it on. */
public interface UploadTrigger {}
