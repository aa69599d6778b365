/*
 * Checks and copies IPC bundles. requireKey and optionalKey differ only in how they treat an
 * absent key. For a present key, both call checkType, which rejects any value that is not an
 * instance of the expected class.
 */
package com.facebook.oxygen.common.util;

import android.os.Bundle;

import com.facebook.infer.annotation.Nullsafe;

/**
 * Checks and copies of the bundles that IPC requests and responses travel in.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public final class BundleUtils {

  private BundleUtils() {
  }

  /** A shallow copy, so the caller's later changes to the bundle do not reach the copy. */
  public static Bundle copy(Bundle bundle) {
    // Only the top-level mapping is duplicated; mutable values such as nested bundles or arrays
    // are still shared with the original.
    return new Bundle(bundle);
  }

  /**
   * @throws IllegalArgumentException if the key is absent or its value is not of the given type.
   */
  public static void requireKey(Bundle bundle, String key, Class<?> type) {
    // Absence is tested separately from the type, so a missing key and a key that holds null
    // produce different messages.
    if (!bundle.containsKey(key)) {
      throw new IllegalArgumentException("Missing required key: " + key);
    }
    checkType(bundle, key, type);
  }

  /**
   * @throws IllegalArgumentException if the key is present and its value is not of the given type.
   */
  public static void optionalKey(Bundle bundle, String key, Class<?> type) {
    if (bundle.containsKey(key)) {
      checkType(bundle, key, type);
    }
  }

  private static void checkType(Bundle bundle, String key, Class<?> type) {
    Object value = bundle.get(key);
    // isInstance is false for null, so a key mapped to null fails here with "holds null", while
    // subclasses of the type pass.
    if (!type.isInstance(value)) {
      throw new IllegalArgumentException(
          "Key " + key + " holds " + (value == null ? "null" : value.getClass().getName())
              + ", expected " + type.getName());
    }
  }
}
