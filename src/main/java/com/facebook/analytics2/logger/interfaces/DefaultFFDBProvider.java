/*
 * Always returns a null session id, so callers must treat null as no FFDB session.
 */
package com.facebook.analytics2.logger.interfaces;

import com.facebook.ffdb.api.FfdbClient;

/** The FFDB client used when the embedding app gives none: there is no FFDB session. */
public class DefaultFFDBProvider implements FfdbClient {
  @Override
  public String getFfdbSessionId() {
    return null;
  }
}
