package com.facebook.sampling;

/**
 * Stand-in for the maker's sampling library's SamplingPolicyService (com.facebook.sampling): the
 * service class that fetches sampling policies; the logger names it by class only.
 */
public abstract class SamplingPolicyService {}
