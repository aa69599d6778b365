package com.facebook.analytics2.logger.interfaces;

/** The claims provider used when the embedding app names none: it adds no claims. */
public class DefaultFalcoAcsProvider implements FalcoAcsProvider {}
