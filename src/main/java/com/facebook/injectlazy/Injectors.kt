package com.facebook.injectlazy

import com.facebook.inject.Ultralight

/**
 * Same as InjectorProvider, but resolving through Ultralight instead of the injector registry.
 */
object Injectors {
    /**
     * Resolves an injectable class from the default injector (UL).
     */
    fun <Type: Any?> resolve(type: Int): Type = `Ultralight`.get(type)

    /**
     * Returns a LazyDelegate so that the injectable class is resolved from the
     * default injector (UL) only when it is used.
     */
    fun <Type: Any?> resolveLazy(type: Int): LazyDelegate<Type> =
        LazyDelegate<Type>(`Ultralight`.getProvider(type))
}
