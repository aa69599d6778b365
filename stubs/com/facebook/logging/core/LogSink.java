package com.facebook.logging.core;

/**
 * Stand-in for the maker's logging library's LogSink (com.facebook.logging.core), a destination
 * for log output. AnalyticsChannel only holds one as a field type; no member is called.
 */
public interface LogSink {}
