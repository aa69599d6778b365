/*
 * A broadcast receiver that ignores every broadcast; it exists as a component whose enabled state
 * can be switched, as TosFlagToggler does.
 */
package com.facebook.oxygen.services.configuration.tosflag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(value = Nullsafe.Mode.LOCAL)
public final class FBServicesTosAcceptedFlag extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
  }
}
