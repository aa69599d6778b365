/*
 * Exposes the counters kept in AuditStorage through content-provider style calls. buildUriMatcher
 * maps the "/retrieve" and "/decrement" paths under the authority for a given SDK version, and
 * both other methods expect a matcher built by it. queryCounters answers retrieve URIs with a
 * cursor of (operation, value) rows. updateCounters reads ContentValues as amounts to subtract,
 * and passes them to AuditStorage.incrementAll, which decrements each key and removes any that
 * reach zero.
 */
package com.facebook.oxygen.common.audit;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.oxygen.preloads.sdk.provider.authority.ProviderAuthority;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

@Nullsafe(value = Nullsafe.Mode.LOCAL)
public class AuditUriHelper {
  private static final String COLUMN_OPERATION = "operation";
  private static final String COLUMN_VALUE = "value";

  private static final int MATCHER_RETRIEVE = 1;
  private static final int MATCHER_DECREMENT = 2;

  public static UriMatcher buildUriMatcher(String sdkVersion) {
    final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
    matcher.addURI(ProviderAuthority.getAuthority(sdkVersion), "/retrieve", MATCHER_RETRIEVE);
    matcher.addURI(ProviderAuthority.getAuthority(sdkVersion), "/decrement", MATCHER_DECREMENT);
    return matcher;
  }

  public static Cursor queryCounters(Uri uri, UriMatcher matcher, AuditStorage storage) {
    final int matcherId = matcher.match(uri);
    // Any URI other than retrieve, including the decrement path and UriMatcher.NO_MATCH, throws
    // instead of returning an empty cursor.
    if (matcherId != MATCHER_RETRIEVE) {
      throw new UnsupportedOperationException("Unsupported query uri " + uri);
    }

    final Map<String, Integer> counters = storage.getCounters();
    final MatrixCursor result = new MatrixCursor(new String[] {COLUMN_OPERATION, COLUMN_VALUE});
    for (final Map.Entry<String, Integer> op : counters.entrySet()) {
      // Zero counters are skipped, so {"/a": 0, "/b": 3} yields the single row ("/b", 3).
      if (op.getValue() == 0) {
        continue;
      }
      result.addRow(new Object[] {op.getKey(), op.getValue()});
    }

    return result;
  }

  public static int updateCounters(
      Uri uri, UriMatcher matcher, AuditStorage storage, ContentValues values) {
    final int matcherId = matcher.match(uri);
    if (matcherId != MATCHER_DECREMENT) {
      throw new UnsupportedOperationException("Unsupported update uri " + uri);
    }

    final ImmutableMap.Builder<String, Integer> builder = ImmutableMap.builder();
    for (final String key : values.keySet()) {
      final Integer value = values.getAsInteger(key);
      // Null and non-positive amounts are dropped before reaching storage; for {k1=2, k2=0, k3=-1}
      // only k1 is subtracted.
      if (value != null && value > 0) {
        builder.put(key, value);
      }
    }
    final ImmutableMap<String, Integer> counters = builder.build();
    storage.incrementAll(counters);
    // Returns how many keys were submitted, not how many stored values changed.
    return counters.size();
  }
}
