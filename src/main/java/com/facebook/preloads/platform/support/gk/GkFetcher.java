/*
 * Periodic job that fetches feature gate values through the bound FeatureGates loader, except when
 * running in the package named by AppSignatures.OXYGEN_PACKAGE_NAME. Failures are handled by type.
 * IO errors go first to the network exception manager and reach the error reporter only when it
 * returns false. JSON errors are always reported. Any other exception from fetch propagates out of
 * run to the caller.
 */
package com.facebook.preloads.platform.support.gk;

import android.content.Context;

import com.common.app.context.AppContextProvider;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter3;
import com.facebook.oxygen.common.network.NetworkExceptionManager;
import com.facebook.oxygen.sdk.signatures.AppSignatures;
import com.facebook.preloads.platform.common.periodicwork.PeriodicWork;
import com.facebook.preloads.platform.support.gatekeeper.FeatureGates;

import java.io.IOException;

import org.json.JSONException;

@Nullsafe(Nullsafe.Mode.LOCAL)
public class GkFetcher implements PeriodicWork {

  private final InjectProvider<FeatureGates> gkLoader =
      Ultralight.getProvider(BindingIds.FEATURE_GATES);

  private final InjectProvider<ErrorReporter3> errorReporter =
      InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);

  private final InjectProvider<NetworkExceptionManager> networkExceptionManager =
      Ultralight.getProvider(BindingIds.NETWORK_EXCEPTION_MANAGER);

  private final Context context = AppContextProvider.getApplication();

  public static final GkFetcher create(int _container, InjectionContext _context, Object _arg) {
    return new GkFetcher();
  }

  @Override
  public String getName() {
    return "GkFetcher";
  }

  @Override
  public void run() throws Exception {
    // The double negation means: return early when the package name equals the oxygen package
    // name.
    if (!isNotOxygenApp()) {
      // GK values are not fetched for the oxygen app
      return;
    }

    try {

      gkLoader.get().fetch();

    } catch (IOException e) {

      boolean networkExceptionLogged = networkExceptionManager.get().handleNetworkException(e);

      if (!networkExceptionLogged) {
        // Only report IO errors that the network exception manager did not handle
        errorReporter.get().reportError("GkFetcher_Failed", "GkFetcher", e);
      }

    } catch (JSONException e) {
      // Parsing failures skip the network manager and are reported with the same category and
      // message as unhandled IO errors.
      errorReporter.get().reportError("GkFetcher_Failed", "GkFetcher", e);
    }
  }

  /**
   * Calling equals on the constant gives false instead of throwing if the package name is null.
   */
  private boolean isOxygenApp() {
    String packagename = context.getPackageName();
    return AppSignatures.OXYGEN_PACKAGE_NAME.equals(packagename);
  }

  private boolean isNotOxygenApp() {
    return !isOxygenApp();
  }
}
