/*
 * Abstract base that Event extends. Its setters return the task so calls can be chained, and end()
 * closes the task.
 */
package com.facebook.analytics2.logger;

import com.facebook.crudolib.params.ParamsCollectionMap;

/**
 * An event being filled by its caller: params and tags are put on it, then end() hands it on. The
 * bit flags of EventTagManager accumulate in tags.
 */
public abstract class BandwidthTask {
  protected long tags;

  public void addTag(long tag) {
    // Merges bits with OR, so adding 0b01 and then 0b10 gives 0b11, and adding a bit that is
    // already set changes nothing.
    tags |= tag;
  }

  public abstract BandwidthTask setLongParam(long value);

  public abstract BandwidthTask putParam(String key, String value);

  public abstract BandwidthTask putParam(String key, Number value);

  public abstract BandwidthTask putParam(String key, Boolean value);

  public abstract BandwidthTask putTag(String key, String value);

  public abstract boolean isSampled();

  public abstract ParamsCollectionMap getEvent();

  public abstract void end();
}
