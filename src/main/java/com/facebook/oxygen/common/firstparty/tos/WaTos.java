/*
 * Defines the enabled WhatsApp ToS type, backed by whatsapp.tos in the private restricted_mode
 * directory; TosFileStore also counts it accepted when a shared-preferences flag is set.
 */
package com.facebook.oxygen.common.firstparty.tos;

import android.content.Context;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.oxygen.common.firstparty.tos.base.TosType;

import java.io.File;

/**
 * The ToS type signaling that the user has accepted the Whatsapp ToS.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public final class WaTos extends TosType {

  private static final String FILENAME = "whatsapp.tos";

  @Override
  public String getTypeName() {
    return "WA_TOS";
  }

  @Override
  public File getFile(Context context) {
    // Either this file or the preference flag keeps the type accepted, so revoking it removes
    // both.
    return new File(context.getDir("restricted_mode", Context.MODE_PRIVATE), FILENAME);
  }

  @Override
  public boolean isEnabled() {
    return true;
  }
}
