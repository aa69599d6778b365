/* Stand-in for a reporting helper of the Infer annotations library (outside code; the name is shortened): reports
   a message about code that should not be reached. Its caller goes on afterwards, so it logs and returns. */
package com.facebook.infer.annotation;

import android.util.Log;

public final class a_2 {
    public static void a(String message) {
        Log.w("Infer", message);
    }
}
