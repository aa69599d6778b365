package com.facebook.injectlazy

import com.facebook.inject.InjectorRegistry

object InjectorProvider {
    /**
     * Resolves an injectable class from the injector registry.
     */
    fun <Type> resolve(type: Int): Type = InjectorRegistry.getById(type)

    /**
     * Returns a LazyDelegate so that the injectable class is resolved from the
     * injector registry only when it is used.
     */
    fun <Type> resolveLazy(type: Int): LazyDelegate<Type> {
        // The provider lookup runs here at call time, not when first used.
        val provider = InjectorRegistry.getProvider<Type>(type)
        return LazyDelegate(provider)
    }

}
