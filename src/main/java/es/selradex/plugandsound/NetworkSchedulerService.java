package es.selradex.plugandsound;

import android.app.job.JobParameters;
import android.app.job.JobService;

import es.selradex.plugandsound.utils.Logger;

/**
 * The job that OnBootReceiver.scheduleJob schedules: when it runs, it registers the network and
 * power receiver again, as OnBootReceiver does at boot.
 */
public class NetworkSchedulerService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.d("onStartJob");
        OnBootReceiver.registerActions(this);
        // The work is done here, so the job ends now.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
