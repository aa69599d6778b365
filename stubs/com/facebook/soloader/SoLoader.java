// Stand-in for the maker's native-library loader (SoLoader): init records the app's native library
// directory; loadLibrary loads a library from there, else by the system's search path.
package com.facebook.soloader;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public final class SoLoader {
  private static volatile String nativeLibraryDir;

  private SoLoader() {
  }

  public static void init(Context context, int flags) throws IOException {
    nativeLibraryDir = context.getApplicationInfo().nativeLibraryDir;
  }

  /** Loads lib{name}.so; returns whether it was loaded now. */
  public static boolean loadLibrary(String name) {
    String dir = nativeLibraryDir;
    File file = dir == null ? null : new File(dir, System.mapLibraryName(name));
    if (file != null && file.exists()) {
      System.load(file.getAbsolutePath());
    } else {
      System.loadLibrary(name);
    }
    // True even when the library is already loaded, unlike SoLoader, which then gives false.
    return true;
  }
}
