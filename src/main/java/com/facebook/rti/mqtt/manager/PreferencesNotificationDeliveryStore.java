/*
 * Persists notification intents in a key-value preference store so they can be re-sent until they
 * are delivered, expire or are evicted. Each record is stored as JSON, keyed by notification id
 * and optionally suffixed with the target package. An in-memory, insertion-ordered key set mirrors
 * the stored keys so removeOldest can evict the earliest entry once the configured size is
 * exceeded. add writes records, the mark methods reload and rewrite them, and fillRetryLists scans
 * everything, prunes bad or expired entries and stamps retry times. Every write goes through
 * commitEditor, which commits inline or on a background executor.
 */
package com.facebook.rti.mqtt.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.debug.logging.DebugLog;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.rti.common.executor.BackgroundExecutor;
import com.facebook.rti.common.guavalite.base.Optional;
import com.facebook.rti.common.preferences.interfaces.PreferenceStore;
import com.facebook.rti.common.preferences.interfaces.PreferenceStoreFactory;
import com.facebook.rti.common.preferences.interfaces.RtiPreferencesKeys;
import com.facebook.rti.common.time.Clock;
import com.facebook.rti.mqtt.common.delivery.NotificationDeliveryInfo;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class PreferencesNotificationDeliveryStore implements NotificationDeliveryStore {
  private final Clock clock;
  /**
   * When true, commitEditor posts commits to the shared background executor instead of committing
   * on the caller's thread.
   */
  private final boolean asyncCommit;
  /**
   * When true and a package is known, keys become notifId_package, so the same id can be stored
   * once per target package.
   */
  private final boolean useQualifiedKeys;
  /**
   * Enables per-item expiry from queue time plus item TTL in computeExpiry; otherwise every item
   * uses the store-wide ttlMillis.
   */
  private final boolean ttlExpiry;
  /**
   * Number of tracked keys above which removeOldest evicts one entry.
   */
  private final int sizeLimit;
  private final PreferenceStore preferences;
  private static final String TAG = "NotificationDeliveryStorePreferences";
  /**
   * Reserved keys share the preference file with records; fillRetryLists and restoreState skip
   * them by name, and other scans rely on fromJson returning null for their non-string values.
   */
  private static final String KEY_NEXT_MIN_RETRY_TIMESTAMP = "key_next_min_retry_ts";
  private static final String KEY_STORAGE_SIZE_LIMITED_FLAG = "key_storage_size_limited_flag";

  /**
   * In-memory mirror of record keys in insertion order, or in receipt order after a restore; its
   * first element is the eviction candidate, and loadItem and markDelivered only see keys tracked
   * here.
   */
  protected final LinkedHashSet<String> storeKeys = new LinkedHashSet<>();
  /**
   * Static executor shared by all instances and used only for async commits.
   */
  private static final BackgroundExecutor LOGGER = BackgroundExecutor.create("delivery_helper");

  /**
   * Atomic so the unsynchronized setters can change these values while synchronized methods read
   * them.
   */
  protected AtomicLong ttlMillis;
  protected AtomicLong retryIntervalMillis;
  /**
   * Defaults: 5 minutes between retries and 24 hours of storage lifetime.
   */
  private static final long RETRY_INTERVAL_MS = TimeUnit.MINUTES.toMillis(5);
  private static final long STORAGE_TTL_MS = TimeUnit.HOURS.toMillis(24);

  public PreferencesNotificationDeliveryStore(
      Context context,
      String appId,
      boolean asyncCommit,
      boolean useQualifiedKeys,
      StorageConfig storageConfig,
      Clock clock,
      PreferenceStoreFactory preferenceStoreFactory) {

    ttlMillis = new AtomicLong(STORAGE_TTL_MS);
    retryIntervalMillis = new AtomicLong(RETRY_INTERVAL_MS);

    // Example: app id 123 with package com.x gives rti.mqtt.<store key>_123_com.x; the default
    // package adds no suffix.
    String key = "rti.mqtt." + RtiPreferencesKeys.FBNS_NOTIFICATION_STORE.getKey() + "_" + appId;
    if (!"default".equals(storageConfig.packageName)) {
      key = key + "_" + storageConfig.packageName;
    }
    this.preferences = preferenceStoreFactory.create(context, key);
    this.clock = clock;
    this.asyncCommit = asyncCommit;
    this.useQualifiedKeys = useQualifiedKeys;
    this.ttlExpiry = storageConfig.ttlExpiry;
    this.sizeLimit = storageConfig.maxSize;
    // Must run last: restoreState reads preferences and uses commitEditor, which needs asyncCommit
    // already assigned.
    restoreState();
  }

  @Override
  public synchronized void add(
      final String notifId,
      final Intent intent,
      Optional<Boolean> logEvent,
      Optional<Long> queueTimeMs,
      String jobId,
      String source,
      Optional<Long> mqttProcessTimeMs,
      Optional<Long> ttlSeconds) {
    // Duplicates are detected against the preference store rather than storeKeys.
    final String storeKey = buildStoreKey(notifId, intent.getPackage());
    if (preferences.contains(storeKey)) {
      DebugLog.debug(TAG, "ignore duplicated %s", storeKey);
      return;
    }

    DebugLog.debug(TAG, "add %s", storeKey);

    // Received and last-retried times both start at now, so the first retry falls due one retry
    // interval after arrival.
    long now = clock.now();
    StoredNotificationRecord item =
        new StoredNotificationRecord(
            intent,
            notifId,
            now,
            now,
            logEvent,
            queueTimeMs,
            jobId,
            source,
            mqttProcessTimeMs,
            ttlSeconds);
    // toJson throws IllegalStateException when the JSON exceeds the item size limit; that
    // propagates out of add before anything is written or tracked.
    final String serializedItem = item.toJson();
    if (serializedItem != null && !TextUtils.isEmpty(serializedItem)) {
      final PreferenceStore.Editor editor = preferences.edit();
      editor.putString(storeKey, serializedItem);
      commitEditor(editor);
    }

    // add does not evict; removeOldest must be called separately to enforce sizeLimit.
    storeKeys.add(storeKey);
  }

  @Override
  public synchronized Optional<NotificationDeliveryInfo> removeOldest() {
    // Remove the oldest notification if exceeding size limit
    if (storeKeys.size() > sizeLimit) {
      // Iteration starts at the earliest inserted key. Example: with sizeLimit 100, both 101 and
      // 105 tracked keys lead to exactly one eviction per call.
      Iterator<String> iterator = storeKeys.iterator();
      if (iterator.hasNext()) {
        String keyToRemove = iterator.next();
        iterator.remove();

        // Info is read before the entry is removed, because loadDeliveryInfo reads from
        // preferences.
        Optional<NotificationDeliveryInfo> notifInfo = loadDeliveryInfo(keyToRemove);
        final PreferenceStore.Editor editor = preferences.edit();
        editor.remove(keyToRemove);
        commitEditor(editor);
        DebugLog.warn(TAG, "Storage size limit reached, removed oldest notif %s", keyToRemove);
        return notifInfo;
      }
    }
    return Optional.absent();
  }

  @Override
  public synchronized Optional<NotificationDeliveryInfo> markDelivered(
      final String notifId, String targetAppPackage) {
    final String storeKey = buildStoreKey(notifId, targetAppPackage);
    DebugLog.debug(TAG, "Marking notification as delivered to target app: %s", storeKey);

    // A key missing from storeKeys counts as absent even if a preference entry exists.
    if (!storeKeys.contains(storeKey)) {
      return Optional.absent();
    }

    String serializedItem = null;
    try {
      // ClassCastException means the key holds a non-string value; it is logged and treated as
      // missing.
      serializedItem = preferences.getString(storeKey, "");
    } catch (ClassCastException e) {
      DebugLog.warn(TAG, e, "Failed to read notif storeKey while marking as delivered %s", storeKey);
    }
    if (serializedItem == null || TextUtils.isEmpty(serializedItem)) {
      return Optional.absent();
    }

    StoredNotificationRecord item = StoredNotificationRecord.fromJson(serializedItem);
    if (item == null) {
      return Optional.absent();
    }
    // The record stays stored; fillRetryLists no longer retries a delivered record but keeps it
    // until it expires or is removed.
    item.markDelivered();

    String updated = item.toJson();
    if (updated != null && !TextUtils.isEmpty(updated)) {
      commitEditor(preferences.edit().putString(storeKey, updated));
    }

    // Delivery time is measured from first receipt: received at 1000 and marked at 4000 gives 3000
    // ms. A missing intent package becomes an empty string.
    return Optional.of(
        new NotificationDeliveryInfo(
            clock.now() - item.receivedTs,
            item.logEvent,
            item.queueTimeMs,
            item.jobId,
            item.source,
            item.mqttProcessTimeMs,
            item.notifId,
            item.intent.getPackage() == null ? "" : item.intent.getPackage()));
  }

  @Override
  public synchronized void markBroadcastSent(final String notifId, String targetAppPackage) {
    final String storeKey = buildStoreKey(notifId, targetAppPackage);

    DebugLog.debug(TAG, "Marking broadcast sent timestamp for notification: %s", storeKey);
    StoredNotificationRecord item =
        loadItem(storeKey, "Failed to read notif storeKey while marking broadcast sent %s");
    if (item == null) {
      return;
    }
    // Only the first call records a time; later calls keep the old timestamp but still rewrite the
    // record.
    item.markBroadcastSent(clock.now());
    saveItem(storeKey, item);
  }

  @Override
  public synchronized void markTimeoutSent(final String notifId, String targetAppPackage) {
    final String storeKey = buildStoreKey(notifId, targetAppPackage);
    DebugLog.debug(TAG, "Marking notification timeout as sent: %s", storeKey);
    StoredNotificationRecord item =
        loadItem(storeKey, "Failed to read notif storeKey while marking timeout sent %s");
    // Untracked, unreadable or unparsable keys are silently ignored.
    if (item == null) {
      return;
    }
    item.markTimeoutSent();
    saveItem(storeKey, item);
  }

  /**
   * Shared read path for the mark methods: returns null when the key is untracked, holds a
   * non-string or empty value, or fails to parse, so callers need a single null check.
   */
  private StoredNotificationRecord loadItem(String storeKey, String errorMessage) {
    if (!storeKeys.contains(storeKey)) {
      return null;
    }

    String serializedItem = null;
    try {
      serializedItem = preferences.getString(storeKey, "");
    } catch (ClassCastException e) {
      DebugLog.warn(TAG, e, errorMessage, storeKey);
    }
    if (serializedItem == null || TextUtils.isEmpty(serializedItem)) {
      return null;
    }

    return StoredNotificationRecord.fromJson(serializedItem);
  }

  /**
   * An empty serialization skips the write; an oversized record throws from toJson.
   */
  private void saveItem(String storeKey, StoredNotificationRecord item) {
    String updated = item.toJson();
    if (updated != null && !TextUtils.isEmpty(updated)) {
      commitEditor(preferences.edit().putString(storeKey, updated));
    }
  }

  @Override
  public synchronized Optional<NotificationDeliveryInfo> remove(
      final String notifId, String targetAppPackage) {
    final String storeKey = buildStoreKey(notifId, targetAppPackage);
    DebugLog.debug(TAG, "remove %s", storeKey);

    // Info is loaded before deletion. An unknown key still gets a preference remove and returns
    // absent.
    Optional<NotificationDeliveryInfo> notifInfo = loadDeliveryInfo(storeKey);
    storeKeys.remove(storeKey);
    final PreferenceStore.Editor editor = preferences.edit();
    editor.remove(storeKey);
    commitEditor(editor);

    return notifInfo;
  }

  /**
   * Unlike markDelivered, this ignores storeKeys. If the stored string fails to parse, it still
   * returns a present info filled with defaults: delivery time -1 and empty strings.
   */
  private Optional<NotificationDeliveryInfo> loadDeliveryInfo(String storeKey) {
    String serializedItem = null;
    Optional<Boolean> logEvent = Optional.absent();
    Optional<Long> queueTimeMs = Optional.absent();
    String jobId = "";
    String source = "";
    Optional<Long> mqttProcessTimeMs = Optional.absent();
    String notifId = "";
    long deliveryTime = -1;
    String appId = "";

    try {
      serializedItem = preferences.getString(storeKey, "");
    } catch (ClassCastException e) {
      DebugLog.warn(TAG, e, "fail to read notif storeKey %s", storeKey);
    }

    if (serializedItem == null || TextUtils.isEmpty(serializedItem)) {
      return Optional.absent();
    }

    StoredNotificationRecord item = StoredNotificationRecord.fromJson(serializedItem);
    if (item != null) {
      deliveryTime = clock.now() - item.receivedTs;
      logEvent = item.logEvent;
      queueTimeMs = item.queueTimeMs;
      jobId = item.jobId;
      source = item.source;
      mqttProcessTimeMs = item.mqttProcessTimeMs;
      notifId = item.notifId;
      appId = item.intent.getPackage() == null ? "" : item.intent.getPackage();
    }
    return Optional.of(
        new NotificationDeliveryInfo(
            deliveryTime,
            logEvent,
            queueTimeMs,
            jobId,
            source,
            mqttProcessTimeMs,
            notifId,
            appId));
  }

  @Override
  public synchronized void fillRetryLists(
      List<StoredNotification> retryList, List<StoredNotification> pendingList) {
    // Both lists are cleared first, so they come back empty when the gate below returns early.
    retryList.clear();
    pendingList.clear();
    final Map<String, Object> all = preferences.getAll();
    boolean shouldCommit = false;
    Long minNextTs = null;
    PreferenceStore.Editor editor = preferences.edit();
    long nextMinRetryTimestamp = preferences.getLong(KEY_NEXT_MIN_RETRY_TIMESTAMP, 0);
    // The gate skips the whole scan while the earliest retry time saved by the last scan is still
    // ahead: a stored 10000 with now at 9000 returns without work.
    if (clock.now() < nextMinRetryTimestamp) {
      return;
    }
    for (Map.Entry<String, Object> itemEntry : all.entrySet()) {
      if (!itemEntry.getKey().equals(KEY_NEXT_MIN_RETRY_TIMESTAMP)
          && !itemEntry.getKey().equals(KEY_STORAGE_SIZE_LIMITED_FLAG)) {
        StoredNotificationRecord item = StoredNotificationRecord.fromJson(itemEntry.getValue());
        // This branch catches records that fail to parse, are past their expiry, or have a receipt
        // time later than now.
        if (item == null
            || (computeExpiry(item)) < clock.now()
            || item.receivedTs > clock.now()) {
          // expired items or
          // unable to deserialize,
          // or future timestamps
          if (item != null
              && itemEntry.getKey().equals(buildStoreKey(item.notifId, item.intent.getPackage()))) {
            pendingList.add(item);
          } else {
            storeKeys.remove(itemEntry.getKey());
            editor.remove(itemEntry.getKey());
            shouldCommit = true;
          }
          continue;
        }
        // A retry is due once the interval has passed since the last retry. Example: lastRetried
        // 0, interval 300000 and now 300000 give nextTs 300000 <= now, so the record is retried
        // and nextTs becomes 600000.
        long nextTs = item.lastRetriedTs + retryIntervalMillis.get();
        // Delivered records are not retried, but their nextTs still feeds minNextTs below.
        if (nextTs <= clock.now() && !item.isDelivered()) {
          DebugLog.debug(
              TAG,
              "checkAndUpdateRetryList found %s %d %d",
              item.notifId,
              item.receivedTs,
              item.lastRetriedTs);
          item.lastRetriedTs = clock.now();
          nextTs = item.lastRetriedTs + retryIntervalMillis.get();
          retryList.add(item);
          String updateStoreKey = buildStoreKey(item.notifId, item.intent.getPackage());
          // update lastRetriedTs to persist notif for last retry attempt
          String updatedItem = item.toJson();
          if (updatedItem != null && !TextUtils.isEmpty(updatedItem)) {
            editor.putString(updateStoreKey, updatedItem);
            shouldCommit = true;
          }
        }

        // Tracks the smallest next-due time across live records; it becomes the gate value for the
        // next scan.
        if (minNextTs == null) {
          minNextTs = nextTs;
        } else {
          minNextTs = Math.min(minNextTs, nextTs);
        }
      }
    }
    // With no live records the stored gate keeps its old value, which the check above already
    // found to be in the past.
    if (minNextTs != null) {
      editor.putLong(KEY_NEXT_MIN_RETRY_TIMESTAMP, minNextTs);
      shouldCommit = true;
    }

    // All removals, retry updates and the gate are committed together through one editor.
    if (shouldCommit) {
      commitEditor(editor);
    }
  }

  @Override
  public synchronized List<StoredNotification> getDeliveredItems() {
    List<StoredNotification> deliveredItems = new ArrayList<>();
    final Map<String, Object> all = preferences.getAll();

    // Reserved keys are not filtered here; their non-string values make fromJson return null, so
    // they are skipped.
    for (Map.Entry<String, Object> itemEntry : all.entrySet()) {
      StoredNotificationRecord item = StoredNotificationRecord.fromJson(itemEntry.getValue());
      if (item == null || !item.isDelivered()) {
        continue;
      }
      deliveredItems.add(item);
    }

    return deliveredItems;
  }

  @Override
  public synchronized List<StoredNotification> getAllItems() {
    // Returns every parsable record, delivered or not, including expired ones that fillRetryLists
    // has not yet pruned.
    List<StoredNotification> items = new ArrayList<>();
    final Map<String, Object> all = preferences.getAll();

    for (Map.Entry<String, Object> itemEntry : all.entrySet()) {
      StoredNotificationRecord item = StoredNotificationRecord.fromJson(itemEntry.getValue());
      if (item == null) {
        continue;
      }
      items.add(item);
    }

    return items;
  }

  @Override
  public void setRetryInterval(long delay, TimeUnit timeUnit) {
    // Takes effect on the next fillRetryLists scan, though a previously stored gate time can still
    // delay that scan.
    retryIntervalMillis.set(timeUnit.toMillis(delay));
  }

  @Override
  public void setTtl(long duration, TimeUnit timeUnit) {
    // Affects only items that fall back to the store-wide TTL in computeExpiry.
    ttlMillis.set(timeUnit.toMillis(duration));
  }

  private Long computeExpiry(StoredNotificationRecord item) {
    // Per-item expiry needs ttlExpiry plus both queue time and TTL: queue time 1000 and TTL 60 s
    // expire at 61000. Otherwise expiry is receipt time plus ttlMillis, 24 hours by default.
    if (ttlExpiry && item.queueTimeMs.isPresent() && item.ttlSeconds.isPresent()) {
      long ttlMs = TimeUnit.SECONDS.toMillis(item.ttlSeconds.get());
      return item.queueTimeMs.get() + ttlMs;
    }

    return item.receivedTs + ttlMillis.get();
  }

  private void commitEditor(final PreferenceStore.Editor editor) {
    // With asyncCommit the commit runs later on the background executor, so this call returns
    // before the write is committed.
    if (asyncCommit) {
      LOGGER.execute(new CommitEditorRunnable(this, editor));
    } else {
      editor.commit();
    }
  }

  protected String buildStoreKey(final String notifId, final String packageName) {
    // Example: id 42 with package com.a gives 42_com.a when qualified; a null package or
    // unqualified mode gives 42.
    if (useQualifiedKeys && packageName != null) {
      return notifId + "_" + packageName;
    }
    return notifId;
  }

  private void restoreState() {
    // The flag splits stores already in this format from ones to wipe: flagged stores are reloaded
    // into storeKeys, unflagged ones are cleared and left with an empty key set.
    if (preferences.getBoolean(KEY_STORAGE_SIZE_LIMITED_FLAG, false)) {
      final Map<String, Object> all = preferences.getAll();
      boolean shouldCommit = false;
      List<Map.Entry<String, Long>> storeItems = new ArrayList<>();

      // Remove corrupted items before we proceed to load in items and sort
      final PreferenceStore.Editor editor = preferences.edit();
      // Unparsable records are deleted; valid ones are collected with their receipt time so they
      // can be sorted.
      for (Map.Entry<String, Object> itemEntry : all.entrySet()) {
        if (itemEntry.getKey().equals(KEY_NEXT_MIN_RETRY_TIMESTAMP)
            || itemEntry.getKey().equals(KEY_STORAGE_SIZE_LIMITED_FLAG)) {
          continue;
        }
        StoredNotificationRecord item = StoredNotificationRecord.fromJson(itemEntry.getValue());
        if (item == null) {
          editor.remove(itemEntry.getKey());
          shouldCommit = true;
          continue;
        }
        storeItems.add(new AbstractMap.SimpleEntry<>(itemEntry.getKey(), item.receivedTs));
      }

      if (shouldCommit) {
        commitEditor(editor);
      }
      // Oldest received first, so removeOldest() evicts in arrival order
      Collections.sort(storeItems, (a, b) -> a.getValue().compareTo(b.getValue()));

      for (Map.Entry<String, Long> entry : storeItems) {
        storeKeys.add(entry.getKey());
      }
    } else {
      // Store not yet marked as size limited: wipe it and set the flag
      PreferenceStore.Editor clearEditor = preferences.edit();
      // Separate editors commit the clear first and the flag second, in that order.
      clearEditor.clear();
      commitEditor(clearEditor);
      PreferenceStore.Editor flagEditor = preferences.edit();
      flagEditor.putBoolean(KEY_STORAGE_SIZE_LIMITED_FLAG, true);
      commitEditor(flagEditor);
    }
  }

  /**
   * Adds persistence-only state to the base record: delivery and timeout flags, first broadcast
   * time, and receipt and last-retry times, plus JSON round-tripping.
   */
  protected static class StoredNotificationRecord extends StoredNotification {
    /**
     * Absent and false both read as false, and toJson omits absent values.
     */
    private Optional<Boolean> isDelivered = Optional.absent();
    private Optional<Boolean> isTimeoutSent = Optional.absent();

    private Optional<Long> broadcastSentTs = Optional.absent();

    protected final long receivedTs;
    protected long lastRetriedTs;

    private static final String KEY_INTENT = "key_intent";
    private static final String KEY_NOTIFID = "key_notifid";
    private static final String KEY_TIMESTAMP_RECEIVED = "key_timestamp_received";
    private static final String KEY_TIMESTAMP_LAST_RETRIED = "key_timestamp_last_retried";
    private static final String KEY_IS_DELIVERED = "key_is_delivered";
    private static final String KEY_BROADCAST_SENT_TS = "key_broadcast_sent_ts";
    private static final String KEY_IS_TIMEOUT_SENT = "key_is_timeout_sent";
    private static final String KEY_LOG_EVENT = "key_log_event";
    private static final String KEY_JOB_ID = "key_job_id";
    private static final String KEY_SOURCE = "key_source";
    private static final String KEY_QUEUE_TIMEMS = "key_queue_time_ms";
    private static final String KEY_MQTT_PROCESS_TIMEMS = "key_mqtt_process_time_ms";
    private static final String KEY_TTL = "key_ttl_s";
    /**
     * Maximum serialized length in characters; toJson throws above it and fromJson returns null.
     */
    private static final int ITEM_SIZE_LIMIT = 50000;

    StoredNotificationRecord(
        Intent intent,
        String notifId,
        long receivedTimestamp,
        long lastRetriedTimestamp,
        Optional<Boolean> logEvent,
        Optional<Long> queueTimeMs,
        String jobId,
        String source,
        Optional<Long> mqttProcessTimeMs,
        Optional<Long> ttlSeconds) {
      super(
          intent,
          notifId,
          logEvent,
          queueTimeMs,
          jobId,
          source,
          mqttProcessTimeMs,
          ttlSeconds);
      this.receivedTs = receivedTimestamp;
      this.lastRetriedTs = lastRetriedTimestamp;
    }

    /**
     * Serialize to a JSON string.
     *
     * @return The serialized item
     */
    protected String toJson() {
      try {
        final JSONObject serializable = new JSONObject();
        // The intent is stored in URI form with flags 0 and restored with Intent.parseUri using
        // the same flags.
        serializable.putOpt(KEY_INTENT, intent.toUri(0));
        serializable.putOpt(KEY_NOTIFID, notifId);
        serializable.putOpt(KEY_TIMESTAMP_RECEIVED, receivedTs);
        serializable.putOpt(KEY_TIMESTAMP_LAST_RETRIED, lastRetriedTs);
        if (ttlSeconds.isPresent()) {
          serializable.putOpt(KEY_TTL, ttlSeconds.get());
        }

        if (logEvent.isPresent()) {
          serializable.putOpt(KEY_LOG_EVENT, logEvent.get());
        }
        serializable.putOpt(KEY_JOB_ID, jobId);
        serializable.putOpt(KEY_SOURCE, source);
        if (queueTimeMs.isPresent()) {
          serializable.putOpt(KEY_QUEUE_TIMEMS, queueTimeMs.get());
        }
        if (mqttProcessTimeMs.isPresent()) {
          serializable.putOpt(KEY_MQTT_PROCESS_TIMEMS, mqttProcessTimeMs.get());
        }
        if (isDelivered.isPresent()) {
          serializable.putOpt(KEY_IS_DELIVERED, isDelivered.get());
        }
        if (isTimeoutSent.isPresent()) {
          serializable.putOpt(KEY_IS_TIMEOUT_SENT, isTimeoutSent.get());
        }
        if (broadcastSentTs.isPresent()) {
          serializable.putOpt(KEY_BROADCAST_SENT_TS, broadcastSentTs.get());
        }
        String json = serializable.toString();
        if (json.length() > ITEM_SIZE_LIMIT) {
          throw new IllegalStateException(
              "Payload size limit exceeded with " + json.length() + "");
        }
        return json;
      } catch (JSONException e) {
        // JSON errors become an unchecked IllegalStateException, so callers get either a string or
        // an exception.
        throw new IllegalStateException(e);
      }
    }

    /**
     * Deserialize an item.
     *
     * @param storeValue The serialized item.
     * @return The deserialized item, or null if it cannot be read.
     */
    protected static StoredNotificationRecord fromJson(final Object storeValue) {
      try {
        // Non-string values, such as the reserved long and boolean keys, fail this cast; a null
        // value fails the length call. Like any parse error, both yield null.
        String json = ((String) storeValue);
        if (json.length() > ITEM_SIZE_LIMIT) {
          return null;
        }
        final JSONObject json2 = new JSONObject(json);
        final Intent intent = Intent.parseUri(json2.getString(KEY_INTENT), 0);
        // Intent, id and both timestamps are required, and a missing one makes the method return
        // null. Other fields are optional, and job id and source default to an empty string.
        final String notifId = json2.getString(KEY_NOTIFID);
        final long receivedTs = json2.getLong(KEY_TIMESTAMP_RECEIVED);
        final long retriedTs = json2.getLong(KEY_TIMESTAMP_LAST_RETRIED);
        Optional<Boolean> logEvent =
            json2.has(KEY_LOG_EVENT)
                ? Optional.of(json2.getBoolean(KEY_LOG_EVENT))
                : Optional.absent();
        Optional<Long> queueTimeMs =
            json2.has(KEY_QUEUE_TIMEMS)
                ? Optional.of(json2.getLong(KEY_QUEUE_TIMEMS))
                : Optional.absent();
        String jobId = json2.optString(KEY_JOB_ID);
        String source = json2.optString(KEY_SOURCE);
        Optional<Long> mqttProcessTimeMs =
            json2.has(KEY_MQTT_PROCESS_TIMEMS)
                ? Optional.of(json2.getLong(KEY_MQTT_PROCESS_TIMEMS))
                : Optional.absent();
        Optional<Long> ttlSeconds =
            json2.has(KEY_TTL) ? Optional.of(json2.getLong(KEY_TTL)) : Optional.absent();
        Optional<Boolean> isDelivered =
            json2.has(KEY_IS_DELIVERED)
                ? Optional.of(json2.getBoolean(KEY_IS_DELIVERED))
                : Optional.absent();
        Optional<Boolean> isTimeoutSent =
            json2.has(KEY_IS_TIMEOUT_SENT)
                ? Optional.of(json2.getBoolean(KEY_IS_TIMEOUT_SENT))
                : Optional.absent();
        Optional<Long> broadcastSentTs =
            json2.has(KEY_BROADCAST_SENT_TS)
                ? Optional.of(json2.getLong(KEY_BROADCAST_SENT_TS))
                : Optional.absent();
        StoredNotificationRecord item =
            new StoredNotificationRecord(
                intent,
                notifId,
                receivedTs,
                retriedTs,
                logEvent,
                queueTimeMs,
                jobId,
                source,
                mqttProcessTimeMs,
                ttlSeconds);
        // Flags are restored through the mark methods only when true, so a stored false comes back
        // as absent.
        if (isDelivered.isPresent() && (isDelivered.get())) {
          item.markDelivered();
        }
        if (isTimeoutSent.isPresent() && (isTimeoutSent.get())) {
          item.markTimeoutSent();
        }
        if (broadcastSentTs.isPresent()) {
          // Assigned directly to keep the stored time, since markBroadcastSent would take a new
          // time argument.
          item.broadcastSentTs = broadcastSentTs;
        }
        return item;
      } catch (final Exception e) {
        DebugLog.e(TAG, "Failed to deserialize notification item", e);
        return null;
      }
    }

    public void markDelivered() {
      this.isDelivered = Optional.of(true);
    }

    public boolean isDelivered() {
      return this.isDelivered.isPresent() && this.isDelivered.get();
    }

    /**
     * The first timestamp wins; later calls are ignored.
     */
    public void markBroadcastSent(long now) {
      if (!broadcastSentTs.isPresent()) {
        this.broadcastSentTs = Optional.of(now);
      }
    }

    public void markTimeoutSent() {
      this.isTimeoutSent = Optional.of(true);
    }

    @Override
    public boolean isTimeoutSent() {
      return this.isTimeoutSent.isPresent() && this.isTimeoutSent.get();
    }

    @Override
    public Optional<Long> getBroadcastSentTs() {
      return broadcastSentTs;
    }
  }
}
