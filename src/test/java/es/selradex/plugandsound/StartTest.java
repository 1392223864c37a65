/*
 * Checks the first launch after a fresh install: SplashActivity hands on to MainActivity, which
 * shows the six seeded events in resource order with their seeded sounds and an 80% volume. It
 * also checks the seeded counts, 40 sounds and 6 events, and the 40% level of the low-battery row.
 */
package es.selradex.plugandsound;

import android.view.View;
import android.widget.TextView;

import es.selradex.plugandsound.event.EventsManager;
import es.selradex.plugandsound.sound.SoundManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Host.freshStart();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void splashHandsOnToTheSeededEvents() throws Exception {
        MainActivity main = Host.launch().get();

        // Row order matches the event_titles array, so row i is checked against titles[i] and
        // sounds[i].
        int[] rows = {R.id.soundPlugIn, R.id.soundPlugOut, R.id.soundWifiConn, R.id.soundWifiDisconn,
                R.id.soundBatteryLow, R.id.soundBatteryLHight};
        String[] sounds = {"tone_05.mp3", "tone_18.mp3", "tone_39.mp3", "tone_11.mp3", "tone_23.mp3", "tone_38.mp3"};
        String[] titles = main.getResources().getStringArray(R.array.event_titles);
        for (int i = 0; i < rows.length; i++) {
            View row = main.findViewById(rows[i]);
            assertEquals(titles[i], text(row, R.id.tvEventTitle));
            assertEquals(sounds[i], text(row, R.id.tvEventSound));
            assertEquals("80%", text(row, R.id.tvEventVolume));
        }
        // Only the low-battery row's level is checked here; its text includes the percent sign.
        assertEquals("40%", text(main.findViewById(R.id.soundBatteryLow), R.id.tvSoundBatteryLevel));
        assertEquals(40, SoundManager.getSounds().size());
        assertEquals(6, EventsManager.getEvents().size());
    }
}
