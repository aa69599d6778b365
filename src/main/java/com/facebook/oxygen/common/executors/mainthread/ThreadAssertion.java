package com.facebook.oxygen.common.executors.mainthread;

/** Interface that provides methods to assert if you're on the main thread */
public interface ThreadAssertion {
  /**
   * Called by code that must not run on the main thread. errorMessage describes the violation.
   */
  public void assertNotOnMainThread(String errorMessage);
}
