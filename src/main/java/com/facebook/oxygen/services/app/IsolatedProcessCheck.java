/*
 * Reports whether the current process is isolated. Before API 28 (P) it always returns false,
 * because Process.isIsolated() is only called on P and later.
 */
package com.facebook.oxygen.services.app;

import android.os.Build;
import android.os.Process;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class IsolatedProcessCheck {

    public static boolean isIsolatedProcess() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && Process.isIsolated();
    }
}
