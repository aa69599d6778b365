/*
 * Robolectric tests of the app's remote sync over HTTP, through StandInHost and its
 * GraphApiStandIn server. The first test publishes gates, experiments and a config on the server,
 * then starts the app with terms accepted. It checks the synced values in FeatureGates, shared
 * preferences, MobileConfigSyncer, JsonConfig and FirstPartyDataStore, and then the requests the
 * server received. The other two tests show requests failing before they reach the server. One
 * fails because, without the DevBuild shadow, the certificate is not pinned; the other because,
 * with no started process, no terms are accepted. Each test creates its own host, which end closes
 * after the process ends.
 */
package com.facebook.preloads.platform.support.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.preference.PreferenceManager;
import com.facebook.di.BindingIds;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.audit.AuditStorage;
import com.facebook.oxygen.services.app.AppProcess;
import com.facebook.oxygen.services.fbns.filter.JsonConfig;
import com.facebook.oxygen.services.firstparty.FirstPartyDataStore;
import com.facebook.preloads.platform.support.gatekeeper.FeatureGates;
import com.facebook.preloads.platform.support.http.client.RestrictedNetworkException;
import com.facebook.preloads.platform.support.qe.QeFetcher;
import com.facebook.preloads.platform.support.mobileconfig.MobileConfigSyncer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.net.ssl.SSLHandshakeException;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import standin.GraphApiStandIn;

/** Job 10: gates, experiments and configs sync over the app's HTTP stack, with pinning and restricted mode. */
@RunWith(RobolectricTestRunner.class)
public class RemoteSyncTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private StandInHost host;

  @After
  public void end() throws Exception {
    AppProcess.end();
    host.close();
  }

  @Test
  @Config(shadows = StandInHost.DevBuild.class, instrumentedPackages = "com.facebook.common.build")
  public void gatesExperimentsAndConfigsComeFromTheServer() throws Exception {
    host = new StandInHost(app);
    host.server.publishGate("services_qe_fetcher_gk", true);
    // Published, but not among the names the app asks for, so this gate must stay off after the
    // fetch.
    host.server.publishGate("not_declared_by_the_app", true);
    // The QE client asks under its default name until a synced client_name names it.
    host.server.publishExperiment("client_default", "sessionless__services_qe_aa_experiment", "a");
    host.server.publishExperiment("client_default", "client_name", "services_aa");
    host.server.publishExperiment("services_aa", "restricted_mode_policy", "soft");
    host.server.publishExperiment("services_aa", "config_json", "[\"com.example.pushed\"]");
    // Config 42 has one field whose key k is 3 and whose long value is 7; it is read back below
    // under the key "42/3".
    host.server.publishConfig(
        42L, new JSONObject().put("fields", new JSONArray().put(new JSONObject().put("k", 3).put("i64", 7))));
    AppProcess.startWithTermsAccepted(app);
    assertTrue(AppProcess.gateOpens(20_000));
    // The start syncs the experiments (the fetcher gate is still off) and logs the A/A experiment
    // with the client name it brought.
    AuditStorage audit = Ultralight.get(BindingIds.AUDIT_STORAGE);
    String aaLogged = "/ServicesQeConfig/com.facebook.services/unknown_method/services_aa";
    // Polls every 50 ms for up to 10 000 ms until the audit counter for the A/A logging exists,
    // then requires that it was counted exactly once.
    for (int waited = 0; !audit.getCounters().containsKey(aaLogged) && waited < 10_000; waited += 50) {
      Thread.sleep(50);
    }
    assertEquals(Integer.valueOf(1), audit.getCounters().get(aaLogged));

    FeatureGates gates = Ultralight.get(BindingIds.FEATURE_GATES);
    gates.fetch();
    QeFetcher.create(0, null, null).run();
    MobileConfigSyncer configs = Ultralight.get(BindingIds.MOBILE_CONFIG_SYNCER);
    // sync returns true here, and getAll then holds the published field keyed by the config id and
    // the field key.
    assertTrue(configs.sync());
    assertEquals(7L, configs.getAll().get("42/3"));

    assertTrue(gates.isEnabled("services_qe_fetcher_gk"));
    // A gate published under a name the app did not request is not stored.
    assertFalse(gates.isEnabled("not_declared_by_the_app"));
    assertEquals(
        "soft",
        PreferenceManager.getDefaultSharedPreferences(app)
            .getString("/qe/value/restricted_mode_policy", null));
    // A push filter reads its synced value; first-party intents, never synced, read their default
    // and ask for a resync.
    assertEquals("[\"com.example.pushed\"]", new JsonConfig().getConfigJson());
    FirstPartyDataStore firstParty = Ultralight.get(BindingIds.FIRST_PARTY_DATA_STORE);
    assertEquals("[]", firstParty.getIntentData(true));
    List<String> clients = new ArrayList<>();
    // Rebuilds the list from every received request on each pass, for up to 10 000 ms, until three
    // experiment requests have been seen. The order is the order in which the server received
    // them.
    for (int waited = 0; clients.size() < 3 && waited < 10_000; waited += 50) {
      Thread.sleep(50);
      clients.clear();
      for (GraphApiStandIn.Received request : host.server.received()) {
        if (request.path.equals("/v2.6/mobile_gatekeepers")) {
          // Every gatekeepers request must list the periodicwork gate among the names it asks for.
          assertTrue(request.params.get("names").contains("oxygen_preloads_enable_periodicwork"));
        } else if (request.path.equals("/v2.6/mobile_experiments")) {
          clients.add(request.params.get("client"));
        } else {
          // Any request that is neither a gatekeepers nor an experiments request must be a POST to
          // the sessionless config endpoint.
          assertEquals("/v2.6/mobileconfigsessionless", request.path);
          assertEquals("POST", request.method);
        }
      }
    }
    // The first experiments request uses the default client name; the later two use services_aa,
    // the name the first sync brought.
    assertEquals(Arrays.asList("client_default", "services_aa", "services_aa"), clients);
  }

  @Test
  public void releaseBuildRefusesAHostWhoseCertificateIsNotPinned() throws Exception {
    // Without the DevBuild shadow, the build is not a dev build, so certificate pinning applies.
    host = new StandInHost(app);
    host.server.publishGate("services_qe_fetcher_gk", true);
    AppProcess.startWithTermsAccepted(app);
    assertTrue(AppProcess.gateOpens(20_000));
    FeatureGates gates = Ultralight.get(BindingIds.FEATURE_GATES);
    try {
      gates.fetch();
      fail("an unpinned certificate was accepted");
    } catch (SSLHandshakeException expected) {
      // The host's trust store holds the stand-in's certificate, but no pin matches it.
    }
    // The handshake fails before any request reaches the server, and the gate keeps its default
    // off value.
    assertTrue(host.server.received().isEmpty());
    assertFalse(gates.isEnabled("services_qe_fetcher_gk"));
  }

  @Test
  @Config(shadows = StandInHost.DevBuild.class, instrumentedPackages = "com.facebook.common.build")
  public void restrictedModeBlocksEveryRequestBeforeItLeaves() throws Exception {
    // The process is never started in this test, so no terms have been accepted.
    host = new StandInHost(app);
    // A fresh install has no terms accepted, so the device is restricted.
    FeatureGates gates = Ultralight.get(BindingIds.FEATURE_GATES);
    try {
      gates.fetch();
      fail("a request left in restricted mode");
    } catch (RestrictedNetworkException expected) {
      // The exception message names the endpoint it blocked.
      assertTrue(expected.getMessage().contains("mobile_gatekeepers"));
    }
    assertTrue(host.server.received().isEmpty());
  }
}
