package com.facebook.sampling;

/**
 * Stand-in for the maker's sampling library's SamplingResult (com.facebook.sampling): whether an
 * event is let through, the tag bits to put on it, and where its sampling rule came from.
 */
public final class SamplingResult {
  private final boolean allowed;
  private final long tags;
  private final boolean hasDownloadedSamplingPolicy;
  private final boolean inDownloadedSamplingConfig;
  private final boolean inSessionlessSamplingConfig;

  public SamplingResult(
      boolean allowed,
      long tags,
      boolean hasDownloadedSamplingPolicy,
      boolean inDownloadedSamplingConfig,
      boolean inSessionlessSamplingConfig) {
    this.allowed = allowed;
    this.tags = tags;
    this.hasDownloadedSamplingPolicy = hasDownloadedSamplingPolicy;
    this.inDownloadedSamplingConfig = inDownloadedSamplingConfig;
    this.inSessionlessSamplingConfig = inSessionlessSamplingConfig;
  }

  public boolean isAllowed() {
    return allowed;
  }

  public long getTags() {
    return tags;
  }

  public boolean hasDownloadedSamplingPolicy() {
    return hasDownloadedSamplingPolicy;
  }

  public boolean isEventInDownloadedSamplingConfig() {
    return inDownloadedSamplingConfig;
  }

  public boolean isEventInSessionlessSamplingConfig() {
    return inSessionlessSamplingConfig;
  }
}
