/*
 * Stores crash reports as files in a private app directory and later sends and deletes them
 * through an ErrorListener. storeCrashReport writes one file per report unless the directory
 * already holds MAX_REPORTS entries. sendStoredReports does nothing while restricted mode is
 * active. Otherwise it walks the stored files, checking connectivity before each one, and stops at
 * the per-run limit, at the first failed send or when the network drops. The directory itself is
 * the only state shared between the two paths, and a file is removed only after its send returns
 * normally.
 */
package com.facebook.oxygen.common.errorreporting.acra;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.facebook.acra.CrashReportData;
import com.facebook.acra.sender.ReportSenderException;
import com.facebook.debug.logging.DebugLog;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.oxygen.common.restrictedmode.RestrictedModeState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stores crash reports locally while in restricted mode and sends them later on. Once the stored
 * report limit is reached, new reports are dropped.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class RestrictedCrashReporter {
  /**
   * The connectivity manager is fetched once here and reused on every send pass.
   */
  public RestrictedCrashReporter(Context context, ErrorListener reportSender) {
    this.context = context;
    this.connectivityManager =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    this.reportSender = reportSender;
  }

  private File getReportDirectory() {
    return context.getDir("acra-restricted-reports", Context.MODE_PRIVATE);
  }

  /**
   * A null listing from File.list() counts as zero, and every entry in the directory counts,
   * whatever its name.
   */
  private int getStoredReportCount() {
    final String[] reportFiles = getReportDirectory().list();
    return reportFiles == null ? 0 : reportFiles.length;
  }

  /**
   * Every Throwable is caught and logged, so a failure to store never reaches the caller.
   */
  public void storeCrashReport(CrashReportData data) {
    try {
      writeCrashReport(data);
    } catch (Throwable throwable) {
      DebugLog.logError(TAG, throwable, "Failed to store crash report for later use.");
    }
  }

  private void writeCrashReport(CrashReportData data) throws IOException {
    // With MAX_REPORTS at 100, the 101st report is dropped while 100 files remain; room frees up
    // only when sendReport deletes a sent file.
    if (getStoredReportCount() >= MAX_REPORTS) {
      DebugLog.logMessage(TAG, "Too many crash reports in restricted mode. Dropping this one...");
      return;
    }

    DebugLog.logMessage(TAG, "Storing crash report to be sent later.");
    // createTempFile picks a unique name inside the directory, so concurrent or repeated reports
    // never overwrite each other.
    File reportFile = File.createTempFile("restricted-report", ".txt", getReportDirectory());
    FileOutputStream fileOutputStream = new FileOutputStream(reportFile);
    try {
      data.store(fileOutputStream, null);
    } finally {
      fileOutputStream.close();
    }
  }

  public void sendStoredReports() {
    // While restricted, stored files are left untouched for a later call.
    if (RestrictedModeState.isRestricted(context)) {
      RestrictedModeState.reportRestricted(context, "acra", "restricted reports");
      return;
    }

    File[] reports = getReportDirectory().listFiles();
    if (reports == null || reports.length == 0) {
      return;
    }

    // Up to three reports are sent per run on Wi-Fi, one on other networks.
    int maxTransmissions = 1;
    int numTransmissions = 0;

    // Files are taken in listFiles order, which is unsorted, so the oldest report is not
    // necessarily sent first.
    for (File report : reports) {
      // Connectivity is checked again before every transmission.
      NetworkInfo network = connectivityManager.getActiveNetworkInfo();
      if (network == null || !network.isConnected()) {
        DebugLog.logMessage(TAG, "No connectivity. Stopping.");
        break;
      }
      boolean onWifi = network.getType() == ConnectivityManager.TYPE_WIFI;
      // onWifi is re-evaluated per file; e.g. on Wi-Fi with numTransmissions 2, 2 < 3 sends again,
      // while on mobile after one send 1 < 1 is false and the loop stops.
      if (onWifi ? numTransmissions < 3 * maxTransmissions : numTransmissions < maxTransmissions) {
        DebugLog.logMessage(
            TAG, "Sending report %d out of %d", numTransmissions, reports.length);
        try {
          sendReport(report);
          // The counter rises only after a successful send; a throw breaks out, leaving the failed
          // file and the rest stored for the next run.
          ++numTransmissions;
        } catch (Throwable throwable) {
          DebugLog.logError(
              TAG, throwable, "Failed to send report from file %s. Stopping.", report.getName());
          break;
        }
      } else {
        DebugLog.logMessage(
            TAG, "Reached limit. Stopping at %d out of %d", numTransmissions, reports.length);
        break;
      }
    }
  }

  /**
   * The stream is closed before sending, and the file is deleted only if send returns without
   * throwing, so a failed send keeps the report on disk.
   */
  private void sendReport(File report) throws ReportSenderException, IOException {
    CrashReportData crashReport = new CrashReportData();
    FileInputStream fileInputStream = new FileInputStream(report);
    try {
      crashReport.load(fileInputStream);
    } finally {
      fileInputStream.close();
    }

    reportSender.send(crashReport);
    report.delete();
  }

  private static final String TAG = "RestrictedCrashReports";
  private static final int MAX_REPORTS = 100;

  private final Context context;
  private final ConnectivityManager connectivityManager;
  private final ErrorListener reportSender;
}
