// Stand-in for the maker's crash-reporting library (ACRA fork): once initialised it is the default
// uncaught-exception handler; each report carries the custom fields set so far, is written to the
// app's "acra-reports" directory and handed to every report sender; then the previous handler runs.
package com.facebook.acra;

import android.content.Context;
import android.util.Log;

import com.facebook.acra.sender.ReportSender;
import com.facebook.acra.sender.ReportSenderException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ErrorReporter implements Thread.UncaughtExceptionHandler {
  private static final ErrorReporter INSTANCE = new ErrorReporter();

  private final Map<String, String> customData = new ConcurrentHashMap<>();
  private final Map<String, CustomReportDataSupplier> lazyCustomData = new ConcurrentHashMap<>();
  private final List<ReportSender> senders = new CopyOnWriteArrayList<>();
  private volatile File reportDirectory;
  private volatile Thread.UncaughtExceptionHandler previousHandler;

  private ErrorReporter() {
  }

  public static ErrorReporter getInstance() {
    return INSTANCE;
  }

  public static void putCustomData(String key, String value) {
    INSTANCE.customData.put(key, value);
  }

  public void putLazyCustomData(String key, CustomReportDataSupplier supplier) {
    lazyCustomData.put(key, supplier);
  }

  public void addReportSender(ReportSender sender) {
    senders.add(sender);
  }

  void init(Context context, String appId, Thread.UncaughtExceptionHandler previous) {
    reportDirectory = context.getDir("acra-reports", Context.MODE_PRIVATE);
    customData.put("APP_ID", appId);
    previousHandler = previous;
    Thread.setDefaultUncaughtExceptionHandler(this);
  }

  @Override
  public void uncaughtException(Thread thread, Throwable throwable) {
    handleException(throwable, "ACRA_CRASH_REPORT");
    Thread.UncaughtExceptionHandler previous = previousHandler;
    if (previous != null) {
      previous.uncaughtException(thread, throwable);
    }
  }

  /** Builds, stores and sends one report of the given type; returns it. */
  public CrashReportData handleException(Throwable throwable, String reportType) {
    CrashReportData report = new CrashReportData();
    report.putAll(customData);
    for (Map.Entry<String, CustomReportDataSupplier> entry : lazyCustomData.entrySet()) {
      String value = entry.getValue().getCustomData(throwable);
      if (value != null) {
        report.put(entry.getKey(), value);
      }
    }
    StringWriter stackTrace = new StringWriter();
    throwable.printStackTrace(new PrintWriter(stackTrace));
    report.put("STACK_TRACE", stackTrace.toString());
    report.put("ACRA_REPORT_TYPE", reportType);
    report.put("TIME_OF_CRASH", Long.toString(System.currentTimeMillis()));
    File directory = reportDirectory;
    if (directory != null) {
      try (OutputStream out =
          new FileOutputStream(File.createTempFile("report", ".stacktrace", directory))) {
        report.store(out, null);
      } catch (IOException e) {
        Log.w("ACRA", "Could not store report", e);
      }
    }
    for (ReportSender sender : senders) {
      try {
        sender.send(report);
      } catch (ReportSenderException e) {
        Log.w("ACRA", "Report sender failed", e);
      }
    }
    return report;
  }
}
