package com.facebook.rti.mqtt.manager;

import android.content.Intent;

import com.facebook.rti.common.guavalite.base.Optional;
import com.facebook.rti.mqtt.common.delivery.NotificationDeliveryInfo;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Keeps notifications until the target app confirms delivery, so they can be resent. Entries are
 * keyed by notification id and, in some implementations, by target package too.
 */
public interface NotificationDeliveryStore {

  /**
   * Add the notif to the local storage for retrying. Ignored if a notification with the same
   * store key is already stored.
   */
  void add(
      final String notifId,
      final Intent intent,
      Optional<Boolean> logEvent,
      Optional<Long> queueTimeMs,
      String jobId,
      String source,
      Optional<Long> mqttProcessTimeMs,
      Optional<Long> ttlSeconds);

  /**
   * Checks if we have any pending notifications.
   *
   * @param retryList A list to populate with notifications that require resend.
   */
  void fillRetryLists(List<StoredNotification> retryList, List<StoredNotification> pendingList);

  /** Get all items in the delivered list. */
  List<StoredNotification> getDeliveredItems();

  /** Get all items in the notification store preferences. */
  List<StoredNotification> getAllItems();

  /** Removes the oldest notification if the store exceeds its size limit. */
  Optional<NotificationDeliveryInfo> removeOldest();

  /** Mark the notification as delivered to target app */
  Optional<NotificationDeliveryInfo> markDelivered(String notifId, String targetAppPackage);

  /**
   * Mark notification as broadcast sent to the target app. This is a one shot use action.
   *
   * @param notifId notification id
   * @param targetAppPackage package targeted for notification broadcast
   */
  void markBroadcastSent(String notifId, String targetAppPackage);

  /**
   * Mark notification as delivery timeout message for the target app. This is a one shot action
   *
   * @param notifId notification id
   * @param targetAppPackage package targeted for notification broadcast
   */
  void markTimeoutSent(String notifId, String targetAppPackage);

  /** Remove the notification from the local storage. */
  Optional<NotificationDeliveryInfo> remove(String notifId, String targetAppPackage);

  /** Sets the retry interval for notifications. */
  void setRetryInterval(long delay, TimeUnit timeunit);

  /** Sets the default TTL for notifications. */
  void setTtl(long duration, TimeUnit timeunit);
}
