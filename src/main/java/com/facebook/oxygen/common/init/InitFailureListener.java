package com.facebook.oxygen.common.init;

/** Interface to be notified about failures during app boot phases. */
public interface InitFailureListener {
  /** Called when BackgroundInitializer or ForegroundInitializer fails */
  void onInitializerFailed(Object failedInitializer, Throwable t);

  /** Called when some init observer fails while being notified. */
  void onListenerFailed(Object listener, Throwable t);
}
