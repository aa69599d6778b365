/*
 * Gives a report its name.
 */
package com.facebook.report.api;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.RUNTIME)
public interface ReportTitle {
  String getName();
}
