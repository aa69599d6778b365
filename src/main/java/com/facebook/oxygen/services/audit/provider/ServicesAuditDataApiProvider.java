/*
 * Content provider that reads and updates audit counters through AuditUriHelper, after waiting on
 * the init gate and checking caller signatures. Each query or update is logged as an attempt
 * before the helper runs, and again as unsupported if the helper throws
 * UnsupportedOperationException; inserts and deletes always throw without logging. All
 * collaborators are fetched lazily from injection providers.
 */
package com.facebook.oxygen.services.audit.provider;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.audit.AuditLogger;
import com.facebook.oxygen.common.audit.AuditStorage;
import com.facebook.oxygen.common.audit.AuditUriHelper;
import com.facebook.oxygen.common.component.provider.BaseContentProvider;
import com.facebook.oxygen.common.errorreporting.reporter.ErrorReporter3;
import com.facebook.oxygen.common.init.InitGate;
import com.facebook.oxygen.sdk.signatures.SdkConstants;
import com.facebook.oxygen.services.signatures.SignatureChecker;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class ServicesAuditDataApiProvider extends BaseContentProvider {

  /**
   * Stays null until onInitialize runs; query and update pass it to AuditUriHelper to match the
   * request URI.
   */
  private UriMatcher uriMatcher;

  private final InjectProvider<SignatureChecker> configProvider =
      Ultralight.getProvider(BindingIds.SIGNATURE_CHECKER);

  private final InjectProvider<InitGate> telemetryProvider =
      InjectorRegistry.getProvider(BindingIds.INIT_GATE);

  private final InjectProvider<AuditStorage> processInfoProvider =
      Ultralight.getProvider(BindingIds.AUDIT_STORAGE);

  private final InjectProvider<AuditLogger> auditLoggerProvider =
      Ultralight.getProvider(BindingIds.AUDIT_LOGGER);

  private final InjectProvider<ErrorReporter3> errorReporterProvider =
      InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);

  @Override
  protected void onInitialize() {
    // Blocks until the init gate opens, so the matcher is built only after that point.
    telemetryProvider.get().await();

    uriMatcher = AuditUriHelper.buildUriMatcher(SdkConstants.servicesPackage);
  }

  @Override
  protected boolean isAccessAllowed() {
    // Access is granted whenever verifySignatures returns normally; a refusal can only come from
    // it throwing.
    configProvider.get().verifySignatures();

    return true;
  }

  @Override
  protected int deleteRecords(Uri uri, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException();
  }

  @Override
  protected String getMimeType(Uri uri) {
    return null;
  }

  @Override
  protected Uri insertRecord(Uri uri, ContentValues contentValues) {
    throw new UnsupportedOperationException();
  }

  @Override
  protected Cursor queryRecords(
      Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    // A URI without an authority is logged under "audit_provider".
    final String authority = uri.getAuthority() == null ? "audit_provider" : uri.getAuthority();

    try {
      logAuditEvent(authority, "query", "attempt");
      return AuditUriHelper.queryCounters(uri, uriMatcher, processInfoProvider.get());
    } catch (UnsupportedOperationException e) {
      logAuditEvent(authority, "query", "unsupported");
      throw e;
    }
  }

  @SuppressLint("CatchGeneralException")
  private void logAuditEvent(String authority, String operation, String outcome) {
    try {
      auditLoggerProvider
          .get()
          .log(authority, String.valueOf(configProvider.get().getSignatureState()), operation, outcome);
    } catch (Exception e) {
      try {
        errorReporterProvider.get().logError("ServicesAuditDataApiProvider", "Exception when getting caller info", e);
      } catch (Exception ignored) {
        // Failures while reporting are swallowed.
      }
    }
  }

  @Override
  protected int updateRecords(
      Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    final String authority = uri.getAuthority() == null ? "audit_provider" : uri.getAuthority();

    try {
      logAuditEvent(authority, "update", "attempt");
      return AuditUriHelper.updateCounters(uri, uriMatcher, processInfoProvider.get(), values);
    } catch (UnsupportedOperationException e) {
      logAuditEvent(authority, "update", "unsupported");
      throw e;
    }
  }
}
