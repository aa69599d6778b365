/*
 * UploadStrategy extends it, so an upload strategy also names the current user.
 */
package com.facebook.analytics2.uploader;

/** The user the uploaded events belong to. */
public interface UserIdProvider {
  String userId();
}
