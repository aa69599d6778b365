/*
 * Holds the content authority and URI of the app manager's partner provider, formed by appending
 * ".firstparty.partner" to the app manager's package name.
 */
package com.facebook.oxygen.preloads.sdk.firstparty.provider;

import android.net.Uri;

import com.facebook.oxygen.sdk.constants.AppManagerPackage;

/** The app manager's partner provider; its first row holds the "partner_id" column. */
public final class PartnerContentProvider {
  public static final String AUTHORITY = AppManagerPackage.PACKAGE_NAME + ".firstparty.partner";
  public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

  private PartnerContentProvider() {}
}
