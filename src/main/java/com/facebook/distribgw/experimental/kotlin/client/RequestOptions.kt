package com.facebook.distribgw.experimental.kotlin.client

import com.facebook.platform.annotations.Experimental

/**
 * Request options for DGW client operations.
 * Supports per-request overrides and metadata.
 *
 * @property overrideUrl Optional URL to override the default endpoint for this request
 * @property serviceTier Optional service tier for the request
 */
@Experimental
data class RequestOptions(val overrideUrl: String? = null, val serviceTier: String? = null)
