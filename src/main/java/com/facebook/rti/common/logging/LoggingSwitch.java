/*
 * Contract for an on/off logging toggle that can also be asked about each NetworkProvider
 * connection type.
 */
package com.facebook.rti.common.logging;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.rti.common.network.NetworkProvider;

@Nullsafe(Nullsafe.Mode.LOCAL)
public interface LoggingSwitch {
  void setEnabled(boolean enabled);

  boolean isEnabled();

  boolean isEnabledFor(NetworkProvider.ConnectionType conntype);

  boolean isDisabledFor(NetworkProvider.ConnectionType conntype);
}
