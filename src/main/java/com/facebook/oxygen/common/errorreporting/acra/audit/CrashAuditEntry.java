/*
 * Holds the crash time and report type of one crash as strings. It can be built from crash report
 * fields or from a JSON object, and toJson writes the same two keys that the JSON constructor
 * reads back.
 */
package com.facebook.oxygen.common.errorreporting.acra.audit;

import com.facebook.acra.CrashReportData;
import com.facebook.infer.annotation.Nullsafe;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class representing a crash audit entry.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class CrashAuditEntry {
  public CrashAuditEntry(CrashReportData reportData) {
    this.timeOfCrash = reportData.get("TIME_OF_CRASH");
    this.reportType = reportData.get("ACRA_REPORT_TYPE");
  }

  /**
   * getString throws JSONException when either key is absent, so the input must come from toJson
   * with both fields set.
   */
  public CrashAuditEntry(JSONObject jsonObject) throws JSONException {
    this.timeOfCrash = jsonObject.getString(KEY_TIME_OF_CRASH);
    this.reportType = jsonObject.getString(KEY_REPORT_TYPE);
  }

  public JSONObject toJson() throws JSONException {
    JSONObject jsonObject = new JSONObject();
    jsonObject.put(KEY_TIME_OF_CRASH, this.timeOfCrash);
    jsonObject.put(KEY_REPORT_TYPE, this.reportType);
    return jsonObject;
  }

  private static final String KEY_TIME_OF_CRASH = "TimeOfCrash";
  private static final String KEY_REPORT_TYPE = "ReportType";

  public String timeOfCrash;
  public String reportType;
}
