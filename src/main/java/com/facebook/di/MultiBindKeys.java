/*
 * Only slots that stand for multibound sets have an array, so the key numbers skip. Empty arrays
 * are sets that exist but have no members. One binder id may be in several sets.
 */
package com.facebook.di;

/**
 * The members of each multibound set: KEY_<n> lists the binder ids of the slots whose objects are
 * of the element type of the set at slot n, in the order they are handed out.
 */
public final class MultiBindKeys {

  /**
   * For example, the set at slot 0 hands out the object of binder id 1, then the object of binder
   * id 4.
   */
  static final int[] KEY_0 = {1, 4};
  static final int[] KEY_2 = {};
  static final int[] KEY_7 = {};
  static final int[] KEY_12 = {19, 64, 73, 88, 115, 122, 125, 421};
  static final int[] KEY_14 = {46, 48, 60, 61, 83, 97, 99, 111};
  /**
   * Slots 16, 17 and 182 all list only 13, so each of those sets holds the same single binding.
   */
  static final int[] KEY_16 = {13};
  static final int[] KEY_17 = {13};
  static final int[] KEY_20 = {};
  static final int[] KEY_24 = {};
  static final int[] KEY_26 = {27};
  static final int[] KEY_30 = {64};
  static final int[] KEY_35 = {};
  static final int[] KEY_37 = {};
  static final int[] KEY_39 = {};
  static final int[] KEY_45 = {50, 61};
  // Battery-bound periodic work: the tasks that need no network (partner id, terms state, first-party
  // trigger, helium state, mobile-config state, storage check, status).
  static final int[] KEY_47 = {73, 94, 96, 100, 105, 106, 108};
  static final int[] KEY_49 = {};
  // Connectivity-bound periodic work: the fetches over the HTTP stack (config, experiments, gates).
  static final int[] KEY_52 = {58, 110, 114};
  static final int[] KEY_55 = {};
  static final int[] KEY_57 = {};
  static final int[] KEY_62 = {};
  static final int[] KEY_63 = {};
  static final int[] KEY_66 = {82};
  static final int[] KEY_68 = {};
  static final int[] KEY_74 = {};
  /**
   * Several ids here also appear in KEY_12 and KEY_14; each set keeps its own list, so adding a
   * binding to one set does not add it to the others.
   */
  static final int[] KEY_87 = {46, 48, 73, 83, 111, 122, 125};
  static final int[] KEY_98 = {97, 99};
  static final int[] KEY_104 = {53, 75, 84, 89, 91, 101, 107, 109, 112, 123, 126, 128};
  static final int[] KEY_116 = {};
  static final int[] KEY_182 = {13};
  static final int[] KEY_183 = {};
  static final int[] KEY_202 = {44, 51, 54};
  static final int[] KEY_216 = {25};
  static final int[] KEY_220 = {};
  static final int[] KEY_229 = {};
  static final int[] KEY_230 = {};
  static final int[] KEY_236 = {};
  static final int[] KEY_261 = {};
  static final int[] KEY_265 = {};
  static final int[] KEY_266 = {};
  static final int[] KEY_281 = {};
  static final int[] KEY_282 = {};
  static final int[] KEY_291 = {};
  static final int[] KEY_306 = {};
  static final int[] KEY_307 = {};
  static final int[] KEY_309 = {};
  static final int[] KEY_320 = {};
  static final int[] KEY_321 = {};
  static final int[] KEY_325 = {111};
  static final int[] KEY_334 = {};
  static final int[] KEY_362 = {};
}
