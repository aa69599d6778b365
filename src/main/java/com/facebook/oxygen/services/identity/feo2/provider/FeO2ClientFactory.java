/*
 * Builds the FEO2 request dispatcher that the identity provider delegates to. It pulls a protocol
 * handler, a guard factory, an IPC exception factory and a kill switch from the injector, and has
 * the guard factory make a guard for one fixed permission name. Each call to create builds a new
 * dispatcher.
 */
package com.facebook.oxygen.services.identity.feo2.provider;

import androidx.annotation.Nullable;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.mobileidservices.feo2.core.cache.ProtocolHandler;
import com.facebook.mobileidservices.feo2.core.service.KillSwitch;
import com.facebook.mobileidservices.feo2.core.service.RequestDispatcher;
import com.facebook.mobileidservices.feo2.core.trust.TrustedCallerGuard;
import com.facebook.oxygen.sdk.exceptions.IpcExceptionFactory;

/**
 * Factory for {@link RequestDispatcher}
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class FeO2ClientFactory {
  /**
   * Injector entry point; the binding id, context and qualifier are ignored and every call goes
   * straight to buildClient.
   */
  public static final RequestDispatcher create(int bindingId, InjectionContext context, @Nullable Object qualifier) {
    return FeO2ClientFactory.buildClient();
  }

  static RequestDispatcher buildClient() {
    KillSwitch killSwitch = Ultralight.get(BindingIds.KILL_SWITCH);
    IpcExceptionFactory ipcExceptionFactory = InjectorRegistry.getById(BindingIds.IPC_EXCEPTION_FACTORY);
    // The dispatcher's constructor takes the protocol handler, the permission guard, the IPC
    // exception factory and the kill switch, in that order.
    return new RequestDispatcher((ProtocolHandler) Ultralight.get(BindingIds.PROTOCOL_HANDLER),
            ((TrustedCallerGuard.GuardFactory) Ultralight.get(BindingIds.GUARD_FACTORY)).createGuard("com.facebook.services.fbpermission.FEO2"), ipcExceptionFactory, killSwitch);
  }
}
