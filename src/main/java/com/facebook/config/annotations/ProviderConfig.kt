package com.facebook.config.annotations

/** Marks a class as configuration handed out by a provider. */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.CLASS)
annotation class ProviderConfig
