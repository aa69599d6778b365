/*
 * Writes fields into a map that the caller acquires from a pool and later releases.
 */
package com.facebook.analytics2.logger.interfaces;

import com.facebook.crudolib.params.ParamsMap;

/** Adds fields to a batch header (for example app id and version). */
public interface ParamsProvider {
  void addParams(ParamsMap params);
}
