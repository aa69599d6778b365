/*
 * Reads the partner_id column from the first row of PartnerContentProvider through the app's
 * ContentResolver. It returns null when the version check fails, the cursor, row or column is
 * missing, or any exception occurs, and it reports the exception first.
 */
package com.facebook.oxygen.common.partner;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;

import com.shared.app.context.AppContextProvider;
import com.facebook.debug.logging.DebugLog;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter;
import com.facebook.oxygen.preloads.sdk.firstparty.provider.PartnerContentProvider;
import com.facebook.oxygen.sdk.common.util.version.SdkVersionChecks;

/** Provides the partner identifier. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class PartnerIdProvider {

  private final Context context = AppContextProvider.getContext();

  private final InjectProvider<ErrorReporter> errorReporter =
      InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);

  private final InjectProvider<PackageManager> packageManager =
      InjectorRegistry.getProvider(BindingIds.PACKAGE_MANAGER);

  public static final PartnerIdProvider create(
      int injectorId, InjectionContext injectionContext, Object toInject) {

    return new PartnerIdProvider();
  }

  /**
   * Fetches partner id from the partner content provider.
   *
   * <p>If fetching fails, partnerId is null.
   */
  @SuppressLint("CatchGeneralException")
  public String getPartnerId() {
    DebugLog.log("PartnerIdProvider", "getPartnerIdFromContentResolver()");
    // The version check runs before any query, and when it fails no provider access is attempted.
    if (!SdkVersionChecks.isVersionSupported(packageManager.get(), 21)) {
      return null;
    }
    ContentResolver contentResolver = context.getContentResolver();

    // Try-with-resources closes the cursor on every path; a null resource is allowed and is simply
    // skipped at close.
    try (Cursor cursor =
        contentResolver.query(PartnerContentProvider.CONTENT_URI, null, null, null, null)) {

      if (cursor == null) {
        return null;
      }
      String partnerId = null;
      // Only the first row is read. An empty cursor, or a missing column where getColumnIndex
      // returns -1, leaves partnerId null.
      if (cursor.moveToFirst()) {
        int index = cursor.getColumnIndex("partner_id");
        if (index >= 0) {
          partnerId = cursor.getString(index);
        }
      }
      return partnerId;
    } catch (Exception e) {
      // Any exception, including one from the query itself, is reported under one category and
      // falls through to the final null.
      errorReporter.get().report("PartnerIdProvider", e);
    }
    return null;
  }
}
