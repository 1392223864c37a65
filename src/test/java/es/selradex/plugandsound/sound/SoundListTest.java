/*
 * Robolectric tests for the sound list opened from an event row's sound label: choosing a sound,
 * leaving by back or by the up arrow, and importing a file through the system document picker.
 * openList taps tvEventSound and idles the main looper so the list with id android.R.id.list is in
 * the hierarchy. rowOf lays that ListView out at a fixed size so its rows exist as views and
 * matches them by the text of tvDeviceName. Menu visibility is read by reflection from static
 * MenuItem fields of MenuManager, and the ringtone started for an imported file from a static
 * field of SoundManager. PickedFiles answers the picker's content URI with a single display name.
 */
package es.selradex.plugandsound.sound;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.Ringtone;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import es.selradex.plugandsound.Host;
import es.selradex.plugandsound.MainActivity;
import es.selradex.plugandsound.MenuManager;
import es.selradex.plugandsound.R;
import es.selradex.plugandsound.event.EventsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SoundListTest {

    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Host.freshStart();
        controller = Host.launch();
        main = controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView openList(int row) {
        main.findViewById(row).findViewById(R.id.tvEventSound).performClick();
        idle();
        return main.findViewById(android.R.id.list);
    }

    /** The list's row that shows name. */
    private static View rowOf(ListView list, String name) {
        // Idling first applies pending adapter changes; a ListView only creates child views for
        // rows it has laid out, so the tall 10000-pixel height lets rows far down the list be
        // found. Returns null when no row matches, and callers that chain findViewById then throw.
        idle();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 10000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tvDeviceName)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private int colour(View row) {
        // Here the background belongs to the row view itself, unlike the inner view used on the
        // events screen.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    @Test
    public void choosingASoundSavesItOnTheEvent() throws Exception {
        ListView list = openList(R.id.soundWifiDisconn);
        // In the fresh state the wifi-disconnect event has tone_11.mp3 selected.
        assertEquals(main.getColor(R.color.item_selected), colour(rowOf(list, "tone_11.mp3")));
        assertEquals(main.getColor(R.color.item_unselected), colour(rowOf(list, "tone_02.mp3")));

        // Selecting a row by its name also clears the old selection, so one row at a time is
        // highlighted.
        rowOf(list, "tone_02.mp3").findViewById(R.id.tvDeviceName).performClick();
        assertEquals(main.getColor(R.color.item_selected), colour(rowOf(list, "tone_02.mp3")));
        assertEquals(main.getColor(R.color.item_unselected), colour(rowOf(list, "tone_11.mp3")));
        // Tapping the info icon only plays the sound; the event still saves tone_02.mp3
        // afterwards, so playing does not change the choice.
        rowOf(list, "tone_07.mp3").findViewById(R.id.ivDeviceInfo).performClick();
        assertEquals("tone_07.mp3", Host.playing());

        // Back closes the list and the event row shows the name chosen before it.
        main.onBackPressed();
        idle();
        assertNull(main.findViewById(android.R.id.list));
        TextView sound = main.findViewById(R.id.soundWifiDisconn).findViewById(R.id.tvEventSound);
        assertEquals("tone_02.mp3", sound.getText().toString());
        EventsManager.load();
        // After reloading, the event at index 3 holds sound number 2, the one for tone_02.mp3.
        assertEquals(2, EventsManager.getByRIndex(3).getSound());
    }

    private static boolean shown(String item) throws Exception {
        // Reads a private static MenuItem field by name; setAccessible is needed for private
        // access, get(null) works because the field is static, and a wrong name throws
        // NoSuchFieldException.
        Field field = MenuManager.class.getDeclaredField(item);
        field.setAccessible(true);
        return ((MenuItem) field.get(null)).isVisible();
    }

    private boolean upShown() {
        // The up arrow counts as shown when the DISPLAY_HOME_AS_UP bit is set in the action bar's
        // display options.
        return (main.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    @Test
    public void upReturnsToTheEventsAndTheirMenu() throws Exception {
        openList(R.id.soundPlugIn);
        assertTrue(upShown());
        // While the list is open, only its import and record items are visible and the
        // event-screen items are hidden; the up button reverses both sets.
        assertTrue(shown("importFile") && shown("record"));
        assertFalse(shown("mute") || shown("share") || shown("settings"));

        shadowOf(main).clickMenuItem(android.R.id.home);
        idle();
        assertNull(main.findViewById(android.R.id.list));
        assertFalse(upShown());
        assertTrue(shown("mute") && shown("share") && shown("settings"));
        assertFalse(shown("importFile") || shown("record"));
    }

    /** The host's document provider: the picked file and its display name. */
    public static class PickedFiles extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded so queries reach it.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the URI, projection and selection and always answers with one row, whose
            // DISPLAY_NAME the app shows as the imported file's name.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"Doorbell.mp3"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "audio/mpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void importedFileJoinsTheListUnderItsName() throws Exception {
        // Registers PickedFiles under the authority picked.files, which the result URI below uses.
        Robolectric.setupContentProvider(PickedFiles.class, "picked.files");
        ListView list = openList(R.id.soundPlugIn);
        int count = list.getAdapter().getCount();
        ShadowActivity shadow = shadowOf(main);

        shadow.clickMenuItem(R.id.action_import);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        assertEquals("audio/*", pick.getType());
        // A cancelled pick with no data must leave the row count unchanged.
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(count, list.getAdapter().getCount());

        shadow.clickMenuItem(R.id.action_import);
        pick = shadow.getNextStartedActivityForResult().intent;
        // The activity is stopped while the picker result arrives and restarted afterwards, as
        // when another app covers it, so the import has to survive delivery during the stopped
        // state.
        controller.pause().stop();
        shadow.receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://picked.files/document/7")));
        controller.restart().resume();
        assertNotNull(rowOf(list, "Doorbell.mp3"));
        assertEquals(count + 1, list.getAdapter().getCount());

        // A minute-long file, heard with the ringer on, is cut off after ten seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // A non-zero ring volume makes the ringer audible, the condition under which playback goes
        // through the ringtone.
        main.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        rowOf(list, "Doorbell.mp3").findViewById(R.id.ivDeviceInfo).performClick();
        // The playing Ringtone is held in a private static field of SoundManager, read here by
        // reflection.
        Field field = SoundManager.class.getDeclaredField("ringtone");
        field.setAccessible(true);
        Ringtone ringtone = (Ringtone) field.get(null);
        assertTrue(ringtone.isPlaying());
        // Advancing the main looper clock by ten seconds runs the delayed task due then, which
        // stops the ringtone before the minute-long file ends.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertFalse(ringtone.isPlaying());
    }
}
