// Stand-in for the maker's crash-reporting library (ACRA fork): receives each report built.
// Not served by any registry.
package com.facebook.acra.sender;

import com.facebook.acra.CrashReportData;

public interface ReportSender {
  void send(CrashReportData report) throws ReportSenderException;
}
