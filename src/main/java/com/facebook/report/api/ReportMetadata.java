/*
 * Describes a report with a label, description and version.
 */
package com.facebook.report.api;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.RUNTIME)
public interface ReportMetadata {

  String getLabel();

  String getDescription();

  int getVersion();
}
