/*
 * Checks periodic work scheduling under Robolectric with StandInHost and the RecordingJobScheduler
 * shadow. Turning the periodicwork gate on schedules the battery- and connectivity-bound jobs and
 * their guard alarms. Running a job fetches gatekeepers, experiments and config from the server,
 * drops the run's crash guard and reschedules the queue. Turning the gate off cancels the jobs,
 * and a battery crash guard run brings the battery jobs back. Tests whose names start with alarm
 * force the AlarmManager path before the process starts; there an alarm's receiver queues work
 * that JobQueueService runs, and a package-replaced intent sets the alarms again.
 */
package com.facebook.preloads.platform.common.periodicwork;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.os.Bundle;
import android.os.PersistableBundle;
import com.facebook.common.util.TriState;
import com.facebook.di.BindingIds;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.jobqueue.JobQueueService;
import com.facebook.oxygen.common.jobqueue.JobQueueTest;
import com.facebook.oxygen.common.jobschedulerid.JobSchedulerId;
import com.facebook.oxygen.services.app.AppProcess;
import com.facebook.preloads.platform.support.gatekeeper.FeatureGates;
import com.facebook.preloads.platform.support.http.StandInHost;
import java.util.HashSet;
import java.util.Set;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import standin.GraphApiStandIn;

/** Job 9: the periodic work jobs run the battery- and connectivity-bound queues. */
@RunWith(RobolectricTestRunner.class)
@Config(
    shadows = {StandInHost.DevBuild.class, JobQueueTest.RecordingJobScheduler.class},
    instrumentedPackages = "com.facebook.common.build")
public class PeriodicWorkTest {
  // Gate for periodic work; the tests flip it through local overrides, not through the server.
  private static final String GATE = "oxygen_preloads_enable_periodicwork";
  private final Application app = RuntimeEnvironment.getApplication();
  private final JobScheduler jobs = app.getSystemService(JobScheduler.class);
  private StandInHost host;
  private FeatureGates gates;

  @Before
  public void start() throws Exception {
    host = new StandInHost(app);
    // The force_alarm_manager preference is written before the process starts, so it is already in
    // place when periodic work is first set up.
    if (name.getMethodName().startsWith("alarm")) {
      PreferenceManager.getDefaultSharedPreferences(app)
          .edit()
          .putBoolean("/oxygen/app_manager/periodicwork/force_alarm_manager", true)
          .commit();
    }
    AppProcess.startWithTermsAccepted(app);
    assertTrue(AppProcess.gateOpens(20_000));
    gates = Ultralight.get(BindingIds.FEATURE_GATES);
  }

  // The rule is applied before start() runs, so the method name is already known there.
  @Rule public final TestName name = new TestName();

  @After
  public void end() throws Exception {
    // The recorded work list is static, so it is cleared to keep one test's queued work out of the
    // next.
    JobQueueTest.RecordingJobScheduler.work.clear();
    AppProcess.end();
    host.close();
  }

  private PeriodicWorkJobService runJob(JobSchedulerId id) throws InterruptedException {
    // Runs the job with the given id as the system would, with empty extras, and waits up to 20 s
    // for it to report finished.
    PeriodicWorkJobService service = Robolectric.buildService(PeriodicWorkJobService.class).create().get();
    service.onStartJob(
        new JobParameters(null, null, id.jobId(), new PersistableBundle(), new Bundle(), null, 0,
            false, false, false, null, null, null));
    for (int waited = 0; !shadowOf(service).getIsJobFinished() && waited < 20_000; waited += 50) {
      Thread.sleep(50);
    }
    return service;
  }

  private boolean pending(JobSchedulerId id) {
    // Pending while JobScheduler still holds a job under that id.
    return jobs.getPendingJob(id.jobId()) != null;
  }

  @Test
  public void connectivityJobRunsTheFetchesAgainstTheServer() throws Exception {
    // The override schedules both queues' jobs at once, so they are checked without waiting.
    gates.setOverride(GATE, TriState.YES);
    assertTrue(pending(JobSchedulerId.PERIODIC_WORK_CONNECTIVITY_BOUND_WIFI_JOB_ID));
    assertTrue(pending(JobSchedulerId.PERIODIC_WORK_BATTERY_BOUND_CABLE_JOB_ID));
    // Each queue with jobs also has its guard alarm, which fires if the queue stops running.
    Set<String> guards = new HashSet<>();
    // Collects the action of each scheduled alarm's intent, to find the two guard actions among
    // them.
    for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
      guards.add(shadowOf(alarm.operation).getSavedIntent().getAction());
    }
    assertTrue(guards.toString(), guards.contains(PeriodicWorkGuard.GUARD_BATTERY_CALLBACK));
    assertTrue(guards.toString(), guards.contains(PeriodicWorkGuard.GUARD_CONNECTIVITY_CALLBACK));

    assertTrue(shadowOf(runJob(JobSchedulerId.PERIODIC_WORK_CONNECTIVITY_BOUND_WIFI_JOB_ID)).getIsJobFinished());
    Set<String> paths = new HashSet<>();
    // A set of paths, so fetch order and repeats do not matter.
    for (GraphApiStandIn.Received request : host.server.received()) {
      paths.add(request.path);
    }
    assertTrue(paths.toString(), paths.contains("/v2.6/mobile_gatekeepers"));
    assertTrue(paths.toString(), paths.contains("/v2.6/mobile_experiments"));
    assertTrue(paths.toString(), paths.contains("/v2.6/mobileconfigsessionless"));
    // The run's crash guard is dropped and the queue's next run is scheduled.
    for (int waited = 0; pending(JobSchedulerId.PERIODIC_WORK_CONNECTIVITY_BOUND_CRASH_GUARD_JOB_ID) && waited < 5_000; waited += 50) {
      Thread.sleep(50);
    }
    // After polling up to 5 s, the run's crash guard job must be gone.
    assertFalse(pending(JobSchedulerId.PERIODIC_WORK_CONNECTIVITY_BOUND_CRASH_GUARD_JOB_ID));
    // The wifi job is pending again: the queue's next run.
    assertTrue(pending(JobSchedulerId.PERIODIC_WORK_CONNECTIVITY_BOUND_WIFI_JOB_ID));

