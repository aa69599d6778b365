/*
 * Defines the enabled Meta ToS type, which TosFileStore counts as accepted exactly when
 * unrestricted.mode exists in the app's private restricted_mode directory.
 */
package com.facebook.oxygen.common.firstparty.tos;

import android.content.Context;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.oxygen.common.firstparty.tos.base.TosType;

import java.io.File;

/**
 * The ToS type signaling that the user has accepted the Meta ToS.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public final class MetaTos extends TosType {

  private static final String FILENAME = "unrestricted.mode";

  @Override
  public String getTypeName() {
    // TosType.toString returns this value, so it is the name that appears in listener failure
    // reports.
    return "META_TOS";
  }

  @Override
  public File getFile(Context context) {
    return new File(context.getDir("restricted_mode", Context.MODE_PRIVATE), FILENAME);
  }

  @Override
  public boolean isEnabled() {
    return true;
  }
}
