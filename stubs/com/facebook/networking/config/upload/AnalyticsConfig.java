package com.facebook.networking.config.upload;

/** Stand-in for the maker's networking upload config type AnalyticsConfig (com.facebook.networking.config.upload); named only. */
public interface AnalyticsConfig {}
