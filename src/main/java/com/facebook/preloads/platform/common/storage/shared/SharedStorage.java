/*
 * Reads one value from a shared content provider by key, opening a fresh query each time and
 * closing it before returning.
 */
package com.facebook.preloads.platform.common.storage.shared;

import android.database.Cursor;
import android.net.Uri;

import com.base.app.context.AppContextProvider;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;

import java.nio.charset.StandardCharsets;
import javax.annotation.Nullable;

/**
 * Reads values the family's apps share through the shared key/value storage provider: a query
 * whose projection is the one key answers one row holding the stored bytes.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class SharedStorage {
  private static final Uri SHARED_STORAGE = Uri.parse("content://com.facebook.services.storage.shared");

  public static final SharedStorage create(int unused, InjectionContext context, Object params) {
    return new SharedStorage();
  }

  /** The value stored under key as UTF-8 text, or null when there is none. */
  @Nullable
  public String read(String key) {
    try (Cursor cursor =
        AppContextProvider.getAppContext()
            .getContentResolver()
            .query(SHARED_STORAGE, new String[] {key}, null, null, null)) {
      // A null cursor, as when no provider answers the URI, and an empty result both mean no
      // value.
      if (cursor == null || !cursor.moveToFirst()) {
        return null;
      }
      byte[] value = cursor.getBlob(0);
      // Only the first column of the first row is read; a null blob also means no value, and any
      // bytes are decoded as UTF-8.
      return value != null ? new String(value, StandardCharsets.UTF_8) : null;
    }
  }
}
