/* Stand-in for a reporting helper of the Infer annotations library (outside code; the name is shortened): reports
   a message about code that should not be reached (a: its caller goes on afterwards, so it logs and returns) and
   asserts non-null values (b). */
package com.facebook.infer.annotation;

import android.util.Log;

public final class a_2 {
    public static void a(String message) {
        Log.w("Infer", message);
    }

    /** Asserts that a value is not null (the library's assertNotNull) and returns it. */
    public static <T> T b(T value) {
        if (value == null) {
            throw new AssertionError("Unexpected null value");
        }
        return value;
    }
}
