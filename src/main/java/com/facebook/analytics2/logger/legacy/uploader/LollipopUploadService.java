package com.facebook.analytics2.logger.legacy.uploader;

/** The upload job service the scheduler uses unless the app names another. */
public class LollipopUploadService extends UploadJobService {}
