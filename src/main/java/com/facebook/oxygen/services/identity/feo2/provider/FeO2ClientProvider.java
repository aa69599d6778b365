/*
 * Content provider that supports only call: the call method and the access check are both handed
 * to the injected FEO2 request dispatcher. Delete, type lookup, insert, query and update all throw
 * UnsupportedOperationException. The dispatcher is fetched from its provider on each request,
 * using the provider's context.
 */
package com.facebook.oxygen.services.identity.feo2.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.mobileidservices.feo2.core.service.RequestDispatcher;
import com.facebook.oxygen.common.component.provider.BaseContentProvider;

/**
 * Provider that hands {@code call} requests to the FEO2 {@link RequestDispatcher}; all other
 * operations are unsupported.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public final class FeO2ClientProvider extends BaseContentProvider {

  /**
   * Resolved once at construction; get() is called per request, so the dispatcher itself is
   * obtained lazily.
   */
  private final InjectProvider<RequestDispatcher> clientProvider;

  public FeO2ClientProvider() {
    this.clientProvider = InjectorRegistry.getProvider(BindingIds.REQUEST_DISPATCHER);
  }

  @Override
  protected int deleteRecords(Uri uri, @Nullable String s, @Nullable String[] strings) {
    throw new UnsupportedOperationException();
  }

  @Nullable
  @Override
  protected String getMimeType(Uri uri) {
    throw new UnsupportedOperationException();
  }

  @Nullable
  @Override
  protected Uri insertRecord(Uri uri, @Nullable ContentValues contentValues) {
    throw new UnsupportedOperationException();
  }

  @Nullable
  @Override
  protected Cursor queryRecords(Uri uri, @Nullable String[] strings, @Nullable String s, @Nullable String[] strings1,
      @Nullable String s1) {
    throw new UnsupportedOperationException();
  }

  @Override
  protected int updateRecords(Uri uri, @Nullable ContentValues contentValues, @Nullable String s, @Nullable String[] strings) {
    throw new UnsupportedOperationException();
  }

  @Nullable
  @Override
  protected Bundle callImpl(String method, @Nullable String s, Bundle extras) {
    // Passes the method name, argument and extras through unchanged and returns the dispatcher's
    // bundle, which may be null.
    return this.clientProvider.get().execute(method, s, extras, getContext());
  }

  @Override
  protected boolean isAccessAllowed() {
    // Access to the provider depends entirely on the dispatcher's trust check for the current
    // context.
    return this.clientProvider.get().enforceTrust(getContext());
  }
}
