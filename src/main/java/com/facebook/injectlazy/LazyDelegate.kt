/*
 * Adapts an InjectProvider as a property delegate; every read forwards to the wrapped provider's
 * get, with no caching here.
 */
package com.facebook.injectlazy

import com.facebook.inject.InjectProvider
import kotlin.reflect.KProperty

class LazyDelegate<Type>(private val delegate: InjectProvider<Type>) : InjectProvider<Type> {

    override fun get(): Type = delegate.get()

    operator fun getValue(value: Any, property: KProperty<*>): Type = delegate.get()
}
