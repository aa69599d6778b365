package com.facebook.analytics2.logger.service;

import com.facebook.analytics2.logger.legacy.uploader.UploadJobService;

/** An upload job service kept enabled beside the main one, for jobs scheduled against it. */
public class LollipopUploadSafeService extends UploadJobService {}
