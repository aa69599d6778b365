/*
 * Supplies the looper of the NON_UI_HANDLER_THREAD binding, resolved on every getValue call
 * instead of at construction.
 */
package com.facebook.oxygen.common.executors;

import android.os.Looper;

import com.facebook.inject.NullableSupplier;

class LooperProvider extends NullableSupplier<Looper> {
    @Override
    public Looper getValue() {
        return getLooper();
    }

    public Looper getLooper() {
        return ExecutorsModule.getNonUiLooper();
    }
}
