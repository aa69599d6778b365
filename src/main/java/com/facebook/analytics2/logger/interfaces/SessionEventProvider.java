package com.facebook.analytics2.logger.interfaces;

/** Supplies events logged at session start; the logger only holds it. */
public interface SessionEventProvider {}
