/*
 * Contract for declaring experiments as a list of name and default pairs.
 */
package com.facebook.preloads.platform.support.qe;

import com.google.common.collect.ImmutableList;

/**
 * Declares the experiments a component reads, with their defaults; get() hands the same list to
 * the injector.
 */
public interface TerminalInterceptor {
  Object get();

  ImmutableList<Interceptor> getQeConfigs();
}
