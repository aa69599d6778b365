package com.facebook.analytics2.uploader;

/** How the embedding app uploads; the logger asks it for the current user. */
public interface UploadStrategy extends UserIdProvider {}
