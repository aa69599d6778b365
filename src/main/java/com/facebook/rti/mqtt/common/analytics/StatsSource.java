/*
 * Empty marker interface with no members; StatsBase implements it.
 */
package com.facebook.rti.mqtt.common.analytics;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.RUNTIME)
public interface StatsSource {}
