/*
 * Bundles a context, process name, storage, name source and handler with flags, strings and
 * numeric limits, and derives a few values from them. The short constructor chains to the full
 * one, which only copies its arguments into fields; every field except nameSource is final.
 * getThreadLimit chooses one of two thread limits by Android SDK level. getStorageDir resolves a
 * directory through StorageDirs with the SigquitConfigKeys key, and getFilePath joins that
 * directory with a file name derived from the process name. isMainProcess and getFilePath both
 * read the process name, so a null name makes them throw.
 */
package com.facebook.errorreporting.c.sigquit;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.facebook.errorreporting.collector.errors.ErrorReporter;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.storage.core.dirs.StorageDirs;

import java.io.File;
import java.io.IOException;

@Nullsafe(Nullsafe.Mode.RUNTIME)
public class SigquitConfig {

  private final Context context;
  private final String processName;
  private final InterfaceChangeTask storage;
  private DefaultStreamGroupRequest nameSource;
  private final Handler handler;
  private final boolean dumpEnabled;
  private final boolean uploadEnabled;
  private final boolean traceEnabled;
  private final int priority;
  private final boolean reportEnabled;
  /**
   * threadLimitNew and threadLimitOld are read only through getThreadLimit.
   */
  private final int threadLimitNew;
  private final boolean includeSubprocesses;
  private final boolean fallbackEnabled;
  private final String header;
  private final String footer;
  private final String suffix;
  private final String prefix;
  private final int limit;
  private final int threadLimitOld;
  private final boolean createFileInJava;
  private final boolean useExistingFile;
  private final boolean saveToSdcard;
  private final int queueCapacity;
  private final int maxFileCount;
  private final int timeoutSeconds;
  private final boolean bailIfNoThreads;
  private final int startTimeoutSeconds;
  /**
   * Chains to the full constructor with these defaults: createFileInJava, useExistingFile,
   * saveToSdcard and bailIfNoThreads false, queueCapacity 500, and maxFileCount, timeoutSeconds
   * and startTimeoutSeconds 0.
   */
  public SigquitConfig(
      Context context,
      String processName,
      InterfaceChangeTask storage,
      DefaultStreamGroupRequest nameSource,
      Handler handler,
      int priority,
      boolean dumpEnabled,
      boolean uploadEnabled,
      boolean traceEnabled,
      boolean reportEnabled,
      int threadLimit,
      boolean includeSubprocesses,
      boolean fallbackEnabled,
      String header,
      String footer,
      String suffix,
      String prefix,
      int limit) {
    // The same thread limit is used for both platform ranges.
    this(
        context,
        processName,
        storage,
        nameSource,
        handler,
        priority,
        dumpEnabled,
        uploadEnabled,
        traceEnabled,
        reportEnabled,
        threadLimit,
        includeSubprocesses,
        fallbackEnabled,
        header,
        footer,
        suffix,
        prefix,
        limit,
        false,
        false,
        false,
        500,
        threadLimit,
        0,
        0,
        false,
        0
    );
  }
/**
 * Parameters are positional and several neighbours share a type, so swapping queueCapacity,
 * threadLimitOld or maxFileCount still compiles. threadLimitOld comes after queueCapacity rather
 * than beside threadLimitNew.
 */
public SigquitConfig(
      Context context,
      String processName,
      InterfaceChangeTask storage,
      DefaultStreamGroupRequest nameSource,
      Handler handler,
      int priority,
      boolean dumpEnabled,
      boolean uploadEnabled,
      boolean traceEnabled,
      boolean reportEnabled,
      int threadLimitNew,
      boolean includeSubprocesses,
      boolean fallbackEnabled,
      String header,
      String footer,
      String suffix,
      String prefix,
      int limit,
      boolean createFileInJava,
      boolean useExistingFile,
      boolean saveToSdcard,
      int queueCapacity,
      int threadLimitOld,
      int maxFileCount,
      int timeoutSeconds,
      boolean bailIfNoThreads,
      int startTimeoutSeconds) {
    this.context = context;
    this.processName = processName;
    this.storage = storage;
    this.nameSource = nameSource;
    this.handler = handler;
    this.priority = priority;
    this.dumpEnabled = dumpEnabled;
    this.uploadEnabled = uploadEnabled;
    this.traceEnabled = traceEnabled;
    this.reportEnabled = reportEnabled;
    this.threadLimitNew = threadLimitNew;
    this.includeSubprocesses = includeSubprocesses;
    this.fallbackEnabled = fallbackEnabled;
    this.header = header;
    this.footer = footer;
    this.suffix = suffix;
    this.prefix = prefix;
    this.limit = limit;
    this.createFileInJava = createFileInJava;
    this.useExistingFile = useExistingFile;
    this.saveToSdcard = saveToSdcard;
    this.queueCapacity = queueCapacity;
    this.threadLimitOld = threadLimitOld;
    this.maxFileCount = maxFileCount;
    this.timeoutSeconds = timeoutSeconds;
    this.bailIfNoThreads = bailIfNoThreads;
    this.startTimeoutSeconds = startTimeoutSeconds;
  }

