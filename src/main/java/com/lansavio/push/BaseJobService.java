/*
 * Runs each scheduled job's runJob on its own thread, then reports it finished without asking for
 * a reschedule.
 */
package com.lansavio.push;

import android.app.job.JobParameters;
import android.app.job.JobService;

abstract class BaseJobService extends JobService {
    abstract void runJob(JobService jobService, JobParameters jobParameters);

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        // Returning false tells the system no work is pending, so a job without extras never
        // reaches runJob.
        if (jobParameters.getExtras() == null) {
            return false;
        }
        final JobService service = this;
        new Thread(new Runnable() {
            @Override
            public void run() {
                runJob(service, jobParameters);
                jobFinished(jobParameters, false);
            }
        }, "PB_JOBSERVICE_BASE").start();
        // true keeps the job alive until the worker thread calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(final JobParameters jp) {
        // true asks the system to reschedule a job it stops; the worker thread is not interrupted.
        return true;
    }
}
