/*
 * Appends one timestamped line per restricted-mode change to a file in the app's private
 * restricted_mode_logs directory, and drops entries once the file passes 1 MiB. RestrictedModeImpl
 * writes to it on each change request and deletes the file when it enters restricted mode.
 */
package com.facebook.oxygen.common.restrictedmode.impl;

import android.content.Context;

import com.facebook.debug.logging.DebugLog;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.oxygen.common.restrictedmode.RestrictedModeChangeType;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logs restricted mode changes to a file.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class RestrictedModeLog {

  private static final long MAX_FILE_SIZE = 1024L * 1024L;

  public static void appendLog(
      Context appContext, String tag, String message, RestrictedModeChangeType changeType)
      throws IOException {
    File file = getLogFile(appContext);
    // The size is checked before writing, so the file can end up one line past 1,048,576 bytes. A
    // missing file has length 0 and is created by the append.
    if (file.length() > MAX_FILE_SIZE) {
      DebugLog.debug("RestrictedModeLog",
          "Restricted mode file is too big. Log entry is dropped.");
      return;
    }
    Date timestamp = new Date();
    FileWriter fileWriter = new FileWriter(file, true);
    String timestampString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ", Locale.US)
        .format(timestamp);
    String line = String.format(Locale.US, "%s: [%s, changeType = %s] %s\n", timestampString, tag,
        changeType, message);
    try {
      fileWriter.write(line);
    } finally {
      fileWriter.close();
    }
  }

  public static File getLogFile(Context appContext) {
    File dir = appContext.getDir("restricted_mode_logs", Context.MODE_PRIVATE);
    return new File(dir, "restricted_mode.log");
  }
}
