package com.facebook.analytics2.logger.interfaces;

/** A replacement event processor class the embedding app may name. */
public interface EventProcessor {}
