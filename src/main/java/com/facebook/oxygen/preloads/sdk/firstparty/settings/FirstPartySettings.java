/*
 * Reads boolean preload settings from a provider that the app manager serves under its package
 * name plus ".firstparty.settings". Each public flag getter queries one column through readFlag,
 * which takes the first row and treats a nonzero integer as true. Every failure, whether a
 * throwing resolver, a null cursor, or a missing row or column, becomes AppmanagerRemoteException.
 * isInstalled and canQueryTos let callers test availability first without catching an exception.
 */
package com.facebook.oxygen.preloads.sdk.firstparty.settings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.facebook.oxygen.sdk.constants.AppManagerPackage;

/**
 * First-party preload settings kept by the app manager: whether the preload is enabled and which
 * terms of service the user accepted. Read from the app manager's settings provider, one row.
 */
public final class FirstPartySettings {
  public static final String AUTHORITY = AppManagerPackage.PACKAGE_NAME + ".firstparty.settings";
  public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

  static final String COLUMN_ENABLED = "enabled";
  static final String COLUMN_TOS_ACCEPTED = "tos_accepted";
  static final String COLUMN_PRIMARY_TOS_ACCEPTED = "primary_tos_accepted";
  static final String COLUMN_SECONDARY_TOS_ACCEPTED = "secondary_tos_accepted";

  /** True when the app manager is installed. */
  public static boolean isInstalled(Context context, PackageManager packageManager) {
    try {
      // Flags 0 are enough, since only whether the lookup throws NameNotFoundException matters.
      packageManager.getPackageInfo(AppManagerPackage.PACKAGE_NAME, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /** True when the app manager's settings provider can be resolved, so the TOS state can be read. */
  public static boolean canQueryTos(Context context, PackageManager packageManager) {
    // Resolving the authority does not query the provider, so this can return true while a later
    // read still fails.
    return packageManager.resolveContentProvider(AUTHORITY, 0) != null;
  }

  public static boolean isEnabled(Context context) throws AppmanagerRemoteException {
    return readFlag(context, COLUMN_ENABLED);
  }

  public static boolean isTosAccepted(Context context) throws AppmanagerRemoteException {
    return readFlag(context, COLUMN_TOS_ACCEPTED);
  }

  public static boolean isPrimaryTosAccepted(Context context) throws AppmanagerRemoteException {
    return readFlag(context, COLUMN_PRIMARY_TOS_ACCEPTED);
  }

  public static boolean isSecondaryTosAccepted(Context context) throws AppmanagerRemoteException {
    return readFlag(context, COLUMN_SECONDARY_TOS_ACCEPTED);
  }

  private static boolean readFlag(Context context, String column)
      throws AppmanagerRemoteException {
    Cursor cursor;
    try {
      cursor =
          context.getContentResolver().query(CONTENT_URI, new String[] {column}, null, null, null);
    } catch (RuntimeException e) {
      // Wrapped so that a provider-side failure such as a SecurityException reaches callers as the
      // checked exception.
      throw new AppmanagerRemoteException("Settings query failed: " + column, e);
    }
    // A null cursor means the query could not be served, for example because no provider answers
    // the authority.
    if (cursor == null) {
      throw new AppmanagerRemoteException("App manager settings provider unavailable");
    }
    try {
      int index = cursor.getColumnIndex(column);
      // An empty result and a provider that lacks the column (index -1) both throw instead of
      // defaulting to false.
      if (!cursor.moveToFirst() || index < 0) {
        throw new AppmanagerRemoteException("No value for " + column);
      }
      // Any nonzero value reads as true: 1 and 2 give true, 0 gives false.
      return cursor.getInt(index) != 0;
    } finally {
      // Also runs on the throw path, so the cursor is closed whether or not a value was read.
      cursor.close();
    }
  }

  private FirstPartySettings() {}
}
