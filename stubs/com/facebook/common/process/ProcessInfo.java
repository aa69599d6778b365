// Stand-in for the maker's general process library (com.facebook.common.process): the name of the
// current process, read from /proc/self/cmdline.
package com.facebook.common.process;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class ProcessInfo {
  private final String processName;

  private ProcessInfo(String processName) {
    this.processName = processName;
  }

  public static ProcessInfo getCurrent() {
    return new ProcessInfo(readProcessName());
  }

  /** Null when the name can't be read. */
  public String getProcessName() {
    return processName;
  }

  private static String readProcessName() {
    byte[] buffer = new byte[256];
    try (FileInputStream in = new FileInputStream("/proc/self/cmdline")) {
      int length = in.read(buffer);
      int end = 0;
      while (end < length && buffer[end] != 0) {
        end++;
      }
      return length <= 0 ? null : new String(buffer, 0, end, StandardCharsets.UTF_8);
    } catch (IOException e) {
      return null;
    }
  }
}
