package com.facebook.oxygen.common.debug;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.facebook.debug.logging.DebugLog;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.oxygen.common.diagnostics.DiagnosticsState;
import com.facebook.preloads.platform.common.text.format.StringFormatter;
import com.google.common.collect.TreeMultimap;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class IntentLogger {

  private final InjectProvider<SharedPreferences> preferences =
      InjectorRegistry.getProvider(BindingIds.SHARED_PREFERENCES);

  private final InjectProvider<DiagnosticsState> diagnosticsState =
      InjectorRegistry.getProvider(BindingIds.DIAGNOSTICS_STATE);

  public static final IntentLogger create(int unused, InjectionContext context, Object objects) {
    return new IntentLogger();
  }

  /**
   * Provide a persistent switch to enable detailed logging of intent content.
   *
   * @return true if detailed logging is enabled
   */
  private boolean isDetailedLoggingEnabled() {
    // Either an enabled diagnostics state or the stored preference turns on full dumps; the
    // preference defaults to false.
    return diagnosticsState.get().isEnabled()
        || preferences.get().getBoolean("/preloads/debug/intent/detailed", false);
  }

  public void logIntent(String tag, Intent intent, String label, Object... args) {
    logIntentAtLevel(Log.VERBOSE, tag, intent, label, args);
  }

  /** Debug-level logging of an intent. */
  public void logIntentDebug(String tag, Intent intent, String label, Object... args) {
    logIntentAtLevel(Log.DEBUG, tag, intent, label, args);
  }

  /**
   * label is a format string for args. The isLoggable check comes first so nothing is formatted
   * when the level is off.
   */
  private void logIntentAtLevel(
      int mode, String tag, Intent intent, String label, Object... args) {
    // do nothing if logging is disabled at the desired level
    if (!DebugLog.isLoggable(mode)) {
      return;
    }

    // A null intent still logs the label, so the call site stays visible in the log.
    if (intent == null) {
      DebugLog.println(mode, tag, StringFormatter.format(label, args) + ": <null intent>");
      return;
    }

    if (isDetailedLoggingEnabled()) {
      DebugLog.println(mode, tag, StringFormatter.format(label, args) + ". Intent: ");
      dumpIntent(mode, tag, "  ", intent);
    } else {
      // Without detailed logging the intent is printed on one line through its toString.
      DebugLog.println(mode, tag, StringFormatter.format(label, args) + ": " + intent);
    }
  }

  /**
   * Dump the contents of an intent.
   *
   * <p>Dumps the main intent components: action, data, categories, package, extras, and so on. Does
   * not have to be the 100% complete set of components.
   *
   * @param mode Log: VERBOSE/DEBUG
   * @param tag String identifying the log
   * @param indent Prefix string to apply to all log lines.
   * @param intent Intent to be dumped.
   */
  public static void dumpIntent(int mode, String tag, String indent, Intent intent) {
    // do nothing if logging is disabled at the desired level
    if (!DebugLog.isLoggable(mode)) {
      return;
    }

    // intent must not be null; it is dereferenced here. Each line starts with indent, and nested
    // entries add two spaces, so "  " becomes "    ".
    if (intent.getPackage() != null) {
      DebugLog.println(mode, tag, indent + "package: " + intent.getPackage());
    }

    if (intent.getComponent() != null) {
      ComponentName name = intent.getComponent();
      DebugLog.println(mode, tag, indent + "component:");
      DebugLog.println(mode, tag, indent + "  package: " + name.getPackageName());
      DebugLog.println(mode, tag, indent + "  class:   " + name.getClassName());
    }

    // Unlike the other fields, action prints even when absent, as "action: null".
    DebugLog.println(mode, tag, indent + "action: " + intent.getAction());

    if (intent.getCategories() != null) {
      DebugLog.println(mode, tag, indent + "categories:");
      // the Set implementation used by Intent is unknown; it may be unordered.
      List<String> sorted = new ArrayList<>(intent.getCategories());
      // Sorting gives the same order on every dump.
      Collections.sort(sorted);
      for (String category : sorted) {
        DebugLog.println(mode, tag, indent + "  " + category);
      }
    }

    if (intent.getData() != null) {
      DebugLog.println(mode, tag, indent + "data: " + intent.getData());
    }

    if (intent.getType() != null) {
      DebugLog.println(mode, tag, indent + "type: " + intent.getType());
    }

    if (intent.getFlags() != 0) {
      // The raw mask is printed in hex first, followed by one line per matching flag value.
      DebugLog.println(mode, tag, indent + "flags: " + Integer.toHexString(intent.getFlags()));
      List<String> flags = describeFlags(intent.getFlags());
      for (String flag : flags) {
        DebugLog.println(mode, tag, indent + "  " + flag);
      }
    }
    if (intent.getExtras() != null) {
      DebugLog.println(mode, tag, indent + "extras:");
      dumpBundle(mode, tag, indent + "  ", intent.getExtras());
    }
  }

  /**
   * Dump the contents of a bundle.
   *
   * <p>Full set of data types, where known/expected to be present, is listed here even if not
   * common in all Intent contents. This should help keep a complete representation of what is in
   * the intent.
   */
  public static void dumpBundle(int mode, String tag, String indent, Bundle bundle) {
    // do nothing if logging is disabled at the desired level
    if (!DebugLog.isLoggable(mode)) {
      return;
    }

    // A null bundle prints "<empty>", but a non-null empty one prints nothing. Nested Bundle and
    // Intent values recurse with two more spaces of indent.
    if (bundle == null) {
      DebugLog.println(mode, tag, indent + "<empty>");
      return;
    }
    // the Set implementation used by Bundle is unknown; it may be unordered.
    List<String> sorted = new ArrayList<>(bundle.keySet());
    Collections.sort(sorted);
    for (String key : sorted) {
      Object item = bundle.get(key);
      // Arrays are printed with Arrays.toString because an array's own toString shows only its
      // type and hash.
      if (item instanceof char[]) {
        DebugLog.println(mode, tag, StringFormatter.format("%s%s=<char[]> %s", indent, key, Arrays.toString((char[]) item)));
      } else if (item instanceof byte[]) {
        DebugLog.println(mode, tag, StringFormatter.format("%s%s=<byte[]> %s", indent, key, Arrays.toString((byte[]) item)));
      } else if (item instanceof short[]) {
        DebugLog.println(mode, tag, StringFormatter.format("%s%s=<short[]> %s", indent, key, Arrays.toString((short[]) item)));
      } else if (item instanceof int[]) {
        DebugLog.println(mode, tag, StringFormatter.format("%s%s=<int[]> %s", indent, key, Arrays.toString((int[]) item)));
      } else if (item instanceof long[]) {
        DebugLog.println(mode, tag, StringFormatter.format("%s%s=<long[]> %s", indent, key, Arrays.toString((long[]) item)));
      } else if (item instanceof String[]) {
        // String[] is cast to Object[] to reach the Object[] overload.
        DebugLog.println(mode, tag, StringFormatter.format("%s%s=<String[]> %s", indent, key, Arrays.toString((Object[]) item)));
      } else if (item instanceof List) {
        DebugLog.println(mode, tag, StringFormatter.format("%s%s=<List> %s", indent, key, item.toString()));
      } else if (item instanceof Bundle) {
        DebugLog.println(mode, tag, StringFormatter.format("%s%s: (bundle)", indent, key));
        dumpBundle(mode, tag, indent + "  ", (Bundle) item);
      } else if (item instanceof Intent) {
        DebugLog.println(mode, tag, StringFormatter.format("%s%s: (intent)", indent, key));
        dumpIntent(mode, tag, indent + "  ", (Intent) item);
      } else {
        // Any other type, and null values, go through %s, so null prints as "null".
        DebugLog.println(mode, tag, StringFormatter.format("%s%s=%s", indent, key, item));
      }
    }
  }

  /**
   * Generate human-readable list of flags included in the flags mask. Lines are grouped and sorted
   * by the value of the flag; each line reads {@code 0x<hex value>: NAME[, NAME...]}.
   *
   * @param flags Bitmask of flags from an Intent.
   * @return List of lines, each describing one flag value.
   */
  private static List<String> describeFlags(int flags) {
    // Flag names come from reflection over Intent's own declared fields, so only constants
    // declared there can be named.
    Field[] fields = Intent.class.getDeclaredFields();
    if (fields == null) {
      return Collections.emptyList();
    }

    // TreeMultimap.create() orders keys and, within a key, names naturally. Names sharing one
    // value end up on one line.
    final TreeMultimap<Integer, String> flagsByValue = TreeMultimap.create();
    for (Field field : fields) {
      // our logic is restricted to 'static final int FLAG_*' fields
      int mod = field.getModifiers();
      // Only static final int fields named FLAG_* are read; getInt(null) below needs a static
      // field.
      if (!Modifier.isFinal(mod)
          || !Modifier.isStatic(mod)
          || !field.getName().startsWith("FLAG_")
          || field.getType() != int.class) {
        continue;
      }
      try {
        try {
          // force access, in case this field is private
          field.setAccessible(true);
        } catch (Throwable ignored) {
          // field.setAccessible() may throw if this field is security controlled;
          // attempting to call field.getInt() might still succeed.
        }
        // A field that stays unreadable after setAccessible throws IllegalAccessException and is
        // skipped.
        int value = field.getInt(null);

        // retain fields with bits set in the flags value
        if ((flags & value) != 0) {
          // cache fieldname string based on flag value
          flagsByValue.put(value, field.getName());
        }
      } catch (IllegalAccessException e) {
        // unable to read this field, skip it
      }
    }

    // generate consolidated lists of matches, grouped by value
    List<String> lines = new ArrayList<>();
    StringBuilder line = new StringBuilder();
    for (int value : flagsByValue.keySet()) {
      // The builder is reused; resetting it keeps one line per value.
      line.setLength(0);
      // Integer.toHexString is unsigned, so a value with the top bit set prints as 0x80000000, not
      // as a negative number.
      line.append("0x").append(Integer.toHexString(value)).append(": ");
      boolean first = true;
      for (String name : flagsByValue.get(value)) {
        if (first) {
          first = false;
        } else {
          line.append(", ");
        }
        line.append(name);
      }
      lines.add(line.toString());
    }

    return lines;
  }
}
