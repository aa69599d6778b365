/*
 * initialize loads android.os.AsyncTask by name and turns a missing class into
 * IllegalStateException, so the failure shows at setup.
 */
package com.facebook.oxygen.common.executors.mainthread;

/**
 * Run once when the executors are first set up: loads AsyncTask, so that its static handler and
 * executors exist before any executor hands work to it.
 */
public final class InterfaceChangeTask {
  private InterfaceChangeTask() {
  }

  public static void initialize() {
    try {
      // One-argument Class.forName also initializes the class, running its static initializers.
      Class.forName("android.os.AsyncTask");
    } catch (ClassNotFoundException e) {
      throw new IllegalStateException(e);
    }
  }
}
