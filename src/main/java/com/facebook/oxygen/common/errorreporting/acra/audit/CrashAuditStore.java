/*
 * Keeps a rolling audit list of recent crashes in the default shared preferences, stored as one
 * JSON array string. recordCrash acts only when the ACRA_REPORT_AUDITS_ENABLED flag is true. It
 * loads the stored entries, appends the new one, trims the list to the ten newest and writes it
 * back. Any failure along the way is swallowed and leaves the stored list unchanged.
 */
package com.facebook.oxygen.common.errorreporting.acra.audit;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.facebook.acra.CrashReportData;
import com.facebook.infer.annotation.Nullsafe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores crash audit entries in the default shared preferences.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class CrashAuditStore {
  /**
   * Records data about a crash if audits are enabled.
   */
  public static void recordCrash(Context context, CrashReportData reportData) {
    // JSON errors from corrupt stored data also land in the catch below, so nothing is written in
    // that case.
    try {
      final SharedPreferences sharedPreferences = getPreferences(context);

      if (!isAuditEnabled(sharedPreferences)) {
        return;
      }

      final List<CrashAuditEntry> audits = loadAudits(sharedPreferences);

      final CrashAuditEntry newEntry = new CrashAuditEntry(reportData);
      audits.add(newEntry);

      // Trimming after the append drops the oldest entry: 10 stored plus 1 new gives subList(1,
      // 11).
      saveAudits(trimToRecent(audits), sharedPreferences);
    } catch (Throwable ex) {
      // We should silently ignore in this case.
    }
  }

  private static boolean isAuditEnabled(SharedPreferences sharedPreferences) {
    try {
      // getBoolean throws ClassCastException if the key holds a non-boolean value, which is caught
      // and treated as disabled.
      return sharedPreferences.getBoolean("ACRA_REPORT_AUDITS_ENABLED", false);
    } catch (Throwable ex) {
      return false;
    }
  }

  private static void saveAudits(
      final List<CrashAuditEntry> audits, SharedPreferences sharedPreferences) throws JSONException {
    JSONArray jsonArray = new JSONArray();
    for (CrashAuditEntry audit : audits) {
      jsonArray.put(audit.toJson());
    }

    final String rawAudits = jsonArray.toString();
    // apply() commits the edit to memory at once and writes it to disk asynchronously.
    sharedPreferences.edit().putString(KEY_AUDITS, rawAudits).apply();
  }

  /**
   * Trims the supplied list to the 10 most recent entries.
   */
  private static List<CrashAuditEntry> trimToRecent(final List<CrashAuditEntry> audits) {
    // For 3 entries, max(0, 3 - 10) is 0, so all are kept; the result is a view backed by the
    // input list.
    return audits.subList(Math.max(0, audits.size() - 10), audits.size());
  }

  private static List<CrashAuditEntry> loadAudits(final SharedPreferences sharedPreferences)
      throws JSONException {
    // The default "[]" yields an empty list before anything has been recorded.
    final String rawAudits = sharedPreferences.getString(KEY_AUDITS, "[]");
    assert rawAudits != null;
    final JSONArray jsonArray = new JSONArray(rawAudits);
    final List<CrashAuditEntry> audits = new ArrayList<>();

    // Each element must be an object with both keys, or a JSONException propagates to recordCrash.
    for (int i = 0; i < jsonArray.length(); ++i) {
      final JSONObject jsonObject = jsonArray.getJSONObject(i);
      audits.add(new CrashAuditEntry(jsonObject));
    }

    return audits;
  }

  private static SharedPreferences getPreferences(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context);
  }

  private static final String KEY_AUDITS = "ACRA_REPORT_AUDITS";
}
