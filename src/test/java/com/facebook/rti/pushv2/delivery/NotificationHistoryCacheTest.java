/*
 * Tests NotificationHistoryCache. addNotification returns true only the first time an id is seen
 * for a package. putDeliveryInfo holds 100 entries and returns the oldest one when a new key
 * pushes it out.
 */
package com.facebook.rti.pushv2.delivery;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.facebook.rti.common.guavalite.base.Optional;
import com.facebook.rti.mqtt.common.delivery.NotificationDeliveryInfo;
import org.junit.Test;

/** Duplicate detection per package and the bounded delivery-info cache of the delivery path. */
public class NotificationHistoryCacheTest {

  private static NotificationDeliveryInfo info(String id) {
    return new NotificationDeliveryInfo(
        0L, Optional.of(true), Optional.of(1L), "job", "src", Optional.of(2L), id, "com.app");
  }

  @Test
  public void sameNotificationIsDuplicateOnlyForTheSamePackage() {
    NotificationHistoryCache cache = new NotificationHistoryCache();
    assertTrue(cache.addNotification("n1", "com.a"));
    assertFalse(cache.addNotification("n1", "com.a"));
    assertTrue(cache.addNotification("n1", "com.b"));
    // An empty id gives false even on first sight, so it is never counted as new.
    assertFalse(cache.addNotification("", "com.a"));
  }

  @Test
  public void fullDeliveryCacheEvictsTheOldestEntry() {
    NotificationHistoryCache cache = new NotificationHistoryCache();
    NotificationDeliveryInfo first = info("n0");
    assertNull(cache.putDeliveryInfo("n0_com.app", first));
    // Keys n1 to n99 fill the cache to 100 with n0, and no put evicts, so each returns null.
    for (int i = 1; i < 100; i++) {
      assertNull(cache.putDeliveryInfo("n" + i + "_com.app", info("n" + i)));
    }
    // The 101st key pushes out n0, the oldest, and the put returns that same object.
    assertSame(first, cache.putDeliveryInfo("n100_com.app", info("n100")));
    assertNull(cache.removeDeliveryInfo("n0_com.app"));
  }
}
