// Stand-in for androidx.core's JobIntentService (androidx.core is not on Maven Central). enqueueWork
// hands the work to the job scheduler as a work item of the given job; onHandleWork runs it, and
// onStopCurrentWork is asked about the work being run when the job is stopped (true: hand it back to
// be run again). Work arrives as job work items or through startService, and runs one item at a
// time on a background thread.
package androidx.core.app;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobServiceEngine;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class JobIntentService extends Service {
  private final ExecutorService worker = Executors.newSingleThreadExecutor();
  private JobServiceEngine engine;
  private volatile boolean stopped;
  private volatile Intent current;

  public static void enqueueWork(Context context, Class<?> service, int jobId, Intent work) {
    JobInfo job =
        new JobInfo.Builder(jobId, new ComponentName(context, service))
            .setOverrideDeadline(0)
            .build();
    context.getSystemService(JobScheduler.class).enqueue(job, new JobWorkItem(work));
  }

  protected abstract void onHandleWork(Intent intent);

  /**
   * Real androidx JobIntentService declares onStopCurrentWork() with no argument; this stub passes
   * it the intent being run.
   */
  protected boolean onStopCurrentWork(Intent intent) {
    return true;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    engine = new Engine();
  }

  @Override
  public IBinder onBind(Intent intent) {
    return engine.getBinder();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    worker.execute(
        () -> {
          onHandleWork(intent);
          stopSelf(startId);
        });
    return START_REDELIVER_INTENT;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    worker.shutdown();
  }

  private final class Engine extends JobServiceEngine {
    Engine() {
      super(JobIntentService.this);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
      stopped = false;
      worker.execute(
          () -> {
            JobWorkItem item;
            while (!stopped && (item = params.dequeueWork()) != null) {
              current = item.getIntent();
              onHandleWork(current);
              params.completeWork(item);
            }
            current = null;
          });
      return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
      stopped = true;
      Intent running = current;
      // Real androidx calls onStopCurrentWork even when no item is running and returns its result;
      // here no running item gives false without calling it.
      return running != null && onStopCurrentWork(running);
    }
  }
}
