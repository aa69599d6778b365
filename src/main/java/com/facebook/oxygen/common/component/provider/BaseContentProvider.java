/*
 * Wraps Android's ContentProvider so that data and file entry points first run a one-time lazy
 * initialization and a caller check. Only then do they hand off to a protected Impl hook or an
 * abstract record method. onCreate does no setup, so subclass setup happens in onInitialize on
 * first use. Cross-process callers are rejected unless isAccessAllowed is overridden to return
 * true; same-process callers always pass. Configuration changes, trim-memory and shutdown never
 * trigger initialization and reach subclass hooks only once it has happened. Initialization and
 * those later callbacks each record a wakeup with ProcessAuditor, and any auditor failure becomes
 * a soft error.
 */
package com.facebook.oxygen.common.component.provider;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.FragmentContextSource;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.oxygen.common.errorreporting.soft.SoftErrorReporter;
import com.facebook.oxygen.common.util.processauditing.ProcessAuditor;
import com.shared.app.context.AppContextProvider;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class implements support base for ContentProvider implementations within the OxygenPlatform.
 * Non-abstract "impl" methods default to invoking the super method.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class BaseContentProvider extends ContentProvider
    implements FragmentContextSource {
  /** whether or not we have performed one time initialization logic */
  private final AtomicBoolean initialized = new AtomicBoolean();

  /**
   * Protected so subclasses can report their own soft errors; here it is used only when the
   * auditor throws.
   */
  protected final InjectProvider<SoftErrorReporter> errorReporterProvider =
      InjectorRegistry.getProvider(BindingIds.SOFT_ERROR_REPORTER);

  private final InjectProvider<ProcessAuditor> processAuditorProvider =
      InjectorRegistry.getProvider(BindingIds.PROCESS_AUDITOR);

  // region "query" type impl methods
  protected abstract Cursor queryRecords(
      Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder);

  /**
   * By default the signal is dropped and queryRecords runs, so cancellation has no effect unless
   * this is overridden.
   */
  protected Cursor queryWithSignal(
      Uri uri,
      String[] projection,
      String selection,
      String[] selectionArgs,
      String sortOrder,
      CancellationSignal cancellationSignal) {
    return queryRecords(uri, projection, selection, selectionArgs, sortOrder);
  }

  protected Cursor queryWithBundle(
      Uri uri, String[] projection, Bundle queryArgs, CancellationSignal cancellationSignal) {
    // The framework default unpacks the bundle into selection, arguments and sort order and calls
    // the six-argument query. Here that query is final, so the checks run again before
    // queryWithSignal.
    return super.query(uri, projection, queryArgs, cancellationSignal);
  }

  // endregion

  // region "update" type impl methods
  protected abstract int updateRecords(
      Uri uri, ContentValues values, String selection, String[] selectionArgs);

  // endregion

  // region "insert" type impl methods
  protected abstract Uri insertRecord(Uri uri, ContentValues values);

  protected int bulkInsertImpl(Uri uri, ContentValues[] values) {
    // The framework default calls insert once per value, and insert is final here. Each row
    // therefore repeats the checks before reaching insertRecord, and the count of inserted rows is
    // returned.
    return super.bulkInsert(uri, values);
  }
  // endregion

  // region "delete" type impl methods
  protected abstract int deleteRecords(Uri uri, String selection, String[] selectionArgs);

  // endregion

  // region "open" type impl methods
  protected abstract String getMimeType(Uri uri);

  protected AssetFileDescriptor openAssetFileImpl(Uri uri, String mode)
      throws FileNotFoundException {
    // The framework default calls openFile(uri, mode), which is final here and re-runs the checks
    // before openFileImpl.
    return super.openAssetFile(uri, mode);
  }

  protected AssetFileDescriptor openAssetFileWithSignal(
      Uri uri, String mode, CancellationSignal cancellationSignal) throws FileNotFoundException {
    // The signal is ignored by default, matching the query pattern.
    return openAssetFileImpl(uri, mode);
  }

  protected ParcelFileDescriptor openFileImpl(Uri uri, String mode) throws FileNotFoundException {
    // The framework default throws FileNotFoundException, so providers serving files must override
    // this.
    return super.openFile(uri, mode);
  }

  protected ParcelFileDescriptor openFileWithSignal(
      Uri uri, String mode, CancellationSignal cancellationSignal) throws FileNotFoundException {
    return openFileImpl(uri, mode);
  }

  protected AssetFileDescriptor openTypedAssetFileImpl(Uri uri, String mimeTypeFilter, Bundle opts)
      throws FileNotFoundException {
    // The framework default may call back into getType and openAssetFile, which are final here and
    // repeat initialization and access checks.
    return super.openTypedAssetFile(uri, mimeTypeFilter, opts);
  }

  protected AssetFileDescriptor openTypedAssetFileWithSignal(
      Uri uri, String mimeTypeFilter, Bundle opts, CancellationSignal cancellationSignal)
      throws FileNotFoundException {
    return openTypedAssetFileImpl(uri, mimeTypeFilter, opts);
  }

  // endregion

  // region "stream" type impl methods
  protected String[] getStreamTypesImpl(Uri uri, String mimeTypeFilter) {
    // The framework default returns null, meaning no stream types are offered.
    return super.getStreamTypes(uri, mimeTypeFilter);
  }
  // endregion

  // region lifecycle type impl methods
  protected void onInitialize() {

  }

  protected void dumpImpl(FileDescriptor fd, PrintWriter writer, String[] args) {
    // Reached from dump after initialization, without a caller check.
    super.dump(fd, writer, args);
  }

  protected boolean isAccessAllowed() {
    // Defaults to false, so only same-process callers pass enforceCallerAccess; overriding to true
    // opens every entry point to other processes.
    return false;
  }
  // endregion

  // region ContentProvider specific "impl" methods
  protected ContentProviderResult[] applyBatchImpl(ArrayList<ContentProviderOperation> operations)
      throws OperationApplicationException {
    // The framework default applies each operation through this provider's insert, update, delete
    // or query. Those are final, so every operation re-runs the checks.
    return super.applyBatch(operations);
  }

  protected Bundle callImpl(String method, String arg, Bundle extras) {
    // The framework default returns null for any method name.
    return super.call(method, arg, extras);
  }

  protected Uri canonicalizeImpl(Uri url) {
    return super.canonicalize(url);
  }

  protected void onConfigurationChangedImpl(Configuration newConfig) {
    // Only reached once initialized; earlier changes go straight to the framework default.
    super.onConfigurationChanged(newConfig);
  }

  protected void onTrimMemoryImpl(int level) {
    super.onTrimMemory(level);
  }

  protected boolean refreshImpl(
      Uri uri, Bundle args, CancellationSignal cancellationSignal) {
    return super.refresh(uri, args, cancellationSignal);
  }

  protected void shutdownImpl() {
    // Only reached once initialized; shutdown before that does nothing.
    super.shutdown();
  }

  protected Uri uncanonicalizeImpl(Uri url) {
    // The framework default returns the given URI unchanged.
    return super.uncanonicalize(url);
  }

  protected boolean isTemporaryImpl() {
    return super.isTemporary();
  }
  // endregion

  @SuppressLint({"CatchGeneralException", "ReflectionMethodUse"})
  private void reportAuditedCall(String methodName) {
    // we must treat this with extreme caution because a crash in this method (due to uncaught
    // exception) will result in a crash in the app.
    final Class<?> annotationClass = this.getClass();
    try {
      // The concrete subclass's class is passed, not BaseContentProvider, together with the entry
      // method name.
      processAuditorProvider
          .get()
          .recordComponentEvent(annotationClass, methodName, ProcessAuditor.CounterTypes.WAKEUP);
    } catch (Exception ex) {
      // catch and report an exception with ProcessAuditor to be safe. Any uncaught exception
      // here will crash the app
      try {
        // Failure of the soft report itself is swallowed, so auditing can never throw out of an
        // entry point.
        errorReporterProvider
            .get()
            .reportSoftError(
                "AbstractContentProvider_PROCESS_AUDITOR_CRASHED",
                annotationClass.getName(),
                ex);
      } catch (Exception ignored) {
        // ignore
      }
    }
  }

  /**
   * Runs the one time initialization. This method will call onInitialize() only if it hasn't been
   * called before.
   */
  protected final void ensureInitialized() {
    // Locking on the flag serializes concurrent first calls. Only one thread runs onInitialize,
    // while lifecycle callbacks read the AtomicBoolean without taking the lock.
    synchronized (initialized) {
      if (!initialized.get()) {
        // getContext() is null before the provider is attached. In that case the context setup is
        // skipped, and the cast requires the application context to be an Application.
        if (!AppContextProvider.isInitialized() && getContext() != null) {
          // Initialize AppContextProvider if it has not been set up yet
          AppContextProvider.initialize((Application) getContext().getApplicationContext());
        }

        // Auditing comes before onInitialize, so the wakeup is recorded even when initialization
        // then throws.
        reportAuditedCall("ensureInitialized");
        this.onInitialize();
        // The flag is set only after onInitialize returns. If it throws, the flag stays false and
        // the next entry call retries the whole sequence, including another audit event.
        initialized.set(true);
      }
    }
  }

  /**
   * Calls from the same process are always allowed; calls from other processes only when
   * isAccessAllowed() returns true.
   *
   * @throws SecurityException if the caller is not allowed.
   */
  protected final void enforceCallerAccess() {
    // Both UID and PID must match. Another process of the same app (same UID, different PID) still
    // goes through isAccessAllowed.
    if (Binder.getCallingUid() == android.os.Process.myUid()
        && Binder.getCallingPid() == android.os.Process.myPid()) {
      // We have a valid call from the same process
      return;
    }

    if (!isAccessAllowed()) {
      throw new SecurityException("Component access not allowed.");
    }
  }

  /**
   * Helper method to avoid repeating code. This method wraps ensureInitialized and
   * enforceCallerAccess.
   */
  protected final void ensureInitializedAndAuthorized() {
    // Initialization comes first, so a caller that is then rejected still triggers onInitialize.
    this.ensureInitialized();
    this.enforceCallerAccess();
  }

  // region ContentProvider Lifecycle events
  // NOTE: the onCreate() method enforces the paradigm of using onInitialize() instead.
  @Override
  public final boolean onCreate() {
    // Reports a successful load without doing any setup; real setup waits for the first entry call
    // through ensureInitialized.
    return true;
  }

  @Override
  public final void onConfigurationChanged(Configuration newConfig) {
    // Before initialization this goes to the framework default, so onConfigurationChangedImpl only
    // sees changes after the first entry call.
    if (!this.initialized.get()) {
      // if not initialized, do not initialize upon system configuration changes
      super.onConfigurationChanged(newConfig);
      return;
    }

    this.reportAuditedCall("onConfigurationChanged");
    this.onConfigurationChangedImpl(newConfig);
  }

  @Override
  public final void onTrimMemory(int level) {
    // Same pattern as configuration changes: no initialization and no audit until the provider is
    // initialized.
    if (!this.initialized.get()) {
      // if not initialized, do not initialize upon trim memory request
      super.onTrimMemory(level);
      return;
    }

    this.reportAuditedCall("onTrimMemory");
    this.onTrimMemoryImpl(level);
  }
  // endregion

  // region ContentProvider "private" impl methods
  @Override
  protected final boolean isTemporary() {
    // Initializes, but applies no caller check.
    ensureInitialized();
    return isTemporaryImpl();
  }

  @Override
  public final void shutdown() {
    // Returns without calling the framework default or shutdownImpl when the provider was never
    // initialized.
    if (!this.initialized.get()) {
      return;
    }

    this.reportAuditedCall("shutdown");
    this.shutdownImpl();
  }

  @Override
  public void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
    // Not final and has no caller check; it only initializes before dumpImpl.
    ensureInitialized();
    dumpImpl(fd, writer, args);
  }

  @Override
  public ContentProviderResult[] applyBatch(
      String callingPackage, ArrayList<ContentProviderOperation> operations)
      throws OperationApplicationException {
    // The calling package is dropped and the final overload runs, so subclass hooks never see it.
    return applyBatch(operations);
  }

  @Override
  public final ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
      throws OperationApplicationException {
    ensureInitializedAndAuthorized();
    return applyBatchImpl(operations);
  }

  @Override
  public final int bulkInsert(Uri url, ContentValues[] values) {
    ensureInitializedAndAuthorized();
    return bulkInsertImpl(url, values);
  }

  @Override
  public Bundle call(
      String callingPackage, String method, String arg, Bundle extras) {
    // Same as applyBatch: the package is discarded and the final three-argument call does the
    // checks.
    return call(method, arg, extras);
  }

  @Override
  public final Bundle call(String method, String arg, Bundle extras) {
    ensureInitializedAndAuthorized();
    return callImpl(method, arg, extras);
  }

  @Override
  public final Uri canonicalize(Uri url) {
    ensureInitializedAndAuthorized();
    return canonicalizeImpl(url);
  }

  @Override
  public final int delete(Uri uri, String selection, String[] selectionArgs) {
    ensureInitializedAndAuthorized();
    return this.deleteRecords(uri, selection, selectionArgs);
  }

  @Override
  public final String[] getStreamTypes(Uri uri, String mimeTypeFilter) {
    ensureInitializedAndAuthorized();
    return getStreamTypesImpl(uri, mimeTypeFilter);
  }

  @Override
  public final String getType(Uri uri) {
    ensureInitializedAndAuthorized();
    return getMimeType(uri);
  }

  @Override
  public final Uri insert(Uri uri, ContentValues values) {
    ensureInitializedAndAuthorized();
    return insertRecord(uri, values);
  }

  @Override
  public final AssetFileDescriptor openAssetFile(Uri uri, String mode)
      throws FileNotFoundException {
    ensureInitializedAndAuthorized();
    return openAssetFileImpl(uri, mode);
  }

  @Override
  public final AssetFileDescriptor openAssetFile(
      Uri uri, String mode, CancellationSignal signal)
      throws FileNotFoundException {
    ensureInitializedAndAuthorized();
    return openAssetFileWithSignal(uri, mode, signal);
  }

  @Override
  public final ParcelFileDescriptor openFile(Uri uri, String mode)
      throws FileNotFoundException {
    ensureInitializedAndAuthorized();
    return openFileImpl(uri, mode);
  }

  @Override
  public final ParcelFileDescriptor openFile(
      Uri uri, String mode, CancellationSignal signal)
      throws FileNotFoundException {
    ensureInitializedAndAuthorized();
    return openFileWithSignal(uri, mode, signal);
  }

  @Override
  public final AssetFileDescriptor openTypedAssetFile(
      Uri uri, String mimeTypeFilter, Bundle opts)
      throws FileNotFoundException {
    ensureInitializedAndAuthorized();
    return openTypedAssetFileImpl(uri, mimeTypeFilter, opts);
  }

  @Override
  public final AssetFileDescriptor openTypedAssetFile(
      Uri uri, String mimeTypeFilter, Bundle opts, CancellationSignal signal)
      throws FileNotFoundException {
    ensureInitializedAndAuthorized();
    return openTypedAssetFileWithSignal(uri, mimeTypeFilter, opts, signal);
  }

  @Override
  public final Cursor query(
      Uri uri,
      String[] projection,
      String selection,
      String[] selectionArgs,
      String sortOrder) {
    ensureInitializedAndAuthorized();
    return queryRecords(uri, projection, selection, selectionArgs, sortOrder);
  }

  @Override
  public final Cursor query(
      Uri uri,
      String[] projection,
      String selection,
      String[] selectionArgs,
      String sortOrder,
      CancellationSignal cancellationSignal) {
    ensureInitializedAndAuthorized();
    return queryWithSignal(
        uri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
  }

  @Override
  public final Cursor query(
      Uri url, String[] projection, Bundle queryArgs, CancellationSignal cancellationSignal) {
    ensureInitializedAndAuthorized();
    return queryWithBundle(url, projection, queryArgs, cancellationSignal);
  }

  @Override
  public final boolean refresh(
      Uri url, Bundle args, CancellationSignal cancellationSignal) {
    ensureInitializedAndAuthorized();
    return refreshImpl(url, args, cancellationSignal);
  }

  @Override
  public <T> ParcelFileDescriptor openPipeHelper(
      Uri uri,
      String mimeType,
      Bundle opts,
      T args,
      ContentProvider.PipeDataWriter<T> func)
      throws FileNotFoundException {
    // Passes straight through with no initialization or caller check. The framework helper opens a
    // pipe and runs the writer on a background thread.
    return super.openPipeHelper(uri, mimeType, opts, args, func);
  }

  @Override
  public final Uri uncanonicalize(Uri url) {
    ensureInitializedAndAuthorized();
    return uncanonicalizeImpl(url);
  }

  @Override
  public final int update(
      Uri uri,
      ContentValues values,
      String selection,
      String[] selectionArgs) {
    ensureInitializedAndAuthorized();
    return updateRecords(uri, values, selection, selectionArgs);
  }
  // endregion
}
