/*
 * Exercises the analytics upload path under Robolectric. One test starts the app process against
 * StandInHost's local server with the analytics gate published, logs a config exposure, and then
 * acts as the system by running the scheduled LollipopUploadService job. It then checks the
 * request the server got, the batch header, the emptied batch directory, and that no further
 * upload is scheduled. A second test leaves the gate unpublished and finds nothing batched or
 * scheduled. A third drives InMemoryUploader directly, with RecordingUploader plugged into
 * LegacyUploader, to show that a batch whose upload failed goes out with the next upload.
 */
package com.facebook.analytics2.logger.legacy.uploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Bundle;
import com.facebook.analytics2.healthcounter.HealthCounter;
import com.facebook.analytics2.logger.interfaces.ConnectionInfoProvider;
import com.facebook.analytics2.uploader.ExtraParams;
import com.facebook.analytics2.uploader.JobCompletionCallback;
import com.facebook.analytics2.uploader.UploadJob;
import com.facebook.analytics2.uploader.Uploader;
import com.facebook.common.build.BuildConstants;
import com.facebook.di.BindingIds;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.services.app.AppProcess;
import com.facebook.preloads.platform.common.appconfig.AppConfig;
import com.facebook.preloads.platform.support.gatekeeper.FeatureGates;
import com.facebook.preloads.platform.support.http.StandInHost;
import com.facebook.preloads.platform.support.mobileconfig.ExposureLogger;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import standin.GraphApiStandIn;

