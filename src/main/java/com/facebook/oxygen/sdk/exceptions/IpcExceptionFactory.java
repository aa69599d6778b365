package com.facebook.oxygen.sdk.exceptions;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcel;

import com.facebook.infer.annotation.Nullsafe;
import com.google.common.base.Preconditions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

/**
 * Factory for creating IPC-friendly exception bundles
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class IpcExceptionFactory {

    private static final int PROTOCOL_VERSION = 1;

    // === exception bundle keys
    private static final String PROTOCOL_VERSION_KEY = "protocol_version";

    private static final String ERROR_CODE_KEY = "error_code";

    private static final String EXCEPTION_KEY = "exception";

    private static final String SERIALIZATION_RESULT_KEY = "serialization_result";

    private static final String STRINGIFIED_EXCEPTION_KEY = "stringified_exception";

    private static final String EXCEPTION_HIERARCHIES_KEY = "exception_hierarchies";

    // === exception categories
    /** Unknown **/
    private static final int CATEGORY_UNKNOWN = 1;

    /** Generic runtime error **/
    private static final int CATEGORY_GENERIC = 1_00;

    /** Unsupported feature exception **/
    public static final int CATEGORY_UNSUPPORTED_FEATURE = 1_01;

    /** Invalid arguments exception **/
    public static final int CATEGORY_INVALID_ARGUMENTS = 1_02;

    /** NPE exception **/
    public static final int CATEGORY_NULL = 1_03;

    /** Security exception **/
    public static final int CATEGORY_SECURITY = 1_04;

    /** Generic IO exception **/
    private static final int CATEGORY_IO = 2_00;

    /** Socket issues, special case of IO **/
    private static final int CATEGORY_SOCKET = 2_01;

    private ExceptionLogger logger;

    public IpcExceptionFactory(ExceptionLogger logger) {
        this.logger = logger;
    }

    /**
     * Return an IPC-friendly bundle containing the Throwable given.
     *
     * @param t the {@link Throwable} to convert
     *
     * @return a Bundle containing the thrown exception
     */
    public Bundle createBundle(Throwable t) {
        Preconditions.checkNotNull(t);

        Bundle exceptionBundle = new Bundle();
        exceptionBundle.putInt(PROTOCOL_VERSION_KEY, PROTOCOL_VERSION);
        exceptionBundle.putInt(ERROR_CODE_KEY, errorCode(t));
        // Writing into a throwaway parcel forces serialization now, inside the try, so a
        // non-serializable exception fails here rather than later when the outer bundle is sent.
        // SERIALIZATION_RESULT_KEY is only ever set, to false, on failure.
        putSerializedException(exceptionBundle, t);
        putStringifiedException(exceptionBundle, t);

        List<List<String>> hierarchies = exceptionHierarchies(t);
        exceptionBundle.putStringArrayList(
                EXCEPTION_HIERARCHIES_KEY,
                flattenHierarchies(hierarchies));

        return exceptionBundle;
    }

    void putSerializedException(Bundle exceptionBundle, Throwable t) {
        Parcel parcel = Parcel.obtain();

        try {
            Bundle serializedExceptionBundle = new Bundle();
            serializedExceptionBundle.putSerializable(EXCEPTION_KEY, t);
            serializedExceptionBundle.writeToParcel(parcel, 0);
            exceptionBundle.putParcelable(EXCEPTION_KEY, serializedExceptionBundle);
        } catch (Throwable throwable) {
            // this could fail if there's something wrong about the exception itself.
            // something that isn't serializable
            logger.log("IpcExceptionFactory_SERIALIZATION_FAILED", throwable);

            // This makes sure no partial exception entry stays behind after a failure.
            exceptionBundle.remove(EXCEPTION_KEY);
            exceptionBundle.putBoolean(SERIALIZATION_RESULT_KEY, false);
        }

        // This is reached after both success and failure, because the catch takes every Throwable.
        parcel.recycle();
    }

    @SuppressLint("BadMethodUse-java.lang.String.length")
    void putStringifiedException(Bundle exceptionBundle, Throwable t) {
        try {
            // stringify exception
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(baos);
            t.printStackTrace(ps);
            ps.close();
            String exceptionString = new String(baos.toByteArray());

            // index out of bounds protection
            int size = 2048;
            // The trace is capped at 2048 characters. For example, a 5000-character trace keeps
            // its first 2048 characters, and a 300-character one is kept whole. Calling substring
            // with an end past the string length would throw.
            size = Math.min(exceptionString.length(), size);

            exceptionBundle.putString(
                    STRINGIFIED_EXCEPTION_KEY,
                    exceptionString.substring(0, size));
        } catch (Throwable throwable) {
            // this could fail for obvious reasons - OOM, StackOverflow, etc
            // we log the failure and fall back to the exception's toString()
            logger.log("IpcExceptionFactory_STRINGIFICATION_FAILED", throwable);
            // The fallback is a single line and stays uncapped.
            exceptionBundle.putString(
                    STRINGIFIED_EXCEPTION_KEY,
                    t.toString());
        }
    }

    /**
     * Subclasses must be tested before their superclasses. SocketException extends IOException,
     * and the first four types are RuntimeExceptions. Errors and other checked exceptions map to
     * CATEGORY_UNKNOWN, which is 1.
     */
    int errorCode(Throwable t) {
        if (t instanceof SecurityException) {
            return CATEGORY_SECURITY;
        }
        if (t instanceof IllegalArgumentException) {
            return CATEGORY_INVALID_ARGUMENTS;
        }
        if (t instanceof NullPointerException) {
            return CATEGORY_NULL;
        }
        if (t instanceof UnsupportedOperationException) {
            return CATEGORY_UNSUPPORTED_FEATURE;
        }
        if (t instanceof SocketException) {
            return CATEGORY_SOCKET;
        }
        if (t instanceof IOException) {
            return CATEGORY_IO;
        }
        if (t instanceof RuntimeException) {
            return CATEGORY_GENERIC;
        }

        return CATEGORY_UNKNOWN;
    }

    /**
     * This returns one list per throwable in the cause chain, outermost first. Each list runs from
     * the concrete class up to java.lang.Object, so it is never empty.
     */
    List<List<String>> exceptionHierarchies(Throwable t) {
        List<List<String>> exceptionsHierarchy = new ArrayList<>();

        do {
            List<String> exceptionHierarchy = new ArrayList<>();

            Class c = t.getClass();
            do {
                exceptionHierarchy.add(c.getName());
                c = c.getSuperclass();
            } while (c != null);

            exceptionsHierarchy.add(exceptionHierarchy);
            t = t.getCause();
        } while (t != null);

        return exceptionsHierarchy;
    }

    /**
     * Flatten a list of list of strings into a list
     * with the special "--" clause after the contents of
     * each list
     *
     * @param list the list to flatten
     *
     * @return flattened list
     **/
    ArrayList<String> flattenHierarchies(List<List<String>> list) {
        // Every group is followed by "--", including the last. For example, [[A, Object], [B,
        // Object]] becomes [A, Object, --, B, Object, --], and an empty input gives an empty list.
        ArrayList<String> flattenedList = new ArrayList<>();
        for (List<String> stringList : list) {
            flattenedList.addAll(stringList);
            flattenedList.add("--");
        }
        return flattenedList;
    }
}
