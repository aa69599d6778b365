/*
 * Enumerates feature categories for backup; DEVICE is the only value.
 */
package com.facebook.secure.backup.contracts;

/** What a backed-up feature belongs to; device-bound data is kept per device. */
public enum BackupFeatureCategory {
  DEVICE,
}
