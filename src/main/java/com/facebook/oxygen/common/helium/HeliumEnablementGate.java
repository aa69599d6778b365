package com.facebook.oxygen.common.helium;

import android.os.Build;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.preloads.platform.common.pagesize16kb.PageSizeUtils;
import com.facebook.preloads.platform.support.gatekeeper.FeatureGates;

/**
 * Helium component enablement base class.
 *
 * <p>Helium components are only enabled on API 24 and above, when their feature flag is on and
 * they are not blocked on 16KB page size devices.
 *
 * <p>To add new helium components create a new subclass with flag name and component classes.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class HeliumEnablementGate {

  private final InjectProvider<FeatureGates> flagChecker;
  private final InjectProvider<PageSizeUtils> pageSizeUtils;

  protected HeliumEnablementGate() {
    this.flagChecker = Ultralight.getProvider(BindingIds.FEATURE_GATES);
    this.pageSizeUtils = InjectorRegistry.getProvider(BindingIds.PAGE_SIZE_UTILS);
  }

  public final boolean isEnabled() {
    // The API check runs first, so flag lookups only happen on API 24 and above. All three
    // conditions must hold.
    return isApiSupported() && isComponentSupported() && !is16KbBlocked();
  }

  private boolean is16KbBlocked() {
    // The page size is only queried when the block flag is on. With the flag off, 16KB devices are
    // not blocked.
    if (!flagChecker.get().isEnabled(
        "preloads_block_helium_on_16kb_enabled")) {
      return false;
    }
    return pageSizeUtils.get().getPageSize() == PageSizeUtils.PageSize.PAGESIZE_16KB;
  }

  /** Returns the name of the feature flag that gates the components. */
  protected abstract String getFlagName();

  /** Return main service implementation. */
  protected abstract Class<?> getServiceClass();

  /** Return main receiver implementation. */
  protected abstract Class<?> getReceiverClass();

  /** Return main provider implementation. */
  protected abstract Class<?> getProviderClass();

  private boolean isComponentSupported() {
    return flagChecker.get().isEnabled(getFlagName());
  }

  private static boolean isApiSupported() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
  }
}
