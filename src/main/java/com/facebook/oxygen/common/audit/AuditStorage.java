package com.facebook.oxygen.common.audit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.oxygen.common.errorreporting.logging.ErrorLogger;
import com.facebook.preloads.platform.common.validation.PathValidator;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

/**
 * Counters are stored as ints in the private "audit" SharedPreferences file, one key per counter
 * path.
 */
@Nullsafe(value = Nullsafe.Mode.LOCAL)
public class AuditStorage {
  private final SharedPreferences preferences;
  private final ErrorLogger errorReporter;

  public AuditStorage(Context ctx, ErrorLogger errorReporter) {
    this.preferences = ctx.getSharedPreferences("audit", Context.MODE_PRIVATE);
    this.errorReporter = errorReporter;
  }

  /**
   * Synchronized so that reading the old value and writing the new one do not interleave with
   * another update in this process.
   */
  public synchronized void increment(String key, int value) {
    SharedPreferences.Editor editor = preferences.edit();
    incrementKey(editor, key, value);
    editor.apply();
  }

  /**
   * All entries go through one editor and are written together by a single apply().
   */
  public synchronized void incrementAll(Map<String, Integer> updates) {
    SharedPreferences.Editor editor = preferences.edit();
    for (Map.Entry<String, Integer> entry : updates.entrySet()) {
      decrementKey(editor, entry.getKey(), entry.getValue());
    }
    editor.apply();
  }

  private void incrementKey(SharedPreferences.Editor editor, String key, int value) {
    validateDelta(key, value);
    // A missing key counts as 0.
    editor.putInt(key, preferences.getInt(key, 0) + value);
  }

  private void decrementKey(SharedPreferences.Editor editor, String key, int value) {
    validateDelta(key, value);
    final int newValue = preferences.getInt(key, 0) - value;
    // A result of 0 or below removes the key, so stored counters stay positive. A result below 0
    // is also logged.
    if (newValue <= 0) {
      if (newValue < 0) {
        errorReporter.logError(
            "AuditStorage", "Attempted to decrement key " + key + " below 0", null);
      }
      editor.remove(key);
    } else {
      editor.putInt(key, newValue);
    }
  }

  private void validateDelta(String key, int value) {
    // Throws on a negative delta or an invalid key before anything is put into the editor.
    Preconditions.checkArgument(value >= 0, "delta should not be negative");
    PathValidator.requireValid(key);
  }

  public ImmutableMap<String, Integer> getCounters() {
    ImmutableMap.Builder<String, Integer> builder = ImmutableMap.builder();
    for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
      // Filter out values which do not represent counters although it is unlikely
      // that in-app storage will be ever polluted in a way that stored values
      // will not be of 'Integer' type.
      if (entry.getValue() instanceof Integer) {
        builder.put(entry.getKey(), (Integer) entry.getValue());
      }
    }
    return builder.build();
  }

  /**
   * For use in {@link AuditLogger#commit()}.
   *
   * <p>Forces the underlying storage to write all the counters that were added up to a call of
   * this method synchronously.
   */
  @SuppressLint("ApplySharedPref")
  public void flush() {
    preferences.edit().commit();
  }
}
