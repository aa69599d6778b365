/*
 * Adapts a Kotlin lambda to ValueProvider, calling it on every get.
 */
package com.facebook.rti.pushv2.service

import com.facebook.rti.common.util.ValueProvider

internal class FunctionSupplier(private val function: () -> Any?) : ValueProvider {

    override fun get(): Any? {
        return function()
    }
}
