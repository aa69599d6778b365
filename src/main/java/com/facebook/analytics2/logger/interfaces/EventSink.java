package com.facebook.analytics2.logger.interfaces;

/** Where the embedding app mirrors logged events; the logger only holds it. */
public interface EventSink {}
