// Stand-in for androidx.core's JobIntentService (androidx.core is not on Maven Central), under the
// shortened names the app uses: a(Intent) is onHandleWork, b(Intent) is onStopCurrentWork for the
// work being run (true: hand it back to be run again). Work arrives as job work items (see a_2)
// or through startService, and runs one item at a time on a background thread.
package androidx.core.app;

import android.app.Service;
import android.app.job.JobParameters;
import android.app.job.JobServiceEngine;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class b_2 extends Service {
  private final ExecutorService worker = Executors.newSingleThreadExecutor();
  private JobServiceEngine engine;
  private volatile boolean stopped;
  private volatile Intent current;

  protected abstract void a(Intent intent);

  protected boolean b(Intent intent) {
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
          a(intent);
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
      super(b_2.this);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
      stopped = false;
      worker.execute(
          () -> {
            JobWorkItem item;
            while (!stopped && (item = params.dequeueWork()) != null) {
              current = item.getIntent();
              a(current);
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
      return running != null && b(running);
    }
  }
}
