/*
 * Registers broadcast receivers through the Context API, passing an exported flag only where it
 * applies.
 */
package com.facebook.secure.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
final class ReceiverCompat {
    public static void registerReceiverWithFlags(
            Context context,
            BroadcastReceiver receiver,
            IntentFilter filter,
             boolean exported) {
        // The flag overload is used only when the device runs API 34 or later and the app targets
        // 34 or later; otherwise the flag-less call is made and exported is ignored.
        if (Build.VERSION.SDK_INT >= 34 && context.getApplicationInfo().targetSdkVersion >= 34) {
            context.registerReceiver(
                    receiver,
                    filter,
                    exported ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Always takes the flag-less overload, whatever the API level.
     */
    public static void registerReceiver(
            Context context,
            BroadcastReceiver receiver,
            IntentFilter filter) {
        context.registerReceiver(receiver, filter);
    }
}
