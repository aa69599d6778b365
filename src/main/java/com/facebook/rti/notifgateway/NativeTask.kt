/*
 * Adapts a native task pointer to Runnable: the constructor binds the pointer into a native
 * holder, and each run() calls the native execute().
 */
package com.facebook.rti.notifgateway

import com.facebook.proguard.annotations.DoNotStrip
import com.facebook.simplejni.NativeHolder

/** A [Runnable] wrapping a native task pointer */
@DoNotStrip
class NativeTask(private val taskNativePtr: Long) : Runnable {
    private val mNativeHolder: NativeHolder

    init {
        mNativeHolder = initNativeHolder(taskNativePtr)
    }

    override fun run() {
        execute()
    }

    private external fun initNativeHolder(ptr: Long): NativeHolder
    private external fun execute()
}
