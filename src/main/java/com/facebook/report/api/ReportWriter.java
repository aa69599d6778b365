/*
 * Writes report content to a Writer under a key, with reset and state queries.
 */
package com.facebook.report.api;

import com.facebook.infer.annotation.Nullsafe;

import java.io.IOException;
import java.io.Writer;

@Nullsafe(Nullsafe.Mode.RUNTIME)
public interface ReportWriter {

  void writeTo(Writer writer) throws IOException;

  void reset();

  String getKey();

  boolean isReady();

  boolean isClosed();
}
