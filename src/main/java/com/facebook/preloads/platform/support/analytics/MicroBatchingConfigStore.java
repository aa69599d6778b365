/*
 * Caches micro-batching settings in shared preferences so they can be read later without going
 * back to the settings source. saveConfig copies each value from BatchingSettings under a key
 * built by prefKey, and records the clock time as the last fetch time. The getters read those keys
 * back and fall back to each enum constant's default when nothing has been saved. The three
 * collaborators are lazy providers, resolved only when a method calls get().
 */
package com.facebook.preloads.platform.support.analytics;

import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import android.content.SharedPreferences;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.Lazy;
import com.facebook.preloads.platform.support.settings.BatchingSettings;

import java.util.Objects;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class MicroBatchingConfigStore {
  private final Lazy<SharedPreferences> sharedPreferences =
      InjectorRegistry.getProvider(BindingIds.SHARED_PREFERENCES);
  private final Lazy<BatchingSettings> batchingSettings =
      Ultralight.getProvider(BindingIds.BATCHING_SETTINGS);
  private final Lazy<com.facebook.common.time.Clock> clock = InjectorRegistry.getProvider(BindingIds.CLOCK);

  /**
   * The factory ignores all three arguments and returns a new store on each call; an instance
   * holds no state of its own beyond its providers.
   */
  public static final MicroBatchingConfigStore create(
      int i, Injector injector, Object obj) {
    return new MicroBatchingConfigStore();
  }

  boolean isMicroBatchingEnabled() {
    return readBoolPref(SharedPrefBool.micro_batching_enabled);
  }

  boolean isNotifyBatchReady() {
    return readBoolPref(SharedPrefBool.notify_batch_ready);
  }

  int getMultiBatchPayloadSize() {
    return readIntPref(SharedPrefInt.multi_batch_payload_size);
  }

  int getMicrobatchInMemBatchAmount() {
    return readIntPref(SharedPrefInt.microbatch_in_mem_batch_amount);
  }

  int getMicroBatchRealtimeExemptLatency() {
    return readIntPref(SharedPrefInt.micro_batch_realtime_exempt_latency);
  }

  int getMicroBatchRegularExemptLatency() {
    return readIntPref(SharedPrefInt.micro_batch_regular_exempt_latency);
  }

  int getLatencyWindowMultiplier() {
    return readIntPref(SharedPrefInt.latency_window_multiplier);
  }

  boolean useCatchUpScheduling() {
    return readBoolPref(SharedPrefBool.use_catch_up_scheduling);
  }

  int getInMemoryUploadDelay() {
    return readIntPref(SharedPrefInt.in_memory_upload_delay);
  }

  boolean useLocalBroadcast() {
    return readBoolPref(SharedPrefBool.use_local_broadcast);
  }

  boolean useExecutor() {
    return readBoolPref(SharedPrefBool.use_executor);
  }

  /**
   * Splits the stored comma-separated list, so "a,b" gives two event names; String.split drops
   * trailing empty entries, so "a,b," also gives two.
   */
  String[] getUnbatchedEvents() {
    return readStrPref(SharedPrefStr.unbatched_events).split(",");
  }

  /**
   * Returns zero until saveConfig has run once, since that is the default passed to getLong.
   */
  long getLastFetchTime() {
    return sharedPreferences.get().getLong("MicroBatchingConfig_lastFetchTime", 0);
  }

  // Copies the current batching settings into shared preferences together with the fetch time.
  void saveConfig() {
    // All keys go into one editor and one apply(), so the in-memory preferences change together
    // while apply writes to disk asynchronously. The fetch time comes from the clock at save time,
    // not from the settings.
    sharedPreferences.get()
        .edit()
        .putLong("MicroBatchingConfig_lastFetchTime", this.clock.get().now())
        .putBoolean(
            prefKey(SharedPrefBool.micro_batching_enabled),
            MicroBatchingParams.Reader.microBatchingEnabled(this.batchingSettings.get()))
        .putBoolean(
            prefKey(SharedPrefBool.notify_batch_ready),
            MicroBatchingParams.Reader.notifyBatchReady(this.batchingSettings.get()))
        .putBoolean(
            prefKey(SharedPrefBool.use_catch_up_scheduling),
            MicroBatchingParams.Reader.useCatchUpScheduling(this.batchingSettings.get()))
        .putBoolean(
            prefKey(SharedPrefBool.use_executor),
            MicroBatchingParams.Reader.useExecutor(this.batchingSettings.get()))
        .putBoolean(
            prefKey(SharedPrefBool.use_local_broadcast),
            MicroBatchingParams.Reader.useLocalBroadcast(this.batchingSettings.get()))
        .putInt(
            prefKey(SharedPrefInt.in_memory_upload_delay),
            (int) MicroBatchingParams.Reader.inMemoryUploadDelay(this.batchingSettings.get()))
        .putInt(
            prefKey(SharedPrefInt.latency_window_multiplier),
            (int) MicroBatchingParams.Reader.latencyWindowMultiplier(this.batchingSettings.get()))
        .putInt(
            prefKey(SharedPrefInt.micro_batch_periodic_upload_delay),
            (int) MicroBatchingParams.Reader.microBatchPeriodicUploadDelay(
                this.batchingSettings.get()))
        .putInt(
            prefKey(SharedPrefInt.micro_batch_realtime_exempt_latency),
            (int) MicroBatchingParams.Reader.microBatchRealtimeExemptLatency(
                this.batchingSettings.get()))
        .putInt(
            prefKey(SharedPrefInt.micro_batch_regular_exempt_latency),
            (int) MicroBatchingParams.Reader.microBatchRegularExemptLatency(
                this.batchingSettings.get()))
        .putInt(
            prefKey(SharedPrefInt.microbatch_in_mem_batch_amount),
            (int) MicroBatchingParams.Reader.microbatchInMemBatchAmount(
                this.batchingSettings.get()))
        .putInt(
            prefKey(SharedPrefInt.multi_batch_payload_size),
            (int) MicroBatchingParams.Reader.multiBatchPayloadSize(this.batchingSettings.get()))
        .putString(
            prefKey(SharedPrefStr.unbatched_events),
            MicroBatchingParams.Reader.unbatchedEvents(this.batchingSettings.get()))
        .apply();
  }

  /**
   * Returns the constant's default when the key is absent; for example, useLocalBroadcast reads
   * true before any save.
   */
  private boolean readBoolPref(SharedPrefBool pref) {
    return sharedPreferences.get().getBoolean(prefKey(pref), pref.mDefaultVal);
  }

  private int readIntPref(SharedPrefInt pref) {
    return sharedPreferences.get().getInt(prefKey(pref), pref.mDefaultVal);
  }

  /**
   * getString returns the default when the key is absent; requireNonNull makes any null result
   * throw a NullPointerException instead of reaching callers such as getUnbatchedEvents.
   */
  private String readStrPref(SharedPrefStr pref) {
    return Objects.requireNonNull(
        sharedPreferences.get().getString(prefKey(pref), pref.mDefaultVal));
  }

  /**
   * Builds the key from the prefix and the constant name, so use_executor becomes
   * "MicroBatchingConfig_use_executor"; renaming a constant leaves values saved under the old key
   * unread.
   */
  private static String prefKey(SharedPrefBool pref) {
    return "MicroBatchingConfig_" + pref.name();
  }

  private static String prefKey(SharedPrefInt pref) {
    return "MicroBatchingConfig_" + pref.name();
  }

  private static String prefKey(SharedPrefStr pref) {
    return "MicroBatchingConfig_" + pref.name();
  }

  /**
   * Constant names are part of the stored keys, so the keys saveConfig writes and the keys the
   * getters read stay in step only while these names stay unchanged.
   */
  enum SharedPrefBool {
    micro_batching_enabled(false),
    notify_batch_ready(false),
    use_catch_up_scheduling(false),
    use_executor(false),
    use_local_broadcast(true);

    /**
     * readBoolPref reads this directly, since a nested enum's private fields are visible to the
     * enclosing class.
     */
    private final boolean mDefaultVal;

    SharedPrefBool(boolean defaultVal) {
      mDefaultVal = defaultVal;
    }
  }

  /**
   * These defaults are used until saveConfig writes a value; the regular exempt latency defaults
   * to 15 * 60_000 = 900000.
   */
  enum SharedPrefInt {
    in_memory_upload_delay(60_000),
    latency_window_multiplier(2),
    micro_batch_periodic_upload_delay(-1),
    micro_batch_realtime_exempt_latency(0),
    micro_batch_regular_exempt_latency(15 * 60_000),
    microbatch_in_mem_batch_amount(60),
    multi_batch_payload_size(20_000);

    private final int mDefaultVal;

    SharedPrefInt(int defaultVal) {
      mDefaultVal = defaultVal;
    }
  }

  enum SharedPrefStr {
    unbatched_events("");

    private final String mDefaultVal;

    SharedPrefStr(String defaultVal) {
      mDefaultVal = defaultVal;
    }
  }
}
