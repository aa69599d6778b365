/*
 * Keeps the Helium service, receiver and provider components enabled or disabled to match
 * HeliumEnablementGate.isEnabled(). A sync runs at foreground initialization, on each periodic
 * run, and when a changed flag set overlaps the gate's flag or the 16KB-block flag. Each sync
 * first reads the service's enabled state, then rewrites all three components, and finally passes
 * the listener that earlier service state together with the current gate result.
 */
package com.facebook.oxygen.common.helium;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.common.app.context.AppContextProvider;
import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectorRegistry;
import com.facebook.oxygen.common.init.ForegroundInitializer;
import com.facebook.preloads.platform.common.periodicwork.PeriodicWork;
import com.facebook.preloads.platform.support.flags.FeatureSyncable;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Set;

/** Initializer responsible for synchronizing Helium component state with feature flags. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class HeliumStateSync
    implements ForegroundInitializer, PeriodicWork, FeatureSyncable {

  private final Context context;
  private final InjectProvider<PackageManager> packageManager;
  private final InjectProvider<HeliumEnablementGate> featureFlags;
  private final InjectProvider<HeliumStateListener> stateListener;
  private final Set<String> componentNames;

  public HeliumStateSync() {
    this.context = AppContextProvider.getContext();
    this.packageManager = InjectorRegistry.getProvider(BindingIds.PACKAGE_MANAGER);
    this.featureFlags = InjectorRegistry.getProvider(BindingIds.HELIUM_ENABLEMENT_GATE);
    // These are the names checked in onPackagesChanged: the gate's own flag plus the 16KB-block
    // flag, which are the flags isEnabled() reads. The gate provider is therefore resolved during
    // construction.
    this.componentNames = ImmutableSet.of(featureFlags.get().getFlagName(),
        "preloads_block_helium_on_16kb_enabled");
    this.stateListener = InjectorRegistry.getProvider(BindingIds.HELIUM_STATE_LISTENER);
  }

  public static final HeliumStateSync create(
      int id, InjectionContext injectionContext, Object params) {
    return new HeliumStateSync();
  }

  @Override
  public String getName() {
    return "HeliumSandboxedServiceStateSync";
  }

  // Only changes of flags that affect Helium enablement trigger a sync.
  @Override
  public void onPackagesChanged(Set<String> packages) {

    // For example, a change set of {"other_flag"} gives an empty intersection and returns without
    // syncing, while any set that holds the gate's flag name triggers a sync.
    if (Sets.intersection(packages, componentNames).isEmpty()) {
      return;
    }

    // If flag updated we need to call component enablement again.
    syncComponents();
  }

  @Override
  public void run() {
    syncComponents();
  }

  /** Initializes Helium component state. */
  @Override
  public void initialize() {
    syncComponents();
  }

  private void syncComponents() {

    // This is read before the writes below so the listener gets the state from before this sync.
    // Only an explicit ENABLED state counts, so a default or DISABLED state gives false.
    boolean wasEnabled =
        (packageManager
                .get()
                .getComponentEnabledSetting(new ComponentName(context,
                    featureFlags.get().getServiceClass()))
            == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);

    setComponentState(featureFlags.get().getServiceClass());
    setComponentState(featureFlags.get().getReceiverClass());
    setComponentState(featureFlags.get().getProviderClass());

    stateListener.get().onStateChanged(wasEnabled, featureFlags.get().isEnabled());
  }

  private void setComponentState(Class<?> componentClass) {
    // isEnabled() is evaluated again for each component. DONT_KILL_APP keeps the app process
    // running while the component state changes.
    packageManager
        .get()
        .setComponentEnabledSetting(
            new ComponentName(context, componentClass),
            featureFlags.get().isEnabled()
                ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            PackageManager.DONT_KILL_APP);
  }
}