  public Context getContext() {
    return this.context;
  }

  public String getProcessName() {
    return this.processName;
  }

  public InterfaceChangeTask getStorage() {
    return this.storage;
  }

  public DefaultStreamGroupRequest getNameSource() {
    return this.nameSource;
  }

  public Handler getHandler() {
    return this.handler;
  }

  public int getPriority() {
    return this.priority;
  }

  public void setNameSource(DefaultStreamGroupRequest nameSource) {
    this.nameSource = nameSource;
  }

  public boolean isDumpEnabled() {
    return dumpEnabled;
  }

  public boolean isUploadEnabled() {
    return uploadEnabled;
  }

  public boolean isTraceEnabled() {
    return traceEnabled;
  }

  public boolean isReportEnabled() {
    return reportEnabled;
  }

  /**
   * SDK 23 and below return threadLimitOld and later levels return threadLimitNew. With the short
   * constructor both hold the same value, so the level makes no difference.
   */
  public int getThreadLimit() {
    if (Build.VERSION.SDK_INT <= 23) {
      return threadLimitOld;
    } else {
      return threadLimitNew;
    }
  }

  public boolean shouldIncludeSubprocesses() {
    return includeSubprocesses;
  }

  /**
   * The directory is looked up on each call rather than cached, so getFilePath uses whatever
   * StorageDirs returns at that moment.
   */
  public File getStorageDir() {
    return StorageDirs.getDirectory(context, SigquitConfigKeys.CONFIG);
  }

  /**
   * A name with no colon counts as main, and after a colon only the browser suffix does: com.app
   * and com.app:browser give true, com.app:remote gives false.
   */
  public boolean isMainProcess() {
    return !processName.contains(":") || processName.endsWith(":browser");
  }

  public String getFilePath() {
    File storageDir = getStorageDir();
    // Turn the process name into a plain file name.
    String fileName = processName.replace('.', '_').replace(':', '_');
    String filePath;
    try {
      // For com.app:remote the name becomes com_app_remote inside the storage directory.
      // getCanonicalPath can throw IOException, which is reported under SigquitTimeFilePath and
      // turned into a null return that callers must handle.
      filePath = new File(storageDir, fileName).getCanonicalPath();
    } catch (IOException e) {
      ErrorReporter.getInstance().report("SigquitTimeFilePath", e, null);
      return null;
    }
    return filePath;
  }

  public boolean isFallbackEnabled() {
    return fallbackEnabled;
  }

  public String getHeader() {
    return header;
  }

  public String getFooter() {
    return footer;
  }

  public String getSuffix() {
    return suffix;
  }

  public String getPrefix() {
    return prefix;
  }

  public boolean shouldUseExistingFile() {
    return useExistingFile;
  }

  public boolean shouldSaveToSdcard() {
    return saveToSdcard;
  }

  public boolean shouldBailIfNoThreads() {
    return bailIfNoThreads;
  }

  public  int getMaxFileCount() {
    return maxFileCount;
  }

  public int getTimeoutSeconds() {
    return timeoutSeconds;
  }
}
