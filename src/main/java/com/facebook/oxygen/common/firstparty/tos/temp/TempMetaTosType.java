/*
 * Names one ToS type and points it at temp_unrestricted.mode in the app-private restricted_mode
 * directory. Its enabled state is read from DeviceFlags on every call.
 */
package com.facebook.oxygen.common.firstparty.tos.temp;

import android.content.Context;

import com.facebook.oxygen.common.device.DeviceFlags;
import com.facebook.oxygen.common.firstparty.tos.base.TosType;

import java.io.File;

/**
 * A temporary Meta ToS, kept beside the others in the restricted-mode directory; it is enabled
 * only on devices whose flag turns it on.
 */
public final class TempMetaTosType extends TosType {

  private static final String FILENAME = "temp_unrestricted.mode";

  @Override
  public String getTypeName() {
    return "TEMP_META_TOS";
  }

  @Override
  public File getFile(Context context) {
    // Context.getDir creates the directory if it is absent; the file itself is not created here.
    return new File(context.getDir("restricted_mode", Context.MODE_PRIVATE), FILENAME);
  }

  @Override
  public boolean isEnabled() {
    return DeviceFlags.isTempMetaTosEnabled();
  }
}
