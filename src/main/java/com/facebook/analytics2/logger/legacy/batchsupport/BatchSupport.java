package com.facebook.analytics2.logger.legacy.batchsupport;

/** A class the embedding app may name to take over batch handling; the logger passes the class on. */
public interface BatchSupport {}
