package com.facebook.oxygen.common.errorreporting.acra;

import com.facebook.acra.sender.ReportSender;

/** Receives crash reports (the app's name for the crash reporter's report sender). */
public interface ErrorListener extends ReportSender {
}
