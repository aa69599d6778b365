/*
 * Routes content provider insert, query and delete calls to the storage delegate, passing the
 * package key each subclass picks, so data is kept per calling package or under one shared key.
 * Update and MIME type requests throw UnsupportedOperationException. Access needs a context and
 * goes through a trusted-app check for the storage permission.
 */
package com.facebook.oxygen.services.storage.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.component.provider.BaseContentProvider;
import com.facebook.oxygen.services.storage.delegate.StorageProviderDelegate;
import com.facebook.secure.trustedapp.TrustedAppChecker;

/**
 * Base class for StorageProvider implementations
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class StorageProviderBase extends BaseContentProvider {
  private final InjectProvider<StorageProviderDelegate> storageDelegate =
      Ultralight.getProvider(BindingIds.STORAGE_PROVIDER_DELEGATE);

  @Override
  protected Uri insertRecord(final Uri uri, final ContentValues values) {
    // The Uri is ignored; what gets stored depends only on the package key and the values.
    return storageDelegate.get().insert(getPackageKey(), values);
  }

  @Override
  protected Cursor queryRecords(final Uri uri, final String[] projection, final String selection,
                                final String[] selectionArgs, final String sortOrder) {
    // Only the projection is passed on; the selection, its arguments and the sort order are
    // ignored.
    return storageDelegate.get().query(getPackageKey(), projection);
  }

  @Override
  protected int deleteRecords(final Uri uri, final String selection, final String[] selectionArgs) {
    return storageDelegate.get().delete(getPackageKey(), selection);
  }

  @Override
  protected int updateRecords(
      final Uri uri,
      final ContentValues values,
      final String selection,
      final String[] selectionArgs) {
    throw new UnsupportedOperationException();
  }

  @Override
  protected String getMimeType(final Uri uri) {
    throw new UnsupportedOperationException();
  }

  @Override
  protected boolean isAccessAllowed() {
    // With no context, access is denied. With one, the permission check runs before true is
    // returned.
    final Context context = getContext();

    if (context != null) {
      TrustedAppChecker.forPermission("com.facebook.services.fbpermission.STORAGE").enforce(context);

      return true;
    }

    return false;
  }

  /**
   * Subclasses supply the partition key. A null key makes insert and query return null and delete
   * return -1, each after reporting an error.
   */
  protected abstract String getPackageKey();
}
