/*
 * Maps a class, optionally paired with an annotation class, to an integer binding id. The first id
 * lookup fills a static table under a class-wide lock. Each lookup then checks the static table,
 * then the fallback table. If either table lookup throws a RuntimeException, the id comes from
 * RuntimeBindingIds instead. If no id has been found and RuntimeFallback is enabled,
 * RuntimeBindingIds is asked as well, and its -1 result becomes null.
 */
package com.facebook.ultralight;

import android.os.Build;
import android.os.Trace;

import com.facebook.inject.RuntimeBindingIds;

import java.util.HashMap;

public class ULStaticFallback {

    private static final HashMap<ClassPair, Integer> classIds =
            new HashMap<ClassPair, Integer>();
    private static final HashMap<ClassPair, Integer> fallbackClassIds =
            new HashMap<ClassPair, Integer>();

    private static final HashMap<Integer, String> idNames =
            new HashMap<Integer, String>();

    public static final Boolean ENABLED = false;

    // Fills the static id map on first use.
    private static final synchronized HashMap<ClassPair, Integer> getClassIdMap() {
        // A non-empty map means the table is already filled, so the check doubles as the init
        // flag. The method is synchronized, so concurrent first calls cannot register the entries
        // twice.
        if (!classIds.isEmpty()) return classIds;
        // Trace sections need API 18. The same version check guards endSection, so begin and end
        // stay paired.
        if (Build.VERSION.SDK_INT >= 18) Api18Utils.beginSection("UltralightStaticFallback.init");

        // Every entry here is registered with a null annotation. So a lookup that pairs a class
        // with a non-null annotation never finds its id in this table.
        register(com.facebook.oxygen.services.storage.db.FirstPartyStorageDatabaseHelper.class, null, UltralightIds.resolve(370));
        register(com.facebook.oxygen.services.storage.db.StorageCache.class, null, UltralightIds.resolve(363));
        register(com.facebook.oxygen.services.storage.db.FirstPartyStorageDatabaseSchema.class, null, UltralightIds.resolve(369));
        register(com.facebook.oxygen.services.storage.db.FirstPartyStorageTableSchema.class, null, UltralightIds.resolve(368));
        register(com.facebook.oxygen.services.storage.db.StorageCrypto.class, null, UltralightIds.resolve(367));
        register(com.facebook.oxygen.services.storage.db.FirstPartyStorageDao.class, null, UltralightIds.resolve(366));
        register(com.facebook.oxygen.common.errorreporting.api.ErrorReporter.class, null, UltralightIds.resolve(189));
        register(com.facebook.common.time.Clock.class, null, UltralightIds.resolve(365));
        register(com.facebook.oxygen.common.strictmode.UiThreadDatabaseChecker.class, null, UltralightIds.resolve(364));
        if (Build.VERSION.SDK_INT >= 18) Api18Utils.endSection();

        return classIds;
    }

    /**
     * Writes to classIds without its own lock. It is only called from inside the synchronized
     * getClassIdMap.
     */
    private static void register(Class type, Class annot, int id) {
        classIds.put(new ClassPair(type, annot), id);
    }

    private static final synchronized HashMap<ClassPair, Integer> getFallbackClassIdMap() {
        return fallbackClassIds;
    }

    public static final Integer getClassId(Class type) {
        Integer id = null;
        try {
            id = getClassIdMap().get(new ClassPair(type, null));
        if (id == null) id = getFallbackClassIdMap().get(new ClassPair(type, null));
        } catch (RuntimeException probInJava) {
            id = RuntimeBindingIds.lookup(type, null);
            if (id == -1) {
                throw probInJava;
            }
        }
        // If no static id was found and the runtime fallback is enabled, look the id up at runtime.
        if (id == null && com.facebook.fallback.RuntimeFallback.isEnabled()) {
            id = RuntimeBindingIds.lookup(type, null);
            if (id == -1) {
                id = null;
            }
        }
        return id;
    }

    public static final Integer getClassIdForPair(Class type, Class annot) {
        // A null annotation is handed to getClassId, so both methods share one path for plain
        // class keys.
        if (annot == null) return getClassId(type);

        HashMap<ClassPair, Integer> classIdMap = getClassIdMap();
        ClassPair key = new ClassPair(type, annot);
        Integer id = null;
        try {
        id = classIdMap.get(key);
        if (id == null) {
          id = getFallbackClassIdMap().get(key);
        }
        } catch (RuntimeException probInJava) {
            id = RuntimeBindingIds.lookup(type, annot);
            if (id == -1) {
                throw probInJava;
            }
        }
        // If no static id was found and the runtime fallback is enabled, look the id up at runtime.
        if (id == null && com.facebook.fallback.RuntimeFallback.isEnabled()) {
            id = RuntimeBindingIds.lookup(type, annot);
            if (id == -1) {
                id = null;
            }
        }
        return id;
    }

    @com.facebook.build.annotations.KeepClass
    private static class Api18Utils {
        static void beginSection(String name) {
            Trace.beginSection(name);
        }
        static void endSection() {
            Trace.endSection();
        }
    }

}
