/*
 * Holds an integer auth type, a token and a uuid; companion constants name two type values.
 */
package com.facebook.distribgw.experimental.kotlin.client

import com.facebook.platform.annotations.Experimental

@Experimental
data class AuthCredentials(
    val authType: Int,
    val authToken: String,
    val uuid: String,
) {
    companion object {
        const val AUTH_TYPE_TEST = 0
        const val AUTH_TYPE_FACEBOOK = 1
    }
}
