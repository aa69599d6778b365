/*
 * Exposes the app manager package name through a top-level getter used to tag log lines.
 */
@file:JvmName("AppManagerPackage")

package com.facebook.oxygen.common.debug.log

import com.facebook.oxygen.sdk.signatures.SignatureConstants

private val packageName: String = SignatureConstants.APP_MANAGER_PACKAGE_NAME

fun getPackageName(): String {
  return packageName
}
