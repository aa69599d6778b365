/*
 * Supplies the services name and a channel string that depends on the build, with provider methods
 * that ignore their arguments and defer to the package-private getters.
 */
package com.facebook.oxygen.services.app.config.constants;

import com.facebook.common.build.BuildInfo;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class ServicesNaming {

  public static final String provideServicesName(
      int unusedInstanceKey, InjectionContext unusedInjectionContext, Object unused) {
    return getServicesName();
  }

  public static final String provideServicesChannel(
      int unusedInstanceKey, InjectionContext unusedInjectionContext, Object unused) {
    return getServicesChannel();
  }

  static String getServicesChannel() {
    // Dev builds get "fbservices-dev"; every other build gets "fbservices-stub".
    return BuildInfo.isDevBuild() ? "fbservices-dev" : "fbservices-stub";
  }

  static String getServicesName() {
    return "FBServices";
  }
}
