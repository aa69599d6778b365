/*
 * An immutable holder; a null user id is kept and returned unchanged by getUserId.
 */
package com.facebook.analytics2.uploader;

/** What an upload carries besides the batch: the user it is made for (null: the current user). */
public final class ExtraParams {
  private final String userId;

  public ExtraParams(String userId) {
    this.userId = userId;
  }

  public String getUserId() {
    return userId;
  }
}
