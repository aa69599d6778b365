package com.facebook.oxygen.common.firstparty.tos.base;

import android.content.Context;

import com.facebook.infer.annotation.Nullsafe;

import java.io.File;

/// A class representing a type of ToS.
@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class TosType {

  @Override
  public String toString() {
    // String concatenation in log and error messages shows the type name, e.g. META_TOS, instead
    // of the object identity.
    return getTypeName();
  }

  /**
   * Returns the file that stores information about the state of this ToS. The file may not exist.
   */
  public abstract File getFile(Context context);

  /**
   * Whether this ToS type is enabled or disabled
   */
  public abstract boolean isEnabled();

  /**
   * Returns the name of this type of ToS.
   */
  public abstract String getTypeName();
}
