/*
 * Writes the key "token" to both providers, one with a 60_000 ttl and one with none, and reads
 * each back. It then deletes the key from the own provider with a key=token selection and checks
 * that the shared value is untouched.
 */
package com.facebook.oxygen.services.storage.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: both key/value storage providers insert, query and delete, each under its own key. */
@RunWith(RobolectricTestRunner.class)
public class StorageProviderTest extends StorageProviderCalls {
  @After
  public void end() throws Exception {
    endProcess();
  }
  @Test
  public void insertQueryDeleteThroughBothProviders() throws Exception {
    put(OWN, "token", new byte[] {1, 2, 3}, 60_000L);
    put(SHARED, "token", new byte[] {9}, null);
    assertArrayEquals(new byte[] {1, 2, 3}, get(OWN, "token"));
    assertArrayEquals(new byte[] {9}, get(SHARED, "token"));

    // The delete reports one row, and only the own provider's entry is removed.
    assertEquals(1, delete(OWN, "key=token"));
    assertNull(get(OWN, "token"));
    assertArrayEquals(new byte[] {9}, get(SHARED, "token"));
  }
}
