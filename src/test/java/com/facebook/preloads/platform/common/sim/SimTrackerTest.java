/*
 * Robolectric test that sets a ready SIM with one operator before the app process starts, then
 * changes the operator and advances the main looper's clock so SimTracker polls again. The tracker
 * is read from InjectorRegistry after the start. Its first SIM must keep the operator seen at the
 * start, while its latest SIM takes the new operator and name.
 */
package com.facebook.preloads.platform.common.sim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.telephony.TelephonyManager;
import com.facebook.di.BindingIds;
import com.facebook.inject.InjectorRegistry;
import com.facebook.oxygen.services.app.AppProcess;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

/** Job 13: SIM tracking keeps the first SIM and follows the latest one. */
@RunWith(RobolectricTestRunner.class)
public class SimTrackerTest {
  private final Application app = RuntimeEnvironment.getApplication();

  @After
  public void end() throws Exception {
    AppProcess.end();
  }

  @Test
  public void firstSimStaysAndTheLatestFollowsAChange() throws Exception {
    ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
    // Set before the start, so the tracker's first reading already sees a ready SIM.
    telephony.setSimState(TelephonyManager.SIM_STATE_READY);
    telephony.setSimOperator("310260");
    telephony.setSimOperatorName("First");
    AppProcess.startWithTermsAccepted(app);
    assertTrue(AppProcess.gateOpens(20_000));
    SimTracker tracker = (SimTracker) InjectorRegistry.getById(BindingIds.SIM_TRACKER);
    assertEquals("310260", tracker.getFirstSim().get().operator);

    telephony.setSimOperator("23415");
    telephony.setSimOperatorName("Second");
    // The tracker polls the SIM every 15 minutes.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
    assertEquals("310260", tracker.getFirstSim().get().operator);
    assertEquals("23415", tracker.getLatestSim().get().operator);
    assertEquals("Second", tracker.getLatestSim().get().operatorName);
  }
}
