/*
 * Supplies a string map of extras, registered through FlytrapLogger.setExtraProvider.
 */
package com.facebook.rti.common.logging;

import com.facebook.infer.annotation.Nullsafe;

import java.util.Map;

@Nullsafe(Nullsafe.Mode.LOCAL)
public interface ExtraProvider {
  Map<String, String> getExtras();
}
