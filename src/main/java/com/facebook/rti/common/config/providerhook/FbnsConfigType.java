/*
 * Chooses between a default and an override config provider in FbnsConfigProviderHook.
 */
package com.facebook.rti.common.config.providerhook;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(value = Nullsafe.Mode.RUNTIME)
public enum FbnsConfigType {
  DEFAULT,
  OVERRIDE
}
