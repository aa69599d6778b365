// Stand-in for the maker's native crash reporter (Breakpad): start prepares the app's minidump
// directory and marks the reporter active; whether Java stacks are streamed into dumps is a flag.
// No native code is loaded here.
package com.facebook.breakpad;

import android.content.Context;

import java.io.File;

public final class BreakpadManager {
  private static volatile File minidumpDirectory;
  private static volatile boolean jvmStreamEnabled;

  private BreakpadManager() {
  }

  public static boolean isActive() {
    return minidumpDirectory != null;
  }

  public static synchronized void start(Context context) {
    if (minidumpDirectory == null) {
      minidumpDirectory = context.getDir("minidumps", Context.MODE_PRIVATE);
    }
  }

  public static void setJvmStreamEnabled(boolean enabled) {
    jvmStreamEnabled = enabled;
  }
}
