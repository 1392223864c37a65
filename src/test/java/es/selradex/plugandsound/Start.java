/*
 * Runs as a test only to print the events screen: after a fresh install and launch, it writes one
 * line per event row with its title, description, sound and volume, plus the battery level where
 * the row has one. It asserts nothing, so it passes whenever the launch itself succeeds.
 */
package es.selradex.plugandsound;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here (README): Robolectric launches SplashActivity as Android does and, once
 * MainActivity shows, this prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Host.freshStart();
        MainActivity main = Host.launch().get();
        System.out.println("Plug and Sound, events screen:");
        int[] rows = {R.id.soundPlugIn, R.id.soundPlugOut, R.id.soundWifiConn, R.id.soundWifiDisconn,
                R.id.soundBatteryLow, R.id.soundBatteryLHight};
        for (int id : rows) {
            View row = main.findViewById(id);
            // Fixed widths of 20, 46 and 12 characters keep the six rows aligned; longer text
            // pushes the later columns right.
            String line = String.format("%-20s %-46s sound %-12s volume %s", text(row, R.id.tvEventTitle),
                    text(row, R.id.tvEventDesc), text(row, R.id.tvEventSound), text(row, R.id.tvEventVolume));
            // Only rows whose layout holds tvSoundBatteryLevel get a level, since findViewById
            // returns null in the others.
            if (row.findViewById(R.id.tvSoundBatteryLevel) != null) {
                line += "  level " + text(row, R.id.tvSoundBatteryLevel);
            }
            System.out.println(line);
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
