/*
 * Closes the chain of error interceptors by answering yes to every shouldReport() call, whatever
 * the category, message or cause.
 */
package com.facebook.rti.pushv2.service

import com.facebook.rti.common.util.ErrorInterceptor

/** The last link of the error chain: every error goes on to the reporter. */
internal class TerminalInterceptor : ErrorInterceptor {
  override fun shouldReport(category: String, message: String, cause: Throwable?): Boolean = true
}
