/*
 * Checks the audit provider's counters. Each call to the configuration provider adds one to a
 * counter keyed by authority, permission state, operation and outcome. /retrieve lists the
 * counters, /decrement subtracts the given amounts, and calls on the wrong path are refused and
 * counted. Each test starts the app with accepted terms, registers both providers under their
 * authorities and ends the process afterwards.
 */
package com.facebook.oxygen.services.audit.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import com.facebook.oxygen.services.app.AppProcess;
import com.facebook.oxygen.services.configuration.ServicesConfigProvider;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 3: the audit counters through the audit provider's authority. */
@RunWith(RobolectricTestRunner.class)
public class ServicesAuditDataApiProviderTest {
  private static final String AUTHORITY = "com.facebook.services.provider.audit";
  private static final Uri RETRIEVE = Uri.parse("content://" + AUTHORITY + "/retrieve");
  private static final Uri DECREMENT = Uri.parse("content://" + AUTHORITY + "/decrement");
  private static final Uri CONFIGURATION = Uri.parse("content://com.facebook.services.configuration");
  /**
   * This is the counter key expected for a query on the configuration authority, in the form
   * /authority/UNCHECKED/operation/outcome.
   */
  private static final String CONFIG_QUERY =
      "/com.facebook.services.configuration/UNCHECKED/query/attempt";

  private ContentResolver resolver;

  @Before
  public void start() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    AppProcess.startWithTermsAccepted(app);
    assertTrue(AppProcess.gateOpens(20_000));
    // Robolectric reads the manifest's Application but not its providers: they are set up under
    // the manifest's authorities.
    Robolectric.setupContentProvider(ServicesAuditDataApiProvider.class, AUTHORITY);
    Robolectric.setupContentProvider(ServicesConfigProvider.class, CONFIGURATION.getAuthority());
    resolver = app.getContentResolver();
  }

  @After
  public void end() throws Exception {
    AppProcess.end();
  }

  /**
   * Each retrieve row is a counter, with its key in column 0 and its count in column 1.
   */
  private Map<String, Integer> counters() {
    Map<String, Integer> counters = new HashMap<>();
    try (Cursor cursor = resolver.query(RETRIEVE, null, null, null, null)) {
      while (cursor.moveToNext()) {
        counters.put(cursor.getString(0), cursor.getInt(1));
      }
    }
    return counters;
  }

  private void queryConfiguration() {
    // The cursor is closed right away, because only the audit count the query causes matters.
    resolver.query(CONFIGURATION, null, null, null, null).close();
  }

  @Test
  public void auditedCallsAreRetrievedAndDecremented() {
    queryConfiguration();
    queryConfiguration();
    // Two configuration queries give that counter a value of 2.
    assertEquals(Integer.valueOf(2), counters().get(CONFIG_QUERY));

    ContentValues values = new ContentValues();
    values.put(CONFIG_QUERY, 1);
    // update returns the number of counters it changed, here one, taking 2 down to 1.
    assertEquals(1, resolver.update(DECREMENT, values, null, null));
    assertEquals(Integer.valueOf(1), counters().get(CONFIG_QUERY));
  }

  @Test
  public void decrementSkipsNonPositiveValuesAndDropsCountersAtOrBelowZero() {
    queryConfiguration();
    ContentValues values = new ContentValues();
    values.put(CONFIG_QUERY, 5);
    values.put("/some/other/counter", 0);
    values.put("/yet/another/counter", -3);
    // Decrementing a counter of 1 by 5 takes it below zero, so the counter is removed. The 0 and
    // -3 entries are skipped, so only one change is reported.
    assertEquals(1, resolver.update(DECREMENT, values, null, null));
    assertFalse(counters().containsKey(CONFIG_QUERY));
  }

  @Test
  public void onlyRetrieveIsQueriedAndOnlyDecrementIsUpdated() {
    try {
      resolver.query(DECREMENT, null, null, null, null);
      fail("only /retrieve is queried");
    } catch (UnsupportedOperationException expected) {
    }
    try {
      resolver.update(RETRIEVE, new ContentValues(), null, null);
      fail("only /decrement is updated");
    } catch (UnsupportedOperationException expected) {
    }
    // The refused update on /retrieve is itself counted once under the audit authority's
    // unsupported-update key.
    assertEquals(
        Integer.valueOf(1), counters().get("/" + AUTHORITY + "/UNCHECKED/update/unsupported"));
  }
}
