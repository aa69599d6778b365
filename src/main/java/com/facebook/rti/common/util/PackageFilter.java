package com.facebook.rti.common.util;

/** The name the push service uses for a {@link PackageChecker}. */
public interface PackageFilter extends PackageChecker {}
