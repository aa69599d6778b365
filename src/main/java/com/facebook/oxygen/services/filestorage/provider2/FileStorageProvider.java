/*
 * Exposes file storage to other apps only through the content provider call() path: upload_file,
 * download_file and delete_file go to FileStorageProviderDelegate with an owner name, while
 * insert, query, update, delete, getType and file opening all throw. The owner name comes from
 * getCallingPackage2, which subclasses can override to store files under a different owner. Access
 * is gated by a permission check through TrustedAppChecker.
 */
package com.facebook.oxygen.services.filestorage.provider2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.oxygen.common.component.provider.BaseContentProvider;
import com.facebook.oxygen.services.filestorage.provider.FileStorageProviderDelegate;
import com.facebook.secure.trustedapp.TrustedAppChecker;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class FileStorageProvider extends BaseContentProvider {
  /**
   * The delegate is fetched through this provider on each call() request.
   */
  private final InjectProvider<FileStorageProviderDelegate> handler =
      InjectorRegistry.getProvider(BindingIds.FILE_STORAGE_PROVIDER_DELEGATE);

  /**
   * Supplies the owner name passed to the delegate; by default it is the calling package as
   * reported by ContentProvider.
   */
  protected String getCallingPackage2() {
    return getCallingPackage();
  }

  @Override
  protected Uri insertRecord(Uri uri, ContentValues values) {
    throw new UnsupportedOperationException("Insert operation is not supported");
  }

  @Override
  protected Cursor queryRecords(
      Uri uri,
      String[] projection,
      String selection,
      String[] selectionArgs,
      String sortOrder) {
    throw new UnsupportedOperationException("Query operation is not supported");
  }

  @Override
  protected int updateRecords(
      Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException("Update operation is not supported");
  }

  @Override
  protected int deleteRecords(Uri uri, String selection, String[] selectionArgs) {
    throw new UnsupportedOperationException("doDelete not yet implemented");
  }

  @Override
  protected String getMimeType( Uri uri) {
    throw new UnsupportedOperationException("GetType operation is not supported");
  }

  /**
   * Dispatches on the method name; arg and extras are forwarded unchanged to the delegate along
   * with the owner name.
   */
  @Override
  protected Bundle callImpl(String method, String arg, Bundle extras) {
    Bundle result = null;
    if ("upload_file".equals(method)) {
      boolean success = handler.get().saveFile(getCallingPackage2(), arg, extras);
      // Saves report a boolean. Success becomes an empty Bundle and failure becomes null, so
      // callers tell the two apart by testing for null.
      result = success ? new Bundle() : null;
    } else if ("download_file".equals(method)) {
      result = handler.get().retrieveFile(getCallingPackage2(), arg, extras);
    } else if ("delete_file".equals(method)) {
      result = handler.get().deleteFile(getCallingPackage2(), arg, extras);
    } else {
      // Unrecognised method names throw rather than returning null, which keeps them distinct from
      // a failed upload.
      throw new UnsupportedOperationException("Unknown method: " + method);
    }
    return result;
  }

  @Override
  protected ParcelFileDescriptor openFileImpl( Uri uri, String mode) {
    throw new UnsupportedOperationException("doOpenFile not yet implemented");
  }

  @Override
  protected boolean isAccessAllowed() {
    // Returns false only when no Context is attached. With a Context it runs the permission
    // enforcement and then returns true, so the outcome of the check rests on enforce itself.
    Context context = getContext();
    if (context != null) {
      TrustedAppChecker.forPermission("com.facebook.services.fbpermission.STORAGE")
          .enforce(context);
      return true;
    } else {
      return false;
    }
  }
}
