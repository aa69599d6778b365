/*
 * Gives a report its title text.
 */
package com.facebook.report.api;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.RUNTIME)
public interface ReportLabel {
  public String getTitle();
}