/** Job 11: an event the app logs is batched to a file and uploaded by the upload job. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInHost.DevBuild.class, instrumentedPackages = "com.facebook.common.build")
public class AnalyticsUploadTest {
  /**
   * One application instance serves the whole test class; JobScheduler and the files directory are
   * read from it.
   */
  private final Application app = RuntimeEnvironment.getApplication();
  private StandInHost host;

  @After
  public void end() throws Exception {
    AppProcess.end();
    // The in-memory test never creates a host, so the close is skipped when it is null;
    // AppProcess.end still runs for every test.
    if (host != null) {
      host.close();
    }
  }

  /** Takes every upload and records its payload; LegacyUploader makes it with its Context constructor. */
  public static class RecordingUploader implements Uploader {
    /**
     * Static because LegacyUploader builds its own instance from the class, and the test reads the
     * list through the class; a thread-safe list, since uploads may add to it off the test thread.
     */
    static final List<String> payloads = new CopyOnWriteArrayList<>();

    public RecordingUploader(Context context) {}

    @Override
    public void upload(UploadJob job, JobCompletionCallback callback, ExtraParams extraParams) {
      // Decoded as UTF-8 so the test can compare the payload with JSON text; onSuccess reports the
      // job as done, so no failure path runs.
      payloads.add(new String(job.getPayload(), StandardCharsets.UTF_8));
      callback.onSuccess();
    }
  }

  /**
   * Joins each thread named Analytics2-MemoryUpload (the name InMemoryUploader gives its upload
   * threads) for at most 10 s each; the thread list is a snapshot, so a thread that already ended
   * is skipped.
   */
  private static void awaitMemoryUploads() throws InterruptedException {
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (thread.getName().equals("Analytics2-MemoryUpload")) {
        thread.join(10_000);
      }
    }
  }

  /**
   * Keeps only pending jobs whose service is LollipopUploadService; any other job the process
   * scheduled is ignored.
   */
  private List<JobInfo> pendingUploads() {
    List<JobInfo> uploads = new ArrayList<>();
    for (JobInfo pending : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
      if (pending.getService().getClassName().equals(LollipopUploadService.class.getName())) {
        uploads.add(pending);
      }
    }
    return uploads;
  }

  /** Plays the system: runs the pending upload job the logger scheduled, and waits for its end. */
  private LollipopUploadService runUploadJob() throws InterruptedException {
    JobInfo job = null;
    // Polls every 50 ms for up to 10 s until an upload job is pending; if several match, the last
    // one listed is taken.
    for (int waited = 0; job == null && waited < 10_000; waited += 50) {
      for (JobInfo pending : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
        if (pending.getService().getClassName().equals(LollipopUploadService.class.getName())) {
          job = pending;
        }
      }
      Thread.sleep(50);
    }
    // A timeout leaves job null and fails here with a message instead of a null dereference below.
    assertNotNull("no upload job was scheduled", job);
    // A job that starts is no longer pending.
    app.getSystemService(JobScheduler.class).cancel(job.getId());
    LollipopUploadService service = Robolectric.buildService(LollipopUploadService.class).create().get();
    // The parameters carry the pending job's id and extras, so the service sees the same job the
    // logger scheduled; every other field is empty or null.
    service.onStartJob(
        new JobParameters(null, null, job.getId(), job.getExtras(), new Bundle(), null, 0,
            false, false, false, null, null, null));
    // Waits up to 20 s for the service to report the job finished; the caller asserts on that, so
    // a timeout fails as an assertion.
    for (int waited = 0; !shadowOf(service).getIsJobFinished() && waited < 20_000; waited += 50) {
      Thread.sleep(50);
    }
    return service;
  }

  @Test
  public void loggedEventIsUploadedToTheServer() throws Exception {
    host = new StandInHost(app);
    // The analytics gate is published before the process starts; without it nothing is batched, as
    // the next test shows.
    host.server.publishGate("services_analytics_gk", true);
    AppProcess.startWithTermsAccepted(app);
    assertTrue(AppProcess.gateOpens(20_000));
    ((FeatureGates) Ultralight.get(BindingIds.FEATURE_GATES)).fetch();

    // A verbose config exposure is logged on the high-priority channel, which uploads at once.
    ExposureLogger.createInstance(0, null, null).logExposure("exposure-42", true);

    // The high-priority exposure made the logger schedule the job; this runs it and waits for its
    // end.
    LollipopUploadService service = runUploadJob();
    assertTrue(shadowOf(service).getIsJobFinished());
    GraphApiStandIn.Received upload = null;
    // If several requests hit the events path, the last one is checked.
    for (GraphApiStandIn.Received request : host.server.received()) {
      if (request.path.equals("/v2.6/logging_client_events")) {
        upload = request;
      }
    }
    // On failure the message lists every request the server received.
    assertNotNull(host.server.received().toString(), upload);
    assertEquals("POST", upload.method);
    assertTrue(upload.headers.get("authorization").startsWith("OAuth "));
    String body = new String(upload.body, StandardCharsets.UTF_8);
    assertTrue(body, body.contains("mobile_config_exposure_log") && body.contains("exposure-42"));
    // The batch header names the app: its id, version and name.
    JSONObject header = new JSONObject(body).getJSONObject("header");
    AppConfig appConfig = Ultralight.get(BindingIds.APP_CONFIG);
    assertEquals(appConfig.getAppIdentifier(), header.getString("app_id"));
    assertEquals(BuildConstants.getVersionName(), header.getString("app_ver"));
    assertEquals("FBServices", header.getString("app_name"));
    // conn must equal what the connection info provider reports at this point.
    assertEquals(((ConnectionInfoProvider) Ultralight.get(BindingIds.NETWORK_INFO_PROVIDER))
        .getConnectionInfo(), header.getString("conn"));
    // The uploaded batch file is gone.
    File batches = new File(app.getFilesDir(), "analytics2/main");
    // list() would return null for a missing directory; here the directory must exist and hold no
    // file.
    assertEquals(0, batches.list().length);
    // With no batch left, the upload-now's end schedules no further upload.
    for (int waited = 0; waited < 2_000; waited += 50) {
      // Checked every 50 ms for 2 s, so a job scheduled shortly after the upload ended still fails
      // the test.
      assertTrue(pendingUploads().toString(), pendingUploads().isEmpty());
      Thread.sleep(50);
    }
  }

  @Test
  public void withTheAnalyticsGateOffNothingIsBatchedOrScheduled() throws Exception {
    // No gate is published here, so the analytics gate stays off.
    host = new StandInHost(app);
    AppProcess.startWithTermsAccepted(app);
    assertTrue(AppProcess.gateOpens(20_000));
    ((FeatureGates) Ultralight.get(BindingIds.FEATURE_GATES)).fetch();

    ExposureLogger.createInstance(0, null, null).logExposure("exposure-42", true);

    // There is nothing to wait for on the positive side, so a fixed 500 ms pause gives any
    // batching or scheduling time to happen before the checks.
    Thread.sleep(500);
    assertTrue(app.getSystemService(JobScheduler.class).getAllPendingJobs().stream()
        .noneMatch(job -> job.getService().getClassName().equals(LollipopUploadService.class.getName())));
    String[] batches = new File(app.getFilesDir(), "analytics2/main").list();
    // A null list means the batch directory was never created, which counts as no batch.
    assertTrue(batches == null || batches.length == 0);
  }

  @Test
  public void inMemoryBatchWhoseUploadFailedGoesWithTheNextUpload() throws Exception {
    // A disabled counter: upload checks isEnabled before calling getSink, so the null sink is
    // never used.
    HealthCounter off = new HealthCounter() {
      @Override public boolean isEnabled() { return false; }
      @Override public Sink getSink() { return null; }
      @Override public Counter getCounter() { return null; }
    };
    // The pool is not kept by the constructor, so null is enough; an interval of Long.MAX_VALUE
    // means no event ever makes an upload due, so only onUploadRequested uploads.
    InMemoryUploader uploader = new InMemoryUploader(app, null, new UploadFileFactory(), Long.MAX_VALUE, off);
    // An unterminated batch, "{"batch":[1"; the payload asserted below, "{"batch":[1]}", shows
    // that the job made from it carries the closed form.
    uploader.setCurrentLogFile("{\"batch\":[1".getBytes(StandardCharsets.UTF_8));
    // No uploader class is set yet, so this upload fails.
    LegacyUploader.getInstance(app).setUploaderClass(null);
    // The upload thread fails, and keepForNextUpload puts the batch back, since no newer content
    // was set meanwhile.
    uploader.onUploadRequested();
    // Joining before the uploader class is set keeps the failed attempt from seeing
    // RecordingUploader.
    awaitMemoryUploads();
    LegacyUploader.getInstance(app).setUploaderClass(RecordingUploader.class);
    uploader.onUploadRequested();
    awaitMemoryUploads();
    // Exactly one payload is recorded: the failed attempt recorded nothing, and the kept batch
    // went once.
    assertEquals(Arrays.asList("{\"batch\":[1]}"), RecordingUploader.payloads);
  }
}
