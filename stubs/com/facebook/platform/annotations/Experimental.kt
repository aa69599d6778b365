// Stand-in for the maker's platform annotation library: marks an API as experimental (no run-time effect).
package com.facebook.platform.annotations

@Retention(AnnotationRetention.BINARY)
annotation class Experimental
