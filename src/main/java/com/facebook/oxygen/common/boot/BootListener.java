package com.facebook.oxygen.common.boot;

import com.facebook.infer.annotation.Nullsafe;

/**
 * Interface that represents a listening task to run on boot of a device when {@link
 * android.content.Intent#ACTION_BOOT_COMPLETED} broadcast is received.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public interface BootListener {
  /**
   * Called by BootCompleteWorker for each boot. A thrown exception is reported and does not stop
   * the remaining listeners.
   */
  void run();
}
