package com.facebook.analytics2.logger.interfaces;

/** Supplies anonymous-credential claims for uploads; the logger names its class. */
public interface FalcoAcsProvider {}
