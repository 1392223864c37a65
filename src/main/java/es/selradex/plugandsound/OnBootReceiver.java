package es.selradex.plugandsound;

import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.BatteryManager;

import es.selradex.plugandsound.event.Event;
import es.selradex.plugandsound.event.EventsManager;
import es.selradex.plugandsound.sound.SoundManager;
import es.selradex.plugandsound.utils.Logger;

/**
 * This class will manage the communication between the app and the system events.
 * These events are triggered when low/high battery events happen and unplugged/plugin events too.
 * All event happened will be checked to find an event sound trigger.
 */
public class OnBootReceiver extends BroadcastReceiver {

    // Filter to monitoring battery change level
    private static IntentFilter batteryChangedFilter;
    // The level of the previous battery broadcast, so that an event plays once when its level is
    // reached and not again on each further broadcast at that level.
    private static int lastLevel = -1;

    /**
     * Re-registers the runtime receivers. Registrations made with registerReceiver last only as
     * long as the process that made them.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("OnBootReceiver");
        // Register to connect/disconnect events
        registerActions(context);

        // Battery change registry
        registerBatteryChange(context);
    }

    /**
     * Register of connection network state and power events from the system.
     * These events will be managed by the ActionsReceiver.
     */
    public static void registerActions(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // Registered on the application context so the receiver outlives the calling activity.
        // Every call adds another ActionsReceiver instance.
        context.getApplicationContext().registerReceiver(new ActionsReceiver(), filter);

        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Intent startServiceIntent = new Intent(context, ActionsReceiver.class);
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with request code 0 for this intent
        // before creating the new one.
        PendingIntent startServicePendingIntent = PendingIntent
                .getBroadcast(context, 0, startServiceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // If the service is unavailable, only the broadcast receiver above stays registered.
        if (connectivityManager != null) {
            connectivityManager.registerNetworkCallback(builder.build(), startServicePendingIntent);
        }
    }

    /**
     * Register of battery events filter.
     * These events will be managed by the battery level receiver.
     */
    public static void registerBatteryChange(Context context) {
        // ACTION_BATTERY_CHANGED is sticky and is delivered only to receivers registered at
        // runtime.
        batteryChangedFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        context.getApplicationContext().registerReceiver(batteryLevelReceiver, batteryChangedFilter);
    }

    /**
     * Battery events receiver to detect change on battery level.
     */
    private static BroadcastReceiver batteryLevelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Get battery status
                App.setContext(context);
                // Defaults to -1 when the status extra is missing, which counts as not charging.
                int statusInteger = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                // The level is compared raw, with no scaling by EXTRA_SCALE, and by exact
                // equality. An event level of 40 fires only on a broadcast reading exactly 40, and
                // a level skipped between two broadcasts never fires.
                int rawLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                boolean isCharging = statusInteger == BatteryManager.BATTERY_STATUS_CHARGING
                        || statusInteger == BatteryManager.BATTERY_STATUS_FULL;

                Logger.d("Battery status: %s", statusInteger);
                Logger.d("Battery level: %s", rawLevel);
                Logger.d("Battery isCharging: %s", isCharging);

                int eventIndex = ActionsReceiver.INDEX_INVALID;
                Event event;
                if (isCharging) { // High battery level
                    // Indexes 5 and 4 are the values insertBatteryHigh and insertBatteryLow seed,
                    // with levels 80 and 40.
                    event = EventsManager.getByRIndex(ActionsReceiver.INDEX_BATTERY_HIGH);
                    Logger.d("Battery high event: %s", event);
                    if (rawLevel == event.getLevel()) {
                        eventIndex = ActionsReceiver.INDEX_BATTERY_HIGH;
                        Logger.d("Battery is high");
                    }
                } else { // Low battery level
                    event = EventsManager.getByRIndex(ActionsReceiver.INDEX_BATTERY_LOW);
                    Logger.d("Battery low event: %s", event);
                    if (rawLevel == event.getLevel()) {
                        eventIndex = ActionsReceiver.INDEX_BATTERY_LOW;
                        Logger.d("Battery is low");
                    }
                }

                // Play sound for the index detected
                if (eventIndex > ActionsReceiver.INDEX_INVALID && rawLevel != lastLevel) {
                    SoundManager.playBroadcast(eventIndex);
                }
                lastLevel = rawLevel;
                Logger.i("onReceive: event: %s, index: %s", intent.getAction(), eventIndex);

            } catch (Throwable t) {
                // Every Throwable ends here, including a missing event from the lookup, so the
                // receiver only logs and returns normally.
                Logger.e("Error on boot receiver", t);
            }
        }
    };

    /**
     * Schedule a job to notify Job Scheduler criteria on demand.
     */
    private void scheduleJob(Context context) {
        JobInfo myJobInfo = new JobInfo.Builder(0, new ComponentName(context, NetworkSchedulerService.class))
                .setRequiresCharging(true).setMinimumLatency(1000).setOverrideDeadline(2000)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).setPersisted(true).build();
        JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(myJobInfo);
    }
}