    // The battery job runs its tasks (first-party trigger, state and status reports, ...) through.
    assertTrue(shadowOf(runJob(JobSchedulerId.PERIODIC_WORK_BATTERY_BOUND_CABLE_JOB_ID)).getIsJobFinished());
    // A crash in any periodic task would log under a tag ending in PERIODIC_WORKER_CRASHED, and
    // none may appear.
    for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
      assertFalse(log.msg, log.tag.endsWith("PERIODIC_WORKER_CRASHED"));
    }
  }

  @Test
  public void gateOffCancelsTheJobsAndACrashGuardSchedulesTheQueueAgain() throws Exception {
    gates.setOverride(GATE, TriState.YES);
    // Gate on, then off: the second override cancels the jobs the first one scheduled.
    gates.setOverride(GATE, TriState.NO);
    assertFalse(pending(JobSchedulerId.PERIODIC_WORK_BATTERY_BOUND_IDLE_CABLE_JOB_ID));
    assertFalse(pending(JobSchedulerId.PERIODIC_WORK_CONNECTIVITY_BOUND_MOBILE_JOB_ID));

    // A crash guard firing means the last battery run died: the battery jobs come back.
    runJob(JobSchedulerId.PERIODIC_WORK_BATTERY_BOUND_CRASH_GUARD_JOB_ID);
    assertTrue(pending(JobSchedulerId.PERIODIC_WORK_BATTERY_BOUND_IDLE_CABLE_JOB_ID));
    // Only the battery queue comes back; the connectivity job stays cancelled.
    assertNull(jobs.getPendingJob(JobSchedulerId.PERIODIC_WORK_CONNECTIVITY_BOUND_MOBILE_JOB_ID.jobId()));
    assertNotNull(jobs.getPendingJob(JobSchedulerId.PERIODIC_WORK_BATTERY_BOUND_CABLE_JOB_ID.jobId()));
  }

  @Test
  public void alarmPathRunsTheQueueThroughTheJobQueue() throws Exception {
    gates.setOverride(GATE, TriState.YES);
    // On the alarm path no wifi job is scheduled; the connectivity alarm takes its place.
    assertFalse(pending(JobSchedulerId.PERIODIC_WORK_CONNECTIVITY_BOUND_WIFI_JOB_ID));
    ShadowAlarmManager.ScheduledAlarm connectivity = alarm(PeriodicWorkDispatcher.ALARM_CONNECTIVITY_CALLBACK);
    assertNotNull(connectivity);

    // The alarm fires; its receiver queues the work, which the job queue service runs.
    connectivity.operation.send();
    // Idling the main looper delivers the alarm's broadcast to its receiver.
    shadowOf(Looper.getMainLooper()).idle();
    // The receiver queued exactly one work intent with the recording scheduler.
    assertTrue(JobQueueTest.RecordingJobScheduler.work.size() == 1);
    // JobQueueService is handed that intent directly, as the scheduler would hand it over.
    Robolectric.buildService(JobQueueService.class).create().get()
        .onStartCommand(JobQueueTest.RecordingJobScheduler.work.get(0), 0, 1);
    boolean fetched = false;
    // Polls every 50 ms for up to 20 s until the server has seen a gatekeeper fetch.
    for (int waited = 0; !fetched && waited < 20_000; waited += 50) {
      Thread.sleep(50);
      for (GraphApiStandIn.Received request : host.server.received()) {
        fetched |= request.path.equals("/v2.6/mobile_gatekeepers");
      }
    }
    assertTrue(fetched);
  }

  // Returns the first scheduled alarm whose intent action equals the given one, or null if there
  // is none.
  private ShadowAlarmManager.ScheduledAlarm alarm(String action) {
    for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
      if (shadowOf(alarm.operation).getSavedIntent().getAction().equals(action)) {
        return alarm;
      }
    }
    return null;
  }

  @Test
  public void alarmPathSetsItsAlarmsAgainAfterAPackageUpdate() throws Exception {
    gates.setOverride(GATE, TriState.YES);
    ShadowAlarmManager.ScheduledAlarm before = alarm(PeriodicWorkDispatcher.ALARM_CONNECTIVITY_CALLBACK);
    assertNotNull(before);
    // The work the update hook queues for the alarm worker, as the job queue hands it over.
    PeriodicWorkAlarmWorker worker = Ultralight.get(BindingIds.PERIODIC_WORK_ALARM_WORKER);
    // Drives the worker directly with the package-replaced intent rather than sending a broadcast.
    worker.doWork(new Intent("com.facebook.oxygen.appmanager.periodicwork.ALARM_PACKAGE_REPLACED"));
    // The old alarm is replaced by a new one, not just cancelled.
    ShadowAlarmManager.ScheduledAlarm after = alarm(PeriodicWorkDispatcher.ALARM_CONNECTIVITY_CALLBACK);
    assertNotNull(after);
    // A different ScheduledAlarm object shows the alarm was set again after the update.
    assertNotSame(before, after);
  }
}
