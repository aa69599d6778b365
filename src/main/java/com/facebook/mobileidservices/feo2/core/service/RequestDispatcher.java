/*
 * Routes incoming IPC calls to a KeyMaterialHandler that is built for each call from the shared
 * ProtocolHandler and the call's context. Method lookup and exception mapping are left to
 * Feo2Api.INSTANCE.invoke with the stored IpcExceptionFactory. enforceTrust is a separate gate
 * that execute does not call, so the kill switch and the caller check apply only where callers run
 * enforceTrust before execute.
 */
package com.facebook.mobileidservices.feo2.core.service;

import android.content.Context;
import android.os.Bundle;

import com.facebook.infer.annotation.Nullsafe;
import com.facebook.mobileidservices.feo2.core.cache.ProtocolHandler;
import com.facebook.mobileidservices.feo2.core.trust.TrustedCallerGuard;
import com.facebook.oxygen.sdk.exceptions.IpcExceptionFactory;
import com.facebook.oxygen.sdk.identity.feo2.Feo2Api;
import com.google.common.base.Preconditions;

@Nullsafe(value = Nullsafe.Mode.LOCAL)
public final class RequestDispatcher {
  private final IpcExceptionFactory sdkClient;
  private final TrustedCallerGuard trustVerifier;
  private final ProtocolHandler keyProvider;
  private final KillSwitch killSwitch;

  public RequestDispatcher(ProtocolHandler keyProvider, TrustedCallerGuard trustVerifier, IpcExceptionFactory sdkClient, KillSwitch killSwitch) {
    this.sdkClient = sdkClient;
    this.trustVerifier = trustVerifier;
    this.keyProvider = keyProvider;
    this.killSwitch = killSwitch;
  }

  public Bundle execute(String callCategory, String methodName, Bundle data, Context context) {
    // A new handler for each call binds it to the context passed in here rather than to a stored
    // one.
    return Feo2Api.INSTANCE.invoke(
      new KeyMaterialHandler(keyProvider, context),
      callCategory, methodName, data, sdkClient);
  }

  // Throws if the master killswitch is engaged or the caller is not trusted.
  public boolean enforceTrust(Context context) {
    // The kill switch is checked before the caller, so an engaged switch rejects even trusted
    // callers.
    if(killSwitch.isEngaged()) {
      throw new SecurityException("Master killswitch engaged");
    }
    trustVerifier.enforce(Preconditions.checkNotNull(context));
    // Returns true only when neither check threw; it never returns false.
    return true;
  }
}
