/*
 * Maps an event name to its SamplingConfig for the analytics logger.
 */
package com.facebook.streaming;

/** Tells the analytics logger how an event of a given name is sampled. */
public interface SamplingConfigSource {
  SamplingConfig getSamplingConfig(String eventName);
}
