/*
 * Checks the job queue path. Work for a registered worker id reaches JobScheduler.enqueue as a
 * JobWorkItem, and the RecordingJobScheduler shadow keeps that item's intent in a static list. The
 * boot test then hands the recorded intent to a JobQueueService by calling onStartCommand
 * directly, in place of the system delivering it, and watches the boot worker's effect on a
 * pending job. The second test drives JobQueueReceiver with pending-work intents and expects only
 * an intent carrying the app's own token and a registered worker id to be queued. The list is
 * shared by every test and is cleared in end().
 */
package com.facebook.oxygen.common.jobqueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import com.facebook.oxygen.common.boot.OnBootCompleteReceiver;
import com.facebook.oxygen.common.jobschedulerid.JobSchedulerId;
import com.facebook.oxygen.services.app.AppProcess;
import com.facebook.preloads.platform.common.periodicwork.PeriodicWorkJobService;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

/** Job 8: work enqueued by worker id reaches the job queue service and runs in its worker. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobQueueTest.RecordingJobScheduler.class)
public class JobQueueTest {

  /** The host's job scheduler keeps the work items handed to it, which the system would deliver. */
  @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
  public static class RecordingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    /**
     * The list is static because Robolectric creates the shadow instance itself, so tests read it
     * through the class. If end() didn't clear it, one test's items would count in the next test's
     * size checks.
     */
    public static final List<Intent> work = new ArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem item) {
      // The item is recorded first and then passed to the default shadow, so the scheduler state
      // that later getPendingJob reads stays as Robolectric keeps it.
      work.add(item.getIntent());
      return super.enqueue(job, item);
    }
  }

  private final Application app = RuntimeEnvironment.getApplication();

  @After
  public void end() throws Exception {
    RecordingJobScheduler.work.clear();
    AppProcess.end();
  }

  private JobScheduler jobs() {
    return app.getSystemService(JobScheduler.class);
  }

  @Test
  public void bootWorkRunsInTheBootWorkerThroughTheQueueService() throws Exception {
    // The start needs accepted terms and an open gate before the boot broadcast. Otherwise the
    // listeners the boot worker runs would not be set up.
    AppProcess.startWithTermsAccepted(app);
    assertTrue(AppProcess.gateOpens(20_000));
    // A crash-guard job is scheduled with a one-second minimum latency so that it stays pending.
    // No periodic job is scheduled, so the boot listeners are expected to remove it.
    int crashGuard = JobSchedulerId.PERIODIC_WORK_BATTERY_BOUND_CRASH_GUARD_JOB_ID.jobId();
    jobs().schedule(new JobInfo.Builder(crashGuard, new ComponentName(app, PeriodicWorkJobService.class))
        .setMinimumLatency(1000).build());

    // setClass makes the broadcast explicit, so only OnBootCompleteReceiver gets it.
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, OnBootCompleteReceiver.class));
    // Idling the main looper runs the receiver, and with it the enqueue, before the recorded items
    // are counted.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, RecordingJobScheduler.work.size());
    Intent wrapper = RecordingJobScheduler.work.get(0);
    // The wrapper intent's action is the worker id, which is how the queue service picks the
    // worker.
    assertEquals("preloads.appmanager.common.boot.BootCompleteWorker", wrapper.getAction());

    JobQueueService service = Robolectric.buildService(JobQueueService.class).create().get();
    // startId 1 is an arbitrary first start. The service unwraps the intent and runs the worker,
    // which works off the main thread.
    service.onStartCommand(wrapper, 0, 1);
    // The boot listeners run: with no periodic job scheduled, a stale crash guard is dropped.
    for (int waited = 0; jobs().getPendingJob(crashGuard) != null && waited < 10_000; waited += 50) {
      Thread.sleep(50);
    }
    assertNull(jobs().getPendingJob(crashGuard));
  }

  /**
   * Builds the intent shape the receiver reads: a bundle under "pending_intent_bundle" that holds
   * the PendingIntent as "auth_token" and the worker id as "worker_id".
   */
  private static Intent pendingWork(PendingIntent token, String workerId) {
    Bundle bundle = new Bundle();
    bundle.putParcelable("auth_token", token);
    bundle.putString("worker_id", workerId);
    return new Intent("work").putExtra("pending_intent_bundle", bundle);
  }

  @Test
  public void pendingWorkIsQueuedOnlyWithAnOwnTokenAndARegisteredWorker() throws Exception {
    AppProcess.startWithTermsAccepted(app);
    // The creator uid of the foreign token is one past this process's uid, so that token does not
    // belong to the app. The own token's uid matches.
    PendingIntent foreign = PendingIntent.getBroadcast(app, 1, new Intent("a"), PendingIntent.FLAG_IMMUTABLE);
    shadowOf(foreign).setCreatorUid(android.os.Process.myUid() + 1);
    PendingIntent own = PendingIntent.getBroadcast(app, 2, new Intent("b"), PendingIntent.FLAG_IMMUTABLE);
    shadowOf(own).setCreatorUid(android.os.Process.myUid());
    String bootWorker = "preloads.appmanager.common.boot.BootCompleteWorker";

    // These are three refusals: a foreign token with a valid worker, an own token with an unknown
    // worker id, and an own token with no worker id. None of them may reach enqueue.
    new JobQueueReceiver().onReceive(app, pendingWork(foreign, bootWorker));
    new JobQueueReceiver().onReceive(app, pendingWork(own, "not.a.registered.Worker"));
    new JobQueueReceiver().onReceive(app, pendingWork(own, null));
    assertTrue(RecordingJobScheduler.work.isEmpty());

    // Only this call, with an own token and the registered boot worker, is queued, so the list
    // holds exactly one item.
    new JobQueueReceiver().onReceive(app, pendingWork(own, bootWorker));
    assertEquals(1, RecordingJobScheduler.work.size());
    // The queued wrapper carries the worker's intent under "work_intent". That intent must no
    // longer hold the pending-work bundle.
    Intent workerIntent = RecordingJobScheduler.work.get(0).getParcelableExtra("work_intent");
    assertNotNull(workerIntent);
    // The token and worker id do not travel on to the worker.
    assertNull(workerIntent.getBundleExtra("pending_intent_bundle"));
  }
}
