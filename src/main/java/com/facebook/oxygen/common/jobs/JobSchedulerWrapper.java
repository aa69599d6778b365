/*
 * Reads pending jobs from the injected JobScheduler and turns an IllegalArgumentException from
 * getAllPendingJobs into an error report and a null result. Single-job lookup uses the platform
 * call on Android N and later, and a linear scan of the full list on older releases.
 */
package com.facebook.oxygen.common.jobs;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.os.Build;

import com.facebook.di.BindingIds;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.inject.InjectionContext;
import com.facebook.inject.InjectProvider;
import com.facebook.inject.InjectorRegistry;
import com.facebook.inject.Ultralight;
import com.facebook.oxygen.common.errorreporting.api.ErrorReporter;

import java.util.List;

/** Wraps the JobScheduler to fetch information about pending jobs. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public class JobSchedulerWrapper {
  private final InjectProvider<ErrorReporter> errorReporter =
      InjectorRegistry.getProvider(BindingIds.ERROR_REPORTER);

  private final InjectProvider<JobScheduler> jobScheduler =
      Ultralight.getProvider(BindingIds.JOB_SCHEDULER);

  public static final JobSchedulerWrapper create(
      int injectorId, InjectionContext injectionContext, Object toInject) {
    return new JobSchedulerWrapper();
  }

  public List<JobInfo> getPendingJobs() {
    try {
      return jobScheduler.get().getAllPendingJobs();
    } catch (IllegalArgumentException e) {
      // The exception is reported under a fixed category, and the caller gets null instead of a
      // list.
      errorReporter
          .get()
          .report(
              "JobSchedulers_getAllPendingJobs",
              "Cannot get getAllPendingJobs - internal Android error",
              e);
      return null;
    }
  }

  public JobInfo getPendingJob(int jobId) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      return jobScheduler.get().getPendingJob(jobId);
    } else {
      // Older releases lack getPendingJob(int), so the full list is scanned for the first job with
      // a matching id. The result is null if the list fetch failed or nothing matches.
      List<JobInfo> jobs = getPendingJobs();
      if (jobs == null) {
        return null;
      }
      for (JobInfo job : jobs) {
        if (job.getId() == jobId) {
          return job;
        }
      }
      return null;
    }
  }
}
