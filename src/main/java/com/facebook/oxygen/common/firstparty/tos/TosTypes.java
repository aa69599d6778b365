package com.facebook.oxygen.common.firstparty.tos;

import android.util.Log;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.oxygen.common.device.DeviceFlags;
import com.facebook.oxygen.common.firstparty.tos.base.TosType;
import com.facebook.oxygen.common.firstparty.tos.temp.TempMetaTosType;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the ToS types known to the application.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public final class TosTypes {

  /**
   * The known ToS types.
   */
  public static final TosType metaTos = new MetaTos(); // Meta Terms of Service.
  public static final TosType waTos = new WaTos(); // Terms of Service named after WhatsApp.
  public static final TosType manusTos = new ManusTos(); // Terms of Service named after Manus.
  // Null unless the device flag is set and the class can be created.
  public static final TosType tempMetaTos = createTempMetaTos();

  /**
   * The order here is the order returned by getAllTypes and getEnabledTypes.
   */
  private static final TosType[] allTypes;

  static {
    // This block must stay after the field initializers because it reads tempMetaTos, and static
    // fields are assigned in textual order. tempMetaTos is added only if the flag is set and
    // creation succeeded.
    if (DeviceFlags.isTempMetaTosEnabled() && tempMetaTos != null) {
      allTypes =
          new TosType[] {metaTos, waTos, manusTos, tempMetaTos};
    } else {
      allTypes =
          new TosType[] {metaTos, waTos, manusTos};
    }
  }

  private static TosType createTempMetaTos() {
    TosType type = null;
    if (DeviceFlags.isTempMetaTosEnabled()) {
      try {
        // NoClassDefFoundError gets its own log message, and any other failure falls to the outer
        // catch. Either way the type stays null and class initialization continues.
        try {
          type = new TempMetaTosType();
        } catch (NoClassDefFoundError e) {
          Log.e("TosType", "TempMetaTosType class not found", e);
        }
      } catch (Throwable e) {
        Log.e("TosType", "Error creating TempMetaTosType", e);
      }
    }
    return type;
  }

  /**
   * Returns the list of all enabled TOS types.
   */
  public static List<TosType> getEnabledTypes() {
    List<TosType> list = new ArrayList<TosType>();
    for (TosType type : TosTypes.getAllTypes()) {
      if (type.isEnabled()) {
        list.add(type);
      }
    }
    return list;
  }

  /**
   * Returns a copy of the list of all ToS types enumerated by this class.
   *
   * The returned types may be disabled. To verify whether or not a type is enabled, call
   * isEnabled().
   */
  public static TosType[] getAllTypes() {
    // The array is cloned so callers cannot reorder or replace entries of the shared array.
    return allTypes.clone();
  }
}
