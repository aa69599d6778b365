/*
 * Picks default thread priority for upload priorities above PRIORITY_NORMAL and background
 * priority otherwise; for example, 1 maps to default and 0 to background.
 */
package com.facebook.analytics2.logger.legacy.uploader;

import android.os.Process;

/** Maps an upload priority to the thread priority its work runs at. */
final class PriorityMapper {
  private PriorityMapper() {}

  static int toPriority(int uploadPriority) {
    return uploadPriority > UploadFileReader.PRIORITY_NORMAL
        ? Process.THREAD_PRIORITY_DEFAULT
        : Process.THREAD_PRIORITY_BACKGROUND;
  }
}
