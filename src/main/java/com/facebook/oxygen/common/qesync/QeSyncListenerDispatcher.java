/*
 * Fans out QE value changes to the listeners bound under QE_SYNC_LISTENERS, which the
 * ListenerRegistry base receives at construction.
 */
package com.facebook.oxygen.common.qesync;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.oxygen.common.listeners.ListenerRegistry;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class QeSyncListenerDispatcher extends ListenerRegistry<QeSyncListener> {

  public QeSyncListenerDispatcher() {
    super(InjectorRegistry.getSet(BindingIds.QE_SYNC_LISTENERS));
  }

  /**
   * Calls every listener in the registry's order with the same name and value. Nothing is caught,
   * so an exception from one listener skips the remaining ones and reaches the caller.
   */
  public void dispatchQeChanged(String experimentName, String experimentValue) {
    for (QeSyncListener listener : getListeners()) {
      listener.onQeChanged(experimentName, experimentValue);
    }
  }

  public static final QeSyncListenerDispatcher create(
      int unused, InjectionContext c, Object _ignore) {
    return new QeSyncListenerDispatcher();
  }
}
