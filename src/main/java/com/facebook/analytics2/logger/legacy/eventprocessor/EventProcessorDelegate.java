package com.facebook.analytics2.logger.legacy.eventprocessor;

/** Lets the embedding app take part in event processing; the logger only passes it on. */
public interface EventProcessorDelegate {}
