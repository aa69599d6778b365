/*
 * Checks that a restricted device's shared OkHttp client refuses every upload until the
 * SoftRestrictedMode component is enabled, and that afterwards it lets out only a request whose
 * tag is allowed. The test builds a StandInHost, takes the client from the Ultralight registry,
 * turns the component on through the package manager, and then counts what the host's server
 * received. The teardown ends the per-process app state and closes the host the test assigned.
 */
package com.facebook.oxygen.appmanager.configuration.restrictedmode.soft.flag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import com.facebook.di.BindingIds;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.services.app.AppProcess;
import com.facebook.preloads.platform.support.http.StandInHost;
import com.facebook.preloads.platform.support.http.client.RestrictedNetworkException;
import com.facebook.preloads.platform.support.http.tag.RequestTag;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 13: the soft restricted-mode flag receiver lets the allowed requests of a restricted device out. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInHost.DevBuild.class, instrumentedPackages = "com.facebook.common.build")
public class SoftRestrictedModeTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private StandInHost host;

  @After
  public void end() throws Exception {
    // The process state is ended first. AppProcess.end waits up to ten seconds for pool threads
    // still running work, and that wait happens while the host is still open.
    AppProcess.end();
    host.close();
  }

  /**
   * Every call in the test sends this same upload and differs only in the tag object, so the tag
   * alone decides whether the client refuses it.
   */
  private static Request upload(Object tag) {
    return new Request.Builder()
        .url("https://graph.standin.facebook.com/v2.6/logging_client_events")
        .tag(tag)
        .build();
  }

  @Test
  public void enabledFlagLetsOnlyTaggedRequestsOfARestrictedDeviceOut() throws Exception {
    // The host is created before the client is fetched from the registry, so the fetched client
    // goes through it.
    host = new StandInHost(app);
    OkHttpClient client = Ultralight.get(BindingIds.OK_HTTP_CLIENT);
    try {
      // Before the flag is set, even the tag that is later allowed is refused. The refusal comes
      // as a RestrictedNetworkException, not as a response.
      client.newCall(upload(new RequestTag(0xaaaa))).execute();
      fail("a restricted device without the soft flag sent a request");
    } catch (RestrictedNetworkException expected) {
    }

    // Enabling this component is the soft flag. DONT_KILL_APP keeps the process running, so the
    // same client instance is tried again.
    app.getPackageManager()
        .setComponentEnabledSetting(
            new ComponentName(app, SoftRestrictedMode.class),
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP);
    // The response is closed by try-with-resources. A 200 shows the tagged upload reached the
    // server.
    try (Response response = client.newCall(upload(new RequestTag(0xaaaa))).execute()) {
      assertEquals(200, response.code());
    }
    try {
      // With the flag on, a request with tag 1 is still refused.
      client.newCall(upload(new RequestTag(1))).execute();
      fail("a request without an allowed tag left a restricted device");
    } catch (RestrictedNetworkException expected) {
    }
    // Exactly one request arrived: the two refused calls never left the client, and the one that
    // got out was the upload.
    assertEquals(1, host.server.received().size());
    assertTrue(host.server.received().get(0).path.endsWith("logging_client_events"));
  }
}
