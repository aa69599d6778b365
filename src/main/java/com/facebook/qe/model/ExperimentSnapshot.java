/*
 * Holds an experiment's name, its enabled flag and its parameters sorted by key string.
 */
package com.facebook.qe.model;

import com.facebook.infer.annotation.Nullsafe;

import java.util.SortedMap;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class ExperimentSnapshot {
  public boolean enabled;
  public String name;
  public SortedMap<String, ExperimentParam> parameters;
}
