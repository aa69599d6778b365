package com.facebook.analytics2.logger.legacy.uploader;

/** The upload job service the app enables instead of LollipopUploadService when its config asks for it. */
public class Analytics2UploadService extends UploadJobService {}
