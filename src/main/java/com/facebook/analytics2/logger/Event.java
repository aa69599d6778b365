/*
 * Pooled event object. init fills it with a logger, names, a sampling result, two params maps from
 * the pool and the current time. Callers then add params, tags and priority. end() assembles the
 * top-level params, builds an EventRecord, passes it to the logger's event processor and releases
 * the Event back to the pool. Calls must run in that order, with end exactly once per init,
 * because end clears the maps and the logger.
 */
package com.facebook.analytics2.logger;

import com.facebook.analytics2.fabric.handler.EventLogType;
import com.facebook.analytics2.fabric.handler.EventRecord;
import com.facebook.crudolib.params.ParamsCollectionMap;
import com.facebook.sampling.SamplingResult;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One logged event while its caller fills it: params go into its "extra" map, tags onto the event
 * itself. end() hands it to the logger's event handler and returns it to the logger's pool. The
 * logger's shared dropped event takes nothing and sends nothing.
 */
public class Event extends BandwidthTask implements LogResult {
  /** Timestamp marks the event processor reads: normal and high priority. */
  private static final long NORMAL_PRIORITY = -1L;
  private static final long HIGH_PRIORITY = -2L;
  /**
   * Shared by all events. incrementAndGet gives each sent record a distinct, increasing number
   * that starts at 1.
   */
  private static final AtomicLong sequence = new AtomicLong();

  /**
   * Fixed at construction and untouched by init, so a dropped Event always stays dropped.
   */
  private final boolean dropped;
  private Analytics2Logger logger;
  private String marker;
  private String eventName;
  private EventLogType logType;
  private boolean sessionless;
  private String sessionId;
  private SamplingResult samplingResult;
  private ParamsCollectionMap params;
  private ParamsCollectionMap extra;
  private long timeMs;
  private boolean highPriority;

  Event() {
    this(false);
  }

  Event(boolean dropped) {
    this.dropped = dropped;
  }

  void init(
      Analytics2Logger logger,
      String marker,
      String eventName,
      EventLogType logType,
      boolean sessionless,
      String sessionId,
      SamplingResult samplingResult) {
    this.logger = logger;
    this.marker = marker;
    this.eventName = eventName;
    this.logType = logType;
    this.sessionless = sessionless;
    this.sessionId = sessionId;
    this.samplingResult = samplingResult;
    // Both maps are taken from the logger's pool on every init, because end passed the previous
    // ones on with the record and cleared these fields.
    this.params = logger.crudoThreadPool.acquireParams();
    this.extra = logger.crudoThreadPool.acquireParams();
    // The default time is now, and setLongParam can overwrite it before end.
    this.timeMs = System.currentTimeMillis();
    this.tags = 0;
    this.highPriority = false;
  }

  /** Clears the tags and the priority, keeping what init set. */
  void reset() {
    this.tags = 0;
    this.highPriority = false;
  }

  void setTags(long tags) {
    this.tags = tags;
  }

  /** Sends the event ahead of normal events. */
  public void setHighPriority(boolean highPriority) {
    this.highPriority = highPriority;
  }

  /** Sets the event's time (wall-clock ms). */
  @Override
  public BandwidthTask setLongParam(long value) {
    if (!dropped) {
      timeMs = value;
    }
    return this;
  }

  @Override
  public BandwidthTask putParam(String key, String value) {
    if (!dropped) {
      extra.put(key, value);
    }
    return this;
  }

  @Override
  public BandwidthTask putParam(String key, Number value) {
    if (!dropped) {
      extra.put(key, value);
    }
    return this;
  }

  @Override
  public BandwidthTask putParam(String key, Boolean value) {
    if (!dropped) {
      extra.put(key, value);
    }
    return this;
  }

  @Override
  public BandwidthTask putTag(String key, String value) {
    // Tags go into the top-level params map, while putParam writes into extra. A tag keyed "name",
    // "time" or "tags" is overwritten when end runs.
    if (!dropped) {
      params.put(key, value);
    }
    return this;
  }

  @Override
  public boolean isSampled() {
    return !dropped;
  }

  @Override
  public boolean isSuccess() {
    return !dropped;
  }

  /** The event's own params (its "extra" map); empty for the dropped event. */
  @Override
  public ParamsCollectionMap getEvent() {
    // The dropped event returns a new empty map on every call, so anything written through it is
    // discarded.
    return dropped ? new ParamsCollectionMap() : extra;
  }

  @Override
  public void end() {
    if (dropped) {
      return;
    }
    params.put("name", eventName);
    // Converts milliseconds to seconds as a double, so 1500 ms becomes 1.5.
    params.put("time", timeMs / 1000.0);
    // Locale.US keeps the lowercasing independent of the device's locale.
    params.put("log_type", logType.name().toLowerCase(Locale.US));
    params.put("session_id", sessionId);
    params.put("sessionless", sessionless);
    params.put("tags", tags);
    // The extra map is nested under the "extra" key, so params put by callers sit one level below
    // name, time and tags.
    params.put("extra", extra);
    // High priority selects the -2 mark and weight 1, and normal priority selects -1 and 0.
    // LoadSheddingInterceptor sheds records carrying -1. samplingResult must be non-null here,
    // because isAllowed is called on it.
    EventRecord record =
        new EventRecord(
            eventName,
            params,
            highPriority ? HIGH_PRIORITY : NORMAL_PRIORITY,
            sessionId,
            samplingResult,
            sequence.incrementAndGet(),
            highPriority ? 1L : 0L,
            samplingResult.isAllowed());
    record.setCategory(marker);
    // The logger is copied to a local before the fields are cleared, so the record can still be
    // handed on and the event released.
    Analytics2Logger owner = logger;
    params = null;
    extra = null;
    logger = null;
    owner.eventProcessorHolder.onEvent(record);
    // Released last, after every reference is cleared, so a reused Event holds no maps until init
    // runs again.
    owner.eventPool.release(this);
  }
}
