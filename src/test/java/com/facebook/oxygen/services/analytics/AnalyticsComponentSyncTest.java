/*
 * Checks that, after a start with accepted terms and an open gate, the analytics upload service is
 * disabled while its gatekeeper is off. It then checks that overriding the "services_analytics_gk"
 * gate to YES enables both the upload service and the high-priority retry receiver without another
 * start.
 */
package com.facebook.oxygen.services.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import com.facebook.analytics2.logger.legacy.uploader.HighPriUploadRetryReceiver;
import com.facebook.analytics2.logger.legacy.uploader.LollipopUploadService;
import com.facebook.common.util.TriState;
import com.facebook.di.BindingIds;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.services.app.AppProcess;
import com.facebook.preloads.platform.support.gatekeeper.FeatureGates;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The upload components follow the analytics gatekeeper: synced at start and on its change. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsComponentSyncTest {

  @After
  public void end() throws Exception {
    AppProcess.end();
  }

  @Test
  public void uploadComponentsAreOffAtStartWithTheGatekeeperOffAndFollowItsChange()
      throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // The start has to finish, which is shown by the gate opening, before the component states are
    // read, since they are synced during the start.
    AppProcess.startWithTermsAccepted(app);
    assertTrue(AppProcess.gateOpens(20_000));
    PackageManager pm = app.getPackageManager();
    ComponentName service = new ComponentName(app, LollipopUploadService.class);
    ComponentName retry = new ComponentName(app, HighPriUploadRetryReceiver.class);
    // Only the service's disabled state is checked at start. The retry receiver is checked only
    // after the gate turns on.
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(service));

    FeatureGates gates = Ultralight.get(BindingIds.FEATURE_GATES);
    // The assertions come directly after setOverride, with no looper idle or wait, so the
    // components are expected to change before this call returns.
    gates.setOverride("services_analytics_gk", TriState.YES);
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(service));
    assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(retry));
  }
}
