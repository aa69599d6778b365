/*
 * Broadcasts the end of an upload job within this app's package, and parses such broadcasts back.
 * send packs the job id, retry flag, action and uploaded file paths into the intent, along with an
 * immutable PendingIntent made by this app. Receivers are registered as not exported, so only
 * broadcasts from this app reach them. JobResult and LogFiles read the extras back on the
 * receiving side.
 */
package com.facebook.analytics2.logger.legacy.uploader;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import java.io.File;
import java.util.List;

/**
 * Tells the upload managers in this app that an upload job ended: which job, whether it will be
 * retried, what it was for and which batch files it uploaded. The broadcast carries a PendingIntent
 * of this app as proof of its sender.
 */
final class JobCompletionRegistry {
  static final String ACTION_JOB_COMPLETED = "com.facebook.analytics2.logger.JOB_COMPLETED";
  private static final String EXTRA_AUTH_TOKEN = "uploader_service_broadcast_auth_token";
  private static final String EXTRA_RETRYING = "retrying";
  private static final String EXTRA_LOG_FILES = "log_files";

  private JobCompletionRegistry() {}

  static void register(Context context, BroadcastReceiver receiver) {
    register(context, receiver, null);
  }

  static void register(Context context, BroadcastReceiver receiver, Handler handler) {
    // A null handler delivers onReceive on the main thread, as Context.registerReceiver does.
    context.registerReceiver(
        receiver, new IntentFilter(ACTION_JOB_COMPLETED), null, handler, Context.RECEIVER_NOT_EXPORTED);
  }

  static void send(Context context, int jobId, boolean retrying, String action, List<File> uploaded) {
    String[] paths = new String[uploaded.size()];
    for (int i = 0; i < paths.length; i++) {
      paths[i] = uploaded.get(i).getPath();
    }
    // The token intent only seeds the PendingIntent, whose creator package a receiver can check.
    Intent token = new Intent(ACTION_JOB_COMPLETED + ".AUTH").setPackage(context.getPackageName());
    Intent intent =
        new Intent(ACTION_JOB_COMPLETED)
            .setPackage(context.getPackageName())
            .putExtra(UploadScheduler.EXTRA_JOB_ID, jobId)
            .putExtra(EXTRA_RETRYING, retrying)
            .putExtra(UploadScheduler.EXTRA_ACTION, action)
            .putExtra(EXTRA_LOG_FILES, paths)
            .putExtra(
                EXTRA_AUTH_TOKEN,
                PendingIntent.getBroadcast(context, 0, token, PendingIntent.FLAG_IMMUTABLE));
    context.sendBroadcast(intent);
  }

  /** What one completion broadcast says. */
  static final class JobResult {
    final int jobId;
    final boolean retrying;
    final String action;
    final LogFiles logFiles;

    JobResult(Bundle extras) {
      // Missing extras give job id -1, not retrying, a null action and no files, so a broadcast
      // without extras still parses.
      jobId = extras != null ? extras.getInt(UploadScheduler.EXTRA_JOB_ID, -1) : -1;
      retrying = extras != null && extras.getBoolean(EXTRA_RETRYING);
      action = extras != null ? extras.getString(UploadScheduler.EXTRA_ACTION) : null;
      String[] paths = extras != null ? extras.getStringArray(EXTRA_LOG_FILES) : null;
      logFiles = new LogFiles(paths != null ? paths : new String[0]);
    }
  }

  /** The batch files an upload job took, found by the session named in their names. */
  static final class LogFiles {
    private final String[] paths;

    LogFiles(String[] paths) {
      this.paths = paths;
    }

    /**
     * Returns the index of the first path whose file name contains the session id, or -1 when none
     * does; the match is by substring, so the first of several matching names wins.
     */
    int indexOf(String sessionId) {
      for (int i = 0; i < paths.length; i++) {
        if (new File(paths[i]).getName().contains(sessionId)) {
          return i;
        }
      }
      return -1;
    }

    File fileAt(int index) {
      return new File(paths[index]);
    }
  }
}
