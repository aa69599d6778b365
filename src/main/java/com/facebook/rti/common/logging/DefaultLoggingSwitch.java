/*
 * LoggingSwitch backed by one flag that stays off until setEnabled(true). isEnabledFor ignores the
 * connection type and returns that flag, and isDisabledFor negates isEnabledFor, so a subclass
 * that overrides isEnabledFor changes both.
 */
package com.facebook.rti.common.logging;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.rti.common.network.NetworkProvider;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class DefaultLoggingSwitch implements LoggingSwitch {
  protected boolean enabled = false;

  @Override
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  @Override
  public boolean isEnabledFor(NetworkProvider.ConnectionType conntype) {
    return isEnabled();
  }

  @Override
  public boolean isEnabled() {
    return enabled;
  }

  @Override
  public boolean isDisabledFor(NetworkProvider.ConnectionType conntype) {
    return !isEnabledFor(conntype);
  }
}
