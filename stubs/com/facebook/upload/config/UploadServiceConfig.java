// Stand-in for the maker's upload library build config (com.facebook.upload.config): which upload
// job service the build runs. Nothing in this app names Analytics2UploadService to the uploader, so
// it runs UploadScheduler's default, LollipopUploadService: the flag is off.
package com.facebook.upload.config;

public final class UploadServiceConfig {
  public static final boolean useAnalytics2UploadService = false;

  private UploadServiceConfig() {}
}
