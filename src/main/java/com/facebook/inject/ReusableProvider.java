package com.facebook.inject;

/** A provider that caches the instance it resolves. */
public interface ReusableProvider extends InjectProvider {}
