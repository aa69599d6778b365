/*
 * Two counts; LegacyEventProcessor reads only the hard limit.
 */
package com.facebook.analytics2.logger.interfaces;

/** How many events a batch holds before a new one is started: soft and hard limits. */
public interface UploadLimits {
  int getSoftLimit();

  int getHardLimit();
}
