/*
 * Reports whether a global off switch is on; RequestDispatcher.enforceTrust throws
 * SecurityException while it is.
 */
package com.facebook.mobileidservices.feo2.core.service;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(value = Nullsafe.Mode.LOCAL)
public interface KillSwitch {
  boolean isEngaged();
}
