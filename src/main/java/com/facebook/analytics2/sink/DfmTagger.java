package com.facebook.analytics2.sink;

/** Tags events for data-flow monitoring; the logger only passes it on. */
public interface DfmTagger {}
