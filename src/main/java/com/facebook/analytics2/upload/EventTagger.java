package com.facebook.analytics2.upload;

/** Adds tags to events before upload; the logger only passes it on. */
public interface EventTagger {}
