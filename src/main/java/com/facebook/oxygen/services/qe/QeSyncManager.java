package com.facebook.oxygen.services.qe;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.audit.AuditLogger;
import com.facebook.oxygen.common.init.BackgroundInitializer;
import com.facebook.oxygen.common.qesync.QeSyncTrigger;
import com.facebook.oxygen.common.qesync.QeSyncListener;
import com.facebook.oxygen.sdk.caller.SignatureCallers;
import com.facebook.preloads.platform.support.gatekeeper.FeatureGates;
import com.facebook.preloads.platform.support.gatekeeper.GatekeeperChangeListener;

import java.util.Set;

/**
 * Starts a QE fetch at startup and whenever the fetcher gatekeeper changes, but only while that
 * gatekeeper is off. Also audit-logs the client name after a sync that includes the AA experiment.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class QeSyncManager implements
    BackgroundInitializer,
    QeSyncListener,
    GatekeeperChangeListener {

  private final InjectProvider<QeClientConfig> qeConfigProvider =
      Ultralight.getProvider(BindingIds.QE_CLIENT_CONFIG);
  private final InjectProvider<FeatureGates> qeStoreProvider =
      Ultralight.getProvider(BindingIds.FEATURE_GATES);
  private final InjectProvider<QeSyncTrigger> fetcherProvider =
      Ultralight.getProvider(BindingIds.QE_SYNC_TRIGGER);
  private final InjectProvider<AuditLogger> loggerProvider =
      Ultralight.getProvider(BindingIds.AUDIT_LOGGER);

  public static final QeSyncManager createInstance(
      int id, InjectionContext injectionContext, Object extra) {
    return new QeSyncManager();
  }

  @Override
  public void initialize() {
    syncIfDisabled();
  }

  @Override
  public void onQeChanged(String experimentName, String experimentValue) {
    // Logs only when the synced experiment is this sessionless one; other experiments are
    // ignored.
    if ("sessionless__services_qe_aa_experiment".equals(experimentName)) {
      String clientName = qeConfigProvider.get().getClientName();
      loggerProvider.get().logWithCaller("ServicesQeConfig", SignatureCallers.SERVICES_QE, null, clientName);
    }
  }

  @Override
  public void onGatekeeperChanged(Set<String> gatekeeperNames) {
    // Changes to unrelated gatekeepers are ignored; the fetch decision is re-evaluated only for
    // the fetcher gatekeeper.
    if (gatekeeperNames.contains(FetcherGatekeeperNames.getFetcherGatekeeperName())) {
      syncIfDisabled();
    }
  }

  private boolean isFetcherGatekeeperEnabled() {
    return qeStoreProvider
        .get()
        .isEnabled(FetcherGatekeeperNames.getFetcherGatekeeperName());
  }

  /**
   * An enabled fetcher gatekeeper suppresses the fetch.
   */
  private void syncIfDisabled() {
    if (!isFetcherGatekeeperEnabled()) {
      fetcherProvider.get().refresh();
    }
  }

}
