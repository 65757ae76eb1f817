/*
 * Runs PeriodicUpdateTask to store newly installed apps and sync usage stats, but only when
 * usage-stats permission is granted. jobFinished is called from the task's completion callback, or
 * at once when permission is missing.
 */
package in.typecast.Service;

import android.app.job.JobParameters;
import android.app.job.JobService;

import in.typecast.BlackHole.GlobalApp;
import in.typecast.tasks.PeriodicUpdateTask;
import in.typecast.e.MessageCallback;

public class TaskUpdateJobService extends JobService {
    private final String logTag = "TaskUpdateJobService";

    public TaskUpdateJobService() {
    }

    @Override
    public boolean onStartJob(final JobParameters params) {
        //load install/uninstall updates
        if (GlobalApp.getInstance().hasUsageStatsPermission()) {
            // PeriodicUpdateTask swallows its own exceptions and always calls a non-null callback
            // from onPostExecute, so this callback ends the job after every run.
            PeriodicUpdateTask updateTask = new PeriodicUpdateTask(getApplicationContext(), new MessageCallback() {
                @Override
                public void onMessage(Object... messageItems) {
                    //notify job done
                    jobFinished(params, false);
                }
            });
            updateTask.execute();
        } else {
            jobFinished(params, false);
        }
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
