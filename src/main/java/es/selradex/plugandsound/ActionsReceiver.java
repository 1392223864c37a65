/*
 * Turns system broadcasts for the charger being plugged or unplugged and for network changes into
 * a sound index, and asks SoundManager to play the sound for it. onReceive first passes the
 * context to App, so the static resources are set before anything else runs. It then picks an
 * index from the action and plays only when one was chosen. A connectivity change counts as Wifi
 * connected only when an active network exists and its type is Wifi; any other state, including no
 * network at all, counts as Wifi disconnected.
 */
package es.selradex.plugandsound;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import es.selradex.plugandsound.sound.SoundManager;
import es.selradex.plugandsound.utils.Logger;

public class ActionsReceiver extends BroadcastReceiver {

    /**
     * Indexes passed to SoundManager.playBroadcast. INDEX_INVALID marks an action that has no
     * sound, and each real index is zero or greater.
     */
    public static final int INDEX_INVALID = -1;
    public static final int INDEX_POWER_CONN = 0;
    public static final int INDEX_POWER_DISCONN = 1;
    public static final int INDEX_WIFI_CONN = 2;
    public static final int INDEX_WIFI_DISCONN = 3;
    public static final int INDEX_BATTERY_LOW = 4;
    public static final int INDEX_BATTERY_HIGH = 5;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Logger.d("onReceive: %s", intent.getAction());
            App.setContext(context);

            int index = INDEX_INVALID;
            String action = intent.getAction();

            if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                Logger.d("Power is connected");
                index = INDEX_POWER_CONN;
            } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                Logger.d("Power is disconnected");
                index = INDEX_POWER_DISCONN;
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                final NetworkInfo ni = cm.getActiveNetworkInfo();
                if (ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI) {
                    Logger.d("Wifi is connected");
                    index = INDEX_WIFI_CONN;
                } else {
                    Logger.d("Wifi is disconnected");
                    index = INDEX_WIFI_DISCONN;
                }
            }

            // An action that is not handled keeps INDEX_INVALID, so it stays silent.
            if (index > INDEX_INVALID) {
                SoundManager.playBroadcast(index);
            }

            Logger.i("onReceive: event: %s, index: %s", action, index);
        } catch (Throwable e) {
            Logger.e("Error on boot receiver");
        }
    }
}
