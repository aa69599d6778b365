// Stand-in for the maker's breakpad library (com.facebook.breakpad): installs the native crash
// handler. This build has no native crash handler to install; the stand-in keeps the handler's
// started state; the JVM stack stream can be switched only once it is started.
package com.facebook.breakpad;

import android.content.Context;

public final class BreakpadManager {
  private static volatile boolean active;

  private BreakpadManager() {}

  public static boolean isActive() {
    return active;
  }

  public static synchronized void start(Context context) {
    active = true;
  }

  public static void setJvmStreamEnabled(boolean enabled) {
    if (!active) {
      throw new IllegalStateException("Breakpad is not started");
    }
  }
}
