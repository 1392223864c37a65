/*
 * Robolectric tests that drive the events screen of MainActivity through its row views and
 * dialogs. They check both what each row shows and what EventsManager reads back. Every test
 * starts from Host.freshStart and a freshly launched activity. Expectations such as the plug-in
 * row being enabled and the high-battery row disabled at 80% rest on that starting state. Small
 * helpers read a row's text, background colour and icon resource, and seek drives the newest
 * AlertDialog by finding its SeekBar in the view tree. Saved values are checked by calling
 * EventsManager.load before reading an event back by index.
 */
package es.selradex.plugandsound.event;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import es.selradex.plugandsound.Host;
import es.selradex.plugandsound.MainActivity;
import es.selradex.plugandsound.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventsScreenTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Runs before launch, so the activity is created from whatever state freshStart leaves.
        Host.freshStart();
        main = Host.launch().get();
    }

    private View row(int id) {
        return main.findViewById(id);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Reads the background of the inner llEventMainRow view, not the row itself; the cast expects
     * a ColorDrawable, so any other background type throws ClassCastException.
     */
    private int colour(View row) {
        return ((ColorDrawable) row.findViewById(R.id.llEventMainRow).getBackground()).getColor();
    }

    /**
     * Uses the Robolectric shadow to get the resource id the drawable was built from, so tests
     * compare against R.drawable ids rather than pixels.
     */
    private static int icon(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Moves the latest dialog's seek bar to progress and presses the button. */
    private static void seek(int progress, int button) {
        // Assumes the dialog just opened by the preceding click is the latest one Robolectric
        // recorded.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        SeekBar bar = find((ViewGroup) dialog.getWindow().getDecorView());
        bar.setProgress(progress);
        dialog.getButton(button).performClick();
        // Runs the main-looper tasks the click posted, so row text and saved values are updated
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search in child order that returns the first SeekBar found, or null if the tree
     * holds none, in which case the caller's setProgress throws NullPointerException.
     */
    private static SeekBar find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            SeekBar bar = child instanceof SeekBar ? (SeekBar) child
                    : child instanceof ViewGroup ? find((ViewGroup) child) : null;
            if (bar != null) {
                return bar;
            }
        }
        return null;
    }

    @Test
    public void rowsShowEventsWithTheirState() {
        View plugIn = row(R.id.soundPlugIn);
        View high = row(R.id.soundBatteryLHight);
        assertEquals("Plays when the charger is connected", text(plugIn, R.id.tvEventDesc));
        assertEquals(main.getColor(R.color.event_enabled), colour(plugIn));
        assertEquals(R.drawable.ic_volume_up, icon(plugIn, R.id.ivEventStatus));
        assertEquals(main.getColor(R.color.event_disabled), colour(high));
        assertEquals(R.drawable.ic_volume_off, icon(high, R.id.ivEventStatus));
        assertEquals("80%", text(high, R.id.tvSoundBatteryLevel));
        assertEquals(R.drawable.ic_battery_90, icon(high, R.id.ivSoundBattery));
        // In the fresh state the mute-all button stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.btAllMute).getVisibility());
    }

    @Test
    public void tappingTitleOrStatusFlipsAndSaves() {
        View wifi = row(R.id.soundWifiConn);
        // Colour and icon change right after the click without idling the looper, so the toggle
        // updates the row synchronously.
        wifi.findViewById(R.id.tvEventTitle).performClick();
        assertEquals(main.getColor(R.color.event_disabled), colour(wifi));
        assertEquals(R.drawable.ic_volume_off, icon(wifi, R.id.ivEventStatus));
        // Reloading before reading shows the flip was saved, not only drawn; index 2 is the event
        // this wifi-connect row edits.
        EventsManager.load();
        assertFalse(EventsManager.getByRIndex(2).isEnabled());

        // The status icon toggles the same flag as the title, so a second tap on either restores
        // the enabled state.
        wifi.findViewById(R.id.ivEventStatus).performClick();
        EventsManager.load();
        assertTrue(EventsManager.getByRIndex(2).isEnabled());
        assertEquals(main.getColor(R.color.event_enabled), colour(wifi));
    }

    @Test
    public void playIconPlaysTheEventSoundAtItsVolume() throws Exception {
        row(R.id.soundPlugOut).findViewById(R.id.ivEventPlay).performClick();
        assertEquals("tone_18.mp3", Host.playing());
        // The player's left volume is checked as the 0.8 fraction this event has in the fresh
        // state.
        assertEquals(0.8f, Host.player().getLeftVolume(), 0.001f);
    }

    @Test
    public void volumeDialogSavesOnOkOnly() {
        View plugIn = row(R.id.soundPlugIn);
        plugIn.findViewById(R.id.tvEventVolume).performClick();
        seek(35, DialogInterface.BUTTON_POSITIVE);
        assertEquals("35%", text(plugIn, R.id.tvEventVolume));
        EventsManager.load();
        assertEquals(35, EventsManager.getByRIndex(0).getVolume());

        plugIn.findViewById(R.id.tvEventVolume).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find((ViewGroup) dialog.getWindow().getDecorView()).setProgress(90);
        // Cancelling after moving the bar to 90 must leave both the label and the saved volume at
        // 35, so only the OK button stores progress.
        dialog.cancel();
        assertEquals("35%", text(plugIn, R.id.tvEventVolume));
        EventsManager.load();
        assertEquals(35, EventsManager.getByRIndex(0).getVolume());
    }

    @Test
    public void batteryLevelDialogSavesTheLevel() {
        View low = row(R.id.soundBatteryLow);
        low.findViewById(R.id.tvSoundBatteryLevel).performClick();
        seek(15, DialogInterface.BUTTON_POSITIVE);
        assertEquals("15%", text(low, R.id.tvSoundBatteryLevel));
        EventsManager.load();
        // Index 4 is the event the battery-low row edits; its level, not its volume, receives the
        // seek bar value.
        assertEquals(15, EventsManager.getByRIndex(4).getLevel());
    }
}
