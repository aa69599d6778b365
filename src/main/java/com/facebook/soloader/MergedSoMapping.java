/*
 * Maps short library names to the library they are merged into, and runs a native per-library
 * initialization hook for each. invokeJniOnLoad sends a name to its matching static native method
 * in the nested class and throws if the name is unknown or the hook reports failure.
 * getMergedLibraryName accepts the same fifteen names, reports "notifgateway" for each of them and
 * returns null for any other name. Names are given without the "lib" prefix or ".so" suffix, while
 * the native method names carry both, with hyphens written as underscores. The class holds no
 * state.
 */
package com.facebook.soloader;

class MergedSoMapping {

    /**
     * Holds one static native hook per library; calling a hook whose native implementation has not
     * been registered throws UnsatisfiedLinkError.
     */
    static class Invoke_JNI_OnLoad {
        static native int libfbgloginit_so();
        static native int libsimplejni_so();
        static native int libasyncexecutor_so();
        static native int libglog_so();
        static native int libfb_so();
        static native int libdouble_conversion_so();
        static native int libfbsofterror_so();
        static native int libfmt_so();
        static native int libfbjni_so();
        static native int librs_streamhandler_jni_so();
        static native int libnotifgateway_jni_so();
        static native int librs_streamgrouphandler_jni_so();
        static native int libnotifgateway_stream_jni_so();
        static native int libmsysjniutils_so();
        static native int libmnscertificateverifier_so();
    }

    /**
     * The name must match a case exactly, so "double-conversion" runs libdouble_conversion_so and
     * "libfmt.so" is rejected. An unknown name throws IllegalArgumentException before any native
     * call, and a null name throws NullPointerException at the switch.
     */
    static void invokeJniOnLoad(String library) {
        int ret = -1;
        switch (library) {
            case "fbgloginit":
                ret = Invoke_JNI_OnLoad.libfbgloginit_so();
                break;
            case "simplejni":
                ret = Invoke_JNI_OnLoad.libsimplejni_so();
                break;
            case "asyncexecutor":
                ret = Invoke_JNI_OnLoad.libasyncexecutor_so();
                break;
            case "glog":
                ret = Invoke_JNI_OnLoad.libglog_so();
                break;
            case "fb":
                ret = Invoke_JNI_OnLoad.libfb_so();
                break;
            case "double-conversion":
                ret = Invoke_JNI_OnLoad.libdouble_conversion_so();
                break;
            case "fbsofterror":
                ret = Invoke_JNI_OnLoad.libfbsofterror_so();
                break;
            case "fmt":
                ret = Invoke_JNI_OnLoad.libfmt_so();
                break;
            case "fbjni":
                ret = Invoke_JNI_OnLoad.libfbjni_so();
                break;
            case "rs-streamhandler-jni":
                ret = Invoke_JNI_OnLoad.librs_streamhandler_jni_so();
                break;
            case "notifgateway-jni":
                ret = Invoke_JNI_OnLoad.libnotifgateway_jni_so();
                break;
            case "rs-streamgrouphandler-jni":
                ret = Invoke_JNI_OnLoad.librs_streamgrouphandler_jni_so();
                break;
            case "notifgateway-stream-jni":
                ret = Invoke_JNI_OnLoad.libnotifgateway_stream_jni_so();
                break;
            case "msysjniutils":
                ret = Invoke_JNI_OnLoad.libmsysjniutils_so();
                break;
            case "mnscertificateverifier":
                ret = Invoke_JNI_OnLoad.libmnscertificateverifier_so();
                break;
            default:
                throw new IllegalArgumentException("Unknown library: " + library);
        }

        // Only a return value of 0 counts as success; any other value, such as -1, becomes an
        // UnsatisfiedLinkError.
        if (ret != 0) {
            throw new UnsatisfiedLinkError("Failed to invoke native library JNI_OnLoad");
        }
    }

    /**
     * Each listed name maps to "notifgateway", so "fmt" gives "notifgateway". A null name throws
     * NullPointerException at the switch.
     */
    static String getMergedLibraryName(String library) {
        String mergedLib = null;
        switch (library) {
            case "notifgateway-stream-jni":
            case "msysjniutils":
            case "rs-streamgrouphandler-jni":
            case "notifgateway-jni":
            case "mnscertificateverifier":
            case "rs-streamhandler-jni":
            case "glog":
            case "double-conversion":
            case "fbsofterror":
            case "fmt":
            case "fbjni":
            case "fb":
            case "simplejni":
            case "fbgloginit":
            case "asyncexecutor":
                mergedLib = "notifgateway";
                break;
            default:
                mergedLib = null;
        }

        // The fallback is consulted only for names outside the list, and it returns null for those
        // too.
        if (mergedLib == null) {
            mergedLib = resolveFallbackName(library);
        }

        return mergedLib;
    }

    // No fallback mappings are defined; every other library resolves to null.
    private static String resolveFallbackName(String library) {
        switch (library) {
            default:
                return null;
        }
    }

}
