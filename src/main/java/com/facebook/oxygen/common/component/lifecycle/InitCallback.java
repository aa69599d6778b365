/*
 * Receives the outcome of the initialization future started in
 * AbstractApplicationLike.onApplicationCreate. On success it only logs. On failure it logs, then
 * rethrows the cause wrapped in a RuntimeException on the thread the executor ran it on.
 */
package com.facebook.oxygen.common.component.lifecycle;

import com.facebook.debug.logging.DebugLog;
import com.google.common.util.concurrent.FutureCallback;

class InitCallback implements FutureCallback<Object> {

  final AbstractApplicationLike lifecycle;

  InitCallback(AbstractApplicationLike lifecycle) {
    this.lifecycle = lifecycle;
  }

  @Override
  public void onSuccess(Object v) {
    DebugLog.logMessage("OxpAbstractApplicationLike", "Init completed.");
  }

  @Override
  public void onFailure(Throwable t) {
    DebugLog.logThrowable("OxpAbstractApplicationLike", "Init failed.", t);
    throw new RuntimeException(t);
  }
}
