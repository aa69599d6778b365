/*
 * Decides whether diagnostics mode is on and keeps that decision in a "mode" file in the app's
 * private "diagnostics" directory. isEnabled calls resolveMode under the instance lock only until
 * the first result is cached. resolveMode checks, in order, an existing mode file, a system flag
 * file, and a secure setting whose SHA-256 digest must equal a fixed digest. It then writes the
 * outcome through saveMode, so any later resolution reads the file instead. An empty mode file
 * means disabled and a non-empty one means enabled.
 */
package com.facebook.oxygen.common.diagnostics;

import com.facebook.inject.Ultralight;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.app.base.context.AppContextProvider;
import com.facebook.debug.logging.DebugLog;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.security.MessageDigest;
import java.util.Arrays;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class DiagnosticsState {
  private boolean modeResolved;

  /**
   * true means that the diagnostics mode was already resolved, and the value in {@code modeEnabled}
   * is valid.
   */
  private boolean modeEnabled;

  private final Context context;
  Context appContext;
  private final InjectProvider<ContentResolver> contentResolver;

  /**
   * Injection-style factory that ignores all three arguments and returns a new instance.
   */
  public static final DiagnosticsState create(
      @SuppressWarnings("unused") final int ignored_unused_unused_unused,
      @SuppressWarnings("unused") final InjectionContext injectionContext,
      @SuppressWarnings("unused") final Object ignored_unused) {
    return new DiagnosticsState();
  }

  public DiagnosticsState() {
    context = AppContextProvider.get();
    appContext = AppContextProvider.get();
    // The provider is bound to the application context and only dereferenced when hasSettingsFlag
    // runs.
    contentResolver = Ultralight.getProvider(BindingIds.CONTENT_RESOLVER, appContext);
  }

  public boolean isEnabled() {
    synchronized (this) {
      if (!modeResolved) {
        // The result is computed once per instance and reused on every later call.
        modeEnabled = resolveMode();
        modeResolved = true;
      }
    }
    return modeEnabled;
  }

  /**
   * When enabled, writes the reason line, so the file is non-empty. When disabled, the file is
   * truncated to zero bytes, which resolveMode reads back as disabled.
   */
  private void saveMode(boolean modeEnabled, String modeOverride) {
    File modeFile = getModeFile();
    try {
      PrintStream out = new PrintStream(modeFile);
      if (modeEnabled) {
        if (TextUtils.isEmpty(modeOverride)) {
          // An empty reason would leave a zero-length file that reads back as disabled, so a
          // placeholder keeps the file non-empty. For example, an empty override writes "<empty>"
          // plus a newline.
          modeOverride = "<empty>";
        }
        out.println(modeOverride);
      }
      out.close();
    } catch (IOException e) {
      DebugLog.error("diagnostics", "Failed to save diagnostics state: " + e);
    }
  }

  private File getDiagnosticsDir() {
    return context.getDir("diagnostics", Context.MODE_PRIVATE);
  }

  File getModeFile() {
    return new File(getDiagnosticsDir(), "mode");
  }

  private synchronized boolean resolveMode() {
    File modeFile = getModeFile();
    // Once the file exists, its length alone decides the result, and the flag file and setting are
    // no longer consulted.
    if (modeFile.exists()) {
      return modeFile.length() > 0;
    }
    if (hasSystemFlagFile()) {
      saveMode(true, "system");
      return true;
    }
    if (hasSettingsFlag()) {
      saveMode(true, "settings");
      return true;
    }
    // Persists an empty file, so later resolutions return false without re-checking the flags
    // until the file is removed.
    saveMode(false, "default");
    return false;
  }

  private boolean hasSystemFlagFile() {
    File debugFlagFile = new File("/system/etc/fbdebug");
    return debugFlagFile.exists();
  }

  private boolean hasSettingsFlag() {
    // Only a non-empty setting whose digest matches enables the mode; a missing setting yields
    // null, which TextUtils.isEmpty treats as empty.
    String flag = Settings.Secure.getString(contentResolver.get(), "fbdebug");
    if (TextUtils.isEmpty(flag)) {
      return false;
    }
    return matchesDebugHash(flag);
  }

  boolean matchesDebugHash(String input) {
    if (TextUtils.isEmpty(input)) {
      return false;
    }
    byte[] diagnosticsHash = {
      (byte) 0x9b,
      (byte) 0x65,
      (byte) 0x80,
      (byte) 0x0b,
      (byte) 0xf3,
      (byte) 0x43,
      (byte) 0x8e,
      (byte) 0xdc,
      (byte) 0xf1,
      (byte) 0x92,
      (byte) 0x72,
      (byte) 0xba,
      (byte) 0x4d,
      (byte) 0xfc,
      (byte) 0xd2,
      (byte) 0xc1,
      (byte) 0x4c,
      (byte) 0xc4,
      (byte) 0xc5,
      (byte) 0xff,
      (byte) 0xa7,
      (byte) 0x28,
      (byte) 0x0f,
      (byte) 0x27,
      (byte) 0x17,
      (byte) 0xf7,
      (byte) 0x4f,
      (byte) 0x68,
      (byte) 0x06,
      (byte) 0x0f,
      (byte) 0x9e,
      (byte) 0xe1
    };
    // Uses the platform default charset, so the digest depends on that encoding.
    byte[] bytes = input.getBytes();
    try {
      MessageDigest digest = MessageDigest.getInstance("SHA-256");
      digest.update(bytes, 0, bytes.length);
      byte[] hash = digest.digest();

      // Arrays.equals requires the same length and the same bytes; SHA-256 yields 32 bytes,
      // matching the table. Any exception from digesting falls through to false.
      return Arrays.equals(diagnosticsHash, hash);
    } catch (Throwable t) {
      // ignore
    }
    return false;
  }
}
