/*
 * Resolves the current process name from a registered ProcessNameSource when one is set, otherwise
 * from a stored fallback string, otherwise the literal unknown.
 */
package com.facebook.errorreporting.hooks;

import com.facebook.infer.annotation.Nullsafe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class ProcessNames {

  public interface ProcessNameSource {
    String getName();
  }

  private static volatile ProcessNameSource processNameSource;
  private static String processNameFallback;

  private static final ExecutorService executor = Executors.newSingleThreadExecutor();

  private static final Set<Object> pendingReports = new HashSet<Object>();
  private static final Set<Object> sentReports = new HashSet<Object>();
  private static final List<Object> reportLog = new ArrayList<Object>();

  private static boolean initialized;
  public static String getProcessName() {
    if (processNameSource == null) {
      // The fallback is consulted only while no source is set; once a source exists, its getName
      // result is returned even if null.
      return processNameFallback != null ? processNameFallback : "unknown";
    }
    return processNameSource.getName();
  }

}
