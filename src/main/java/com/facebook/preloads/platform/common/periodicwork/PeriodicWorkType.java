/*
 * Each queue type has its own jobs, alarm and crash guard; the mapping code treats any type that
 * is not BATTERY as CONNECTIVITY.
 */
package com.facebook.preloads.platform.common.periodicwork;

/**
 * The two kinds of periodic work: battery-bound work runs while the device charges, connectivity-
 * bound work needs a network. Analytics paths use the lower-cased name.
 */
public enum PeriodicWorkType {
  BATTERY,
  CONNECTIVITY,
}
