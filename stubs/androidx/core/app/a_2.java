// Stand-in for androidx.core's JobIntentService.enqueueWork (androidx.core is not on Maven
// Central), under the shortened name the app calls: hands the work to the job scheduler as a work
// item of the given job, which the service (see b_2) then runs.
package androidx.core.app;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public final class a_2 {
  private a_2() {
  }

  public static void a(Context context, Class<?> service, int jobId, Intent work) {
    JobInfo job =
        new JobInfo.Builder(jobId, new ComponentName(context, service))
            .setOverrideDeadline(0)
            .build();
    context.getSystemService(JobScheduler.class).enqueue(job, new JobWorkItem(work));
  }
}
