/*
 * Sends system broadcasts through the application, as the system would, and checks which seeded
 * sound, if any, the app then plays. send() stops the player first, so a null result means that
 * this broadcast started nothing. Events are changed through EventsManager.getByRIndex and save,
 * using their 0 to 5 index. Battery events play only after the main activity has launched or after
 * boot, and the boot test shows that ACTION_BOOT_COMPLETED registers one more ActionsReceiver
 * along with a network callback.
 */
package es.selradex.plugandsound;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;

import es.selradex.plugandsound.event.Event;
import es.selradex.plugandsound.event.EventsManager;
import es.selradex.plugandsound.sound.SoundManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPendingIntent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SystemEventsTest {

    private Context app;

    @Before
    public void setUp() throws Exception {
        Host.freshStart();
        app = RuntimeEnvironment.getApplication();
    }

    /** Sends the broadcast as the system does and says which asset it played, if any. */
    private String send(Intent intent) throws Exception {
        // Stopping first means that Host.playing reports only what this broadcast started.
        SoundManager.stop();
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        return Host.playing();
    }

    private String battery(int status, int level) throws Exception {
        return send(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_LEVEL, level));
    }

    private String connectivity(NetworkInfo active) throws Exception {
        // Sets the active network that the app will read, then sends the connectivity broadcast;
        // null stands for no network at all.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(active);
        return send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Counts the registered receivers that are ActionsReceiver instances, so the boot test can see
     * one added.
     */
    private static long actionsReceivers() {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(registered -> registered.broadcastReceiver instanceof ActionsReceiver).count();
    }

    private static void enable(int index, boolean enabled) {
        Event event = EventsManager.getByRIndex(index);
        event.setEnabled(enabled);
        EventsManager.save(event);
    }

    @Test
    public void powerPlaysItsEnabledEventAtItsVolume() throws Exception {
        assertEquals("tone_18.mp3", send(new Intent(Intent.ACTION_POWER_DISCONNECTED)));
        // The seeded volume of 80 reaches the player as 0.8.
        assertEquals(0.8f, Host.player().getLeftVolume(), 0.001f);
        assertEquals("tone_05.mp3", send(new Intent(Intent.ACTION_POWER_CONNECTED)));

        enable(0, false);
        assertNull(send(new Intent(Intent.ACTION_POWER_CONNECTED)));

        Event unplugged = EventsManager.getByRIndex(1);
        // 999 is not among the 40 seeded sound ids, so the event falls back to the default sound,
        // tone_05.mp3.
        unplugged.setSound(999);
        EventsManager.save(unplugged);
        assertEquals("the default sound", "tone_05.mp3", send(new Intent(Intent.ACTION_POWER_DISCONNECTED)));
    }

    @Test
    public void wifiJoinedOrLeftPlaysItsEvent() throws Exception {
        assertEquals("tone_39.mp3", connectivity(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
        // Any connected network other than wifi, and no network at all, both play the wifi-left
        // sound.
        assertEquals("tone_11.mp3", connectivity(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED)));
        assertEquals("tone_11.mp3", connectivity(null));
    }

    @Test
    public void batteryAtAnEventLevelPlaysItOnceMainHasStarted() throws Exception {
        Host.launch();
        int discharging = BatteryManager.BATTERY_STATUS_DISCHARGING;
        int charging = BatteryManager.BATTERY_STATUS_CHARGING;
        assertEquals("tone_23.mp3", battery(discharging, 40));
        // The same level twice plays only once: the event fires when the level reaches its value,
        // not while it stays there.
        assertNull("40 once more", battery(discharging, 40));
        // 41 is not the low event's level of 40, and charging at 80 plays nothing while the
        // high-battery event at index 5 is still disabled, as seeded.
        assertNull(battery(discharging, 41));
        assertNull(battery(charging, 80));

        enable(5, true);
        // 79 is below the high event's level of 80; full status at 80 plays it.
        assertNull(battery(charging, 79));
        assertEquals("tone_38.mp3", battery(BatteryManager.BATTERY_STATUS_FULL, 80));
        // Charging at 40 plays nothing, although discharging at 40 did above.
        assertNull(battery(charging, 40));

        Event low = EventsManager.getByRIndex(4);
        // With the low level moved to 15, discharging at 15 plays and 40 no longer does.
        low.setLevel(15);
        EventsManager.save(low);
        assertEquals("tone_23.mp3", battery(discharging, 15));
        assertNull(battery(discharging, 40));
    }

    @Test
    public void bootRegistersTheReceivers() throws Exception {
        // Before boot and without a launch, this battery broadcast plays nothing.
        assertNull(battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 40));
        long actions = actionsReceivers();
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(actions + 1, actionsReceivers());
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Boot also registers a network callback whose PendingIntent is a broadcast to
        // ActionsReceiver.
        PendingIntent callback = shadowOf(connectivity).getNetworkCallbackPendingIntents().iterator().next();
        ShadowPendingIntent sent = shadowOf(callback);
        assertTrue(sent.isBroadcast());
        assertEquals(ActionsReceiver.class.getName(), sent.getSavedIntent().getComponent().getClassName());
        assertEquals("tone_23.mp3", battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 40));
    }
}
