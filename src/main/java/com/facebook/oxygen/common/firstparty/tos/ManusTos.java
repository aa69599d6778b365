/*
 * Defines a ToS type that TosTypes lists but that reports itself disabled, so getEnabledTypes
 * leaves it out while TosFileStore still caches whether its marker file exists.
 */
package com.facebook.oxygen.common.firstparty.tos;

import android.content.Context;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.oxygen.common.firstparty.tos.base.TosType;

import java.io.File;

/**
 * The ToS type signaling that the user has accepted the MANUS ToS.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public final class ManusTos extends TosType {

  private static final String FILENAME = "manus.tos";

  @Override
  public String getTypeName() {
    return "MANUS_TOS";
  }

  @Override
  public File getFile(Context context) {
    // All ToS types share the private restricted_mode directory; only the file name tells their
    // markers apart.
    return new File(context.getDir("restricted_mode", Context.MODE_PRIVATE), FILENAME);
  }

  @Override
  public boolean isEnabled() {
    return false;
  }
}
