/*
 * Each read uses reflection to find the QeParams or QeParamKeys constant whose declared type and
 * value match the given id. It then reads that constant's synced string from the shared
 * preferences and parses it. universeId takes no part in any read. Nothing is cached, so every
 * read rescans the constants.
 */
package com.facebook.oxygen.common.qesync;

import android.content.SharedPreferences;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.qe.api.QeParamProvider;
import com.facebook.qe.params.QeParamKeys;
import com.facebook.qe.params.QeParams;

import java.lang.reflect.Field;
import java.util.Locale;

import javax.annotation.Nullable;

/**
 * The app's experiment parameters, read from the experiment values the sync keeps under
 * {@code /qe/value/<experiment>}: each parameter of QeParams and QeParamKeys is the experiment of
 * its own name in lower case (FEATURE_ENABLED is {@code feature_enabled}). A parameter that was
 * never synced, or whose value does not parse, reads as the caller's default.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class SyncedQeParamProvider implements QeParamProvider {
  private final InjectProvider<SharedPreferences> prefs =
      InjectorRegistry.getProvider(BindingIds.SHARED_PREFERENCES);
  private final InjectProvider<QeSyncTrigger> syncTrigger =
      InjectorRegistry.getProvider(BindingIds.QE_SYNC_TRIGGER);

  public static final SyncedQeParamProvider create(int id, InjectionContext context, Object opaque) {
    return new SyncedQeParamProvider();
  }

  @Override
  public String getString(int universeId, char type, String keyString) {
    // The char type is the id; keyString comes back when nothing is synced.
    String value = synced(char.class, type);
    return value == null ? keyString : value;
  }

  /** A keyId other than 0 also starts a sync, whose values later reads get. */
  @Override
  public String getStringForKey(int universeId, int keyId, char type, String def) {
    // keyId only decides whether a sync starts; the value returned is the one stored before that
    // sync ends.
    if (keyId != 0) {
      syncTrigger.get().refresh();
    }
    return getString(universeId, type, def);
  }

  @Override
  public int getInt(int universeId, int keyId, int defaultValue) {
    String value = synced(int.class, keyId);
    try {
      // parseInt does not trim: "12" gives 12, while " 12" or "abc" give defaultValue.
      return value == null ? defaultValue : Integer.parseInt(value);
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  @Override
  public boolean getBooleanForKey(int universeId, short keyId, boolean def) {
    String value = synced(short.class, keyId);
    // parseBoolean gives true for "true" in any case; any other stored text, such as "1", gives
    // false rather than def.
    return value == null ? def : Boolean.parseBoolean(value);
  }

  /** The parameter is the flag field; keyId 0 names no other key. */
  @Override
  public boolean getBoolean(int universeId, int keyId, short flagField, boolean def) {
    return getBooleanForKey(universeId, flagField, def);
  }

  /** The synced value of the parameter of this id among the constants of this type, or null. */
  @Nullable
  private String synced(Class<?> type, Object id) {
    for (Class<?> params : new Class<?>[] {QeParams.class, QeParamKeys.class}) {
      for (Field field : params.getFields()) {
        try {
          // The id comes boxed and must equal the value of a field of exactly this type: keyId 5
          // finds an int constant 5 but never a short one. QeParams is searched before
          // QeParamKeys.
          if (field.getType() == type && id.equals(field.get(null))) {
            return prefs.get().getString(
                QeSyncFetcher.VALUE_PREFIX + field.getName().toLowerCase(Locale.US), null);
          }
        } catch (IllegalAccessException e) {
          throw new IllegalStateException(e);
        }
      }
    }
    return null;
  }
}
