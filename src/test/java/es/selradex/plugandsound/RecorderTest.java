/*
 * Exercises AudioRecorder under Robolectric: the runtime permission request, starting and stopping
 * a recording, playback, saving under a new name and discarding. setUp reaches the recorder as a
 * user would: it launches the app, clicks the plug-in row's music icon and takes the intent that
 * the record menu item starts; each test builds AudioRecorder from that intent. recorded() and
 * recording() share the recorder's static mFileName, read by reflection, because Robolectric's
 * recorder writes no file and the test must create one. The busy-microphone case swaps in a shadow
 * whose start throws.
 */
package es.selradex.plugandsound;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import es.selradex.plugandsound.sound.Sound;
import es.selradex.plugandsound.sound.SoundManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {

    /**
     * The intent the record item started, reused so every recorder built in a test gets the same
     * extras.
     */
    private Intent recordIntent;

    @Before
    public void setUp() throws Exception {
        Host.freshStart();
        MainActivity main = Host.launch().get();
        // The music icon of the plug-in row is clicked and the main looper idled before the record
        // menu item is used, the order a user takes.
        main.findViewById(R.id.soundPlugIn).findViewById(R.id.ivEventMusic).performClick();
        idle();
        shadowOf(main).clickMenuItem(R.id.action_record);
        recordIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(AudioRecorder.class.getName(), recordIntent.getComponent().getClassName());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void grant() {
        // Grants the permissions listed in the recorder's static recordPermission, so a recorder
        // built afterwards does not ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AudioRecorder.recordPermission);
    }

    /** Starts the recorder with the permissions granted, records and stops. */
    private AudioRecorder recorded() throws Exception {
        grant();
        AudioRecorder recorder = Robolectric.buildActivity(AudioRecorder.class, recordIntent).setup().get();
        Button record = recorder.findViewById(R.id.btRecordAction);
        record.performClick();
        // While recording, the button shows the stop label and the play, save and discard row is
        // hidden; the second click stops and shows the row.
        assertEquals(recorder.getString(R.string.action_record_stop), record.getText().toString());
        assertEquals(View.GONE, recorder.findViewById(R.id.llRecordActions).getVisibility());
        record.performClick();
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.llRecordActions).getVisibility());
        // The host's part: Robolectric's recorder writes no file.
        try (FileOutputStream out = new FileOutputStream(recording())) {
            // Three arbitrary bytes make the file exist, so the save and discard steps have a file
            // to rename or delete.
            out.write(new byte[]{1, 2, 3});
        }
        return recorder;
    }

    private static File recording() throws Exception {
        // The recorder's static mFileName holds the path of the current recording.
        Field name = AudioRecorder.class.getDeclaredField("mFileName");
        name.setAccessible(true);
        return new File((String) name.get(null));
    }

    /**
     * Clicks child index of the actions row, where the tests use 0 for play or stop, 1 for save
     * and 2 for discard, then idles so posted work runs.
     */
    private static void action(AudioRecorder recorder, int index) {
        ((ViewGroup) recorder.findViewById(R.id.llRecordActions)).getChildAt(index).performClick();
        idle();
    }

    @Test
    public void withoutPermissionsItAsksAndWaitsForTheAnswer() {
        // Nothing is granted first, so the recorder requests the permissions and stays open,
        // waiting for the answer.
        AudioRecorder denied = Robolectric.buildActivity(AudioRecorder.class, recordIntent).setup().get();
        assertFalse(denied.isFinishing());
        ShadowActivity.PermissionsRequest request = shadowOf(denied).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));
        // Takes the permission screen off the started list, so the later null check sees only what
        // the dialog starts.
        shadowOf(denied).getNextStartedActivity(); // the system's permission screen
        // A new int array is all zeros, so Arrays.fill is needed to mark each permission denied.
        int[] no = new int[request.requestedPermissions.length];
        Arrays.fill(no, PackageManager.PERMISSION_DENIED);
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, no);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(denied.getString(R.string.permissions_record_denied), message.getText().toString());
        // The negative button finishes the recorder without starting any other activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(denied.isFinishing());
        assertNull(shadowOf(denied).getNextStartedActivity());

        AudioRecorder granted = Robolectric.buildActivity(AudioRecorder.class, recordIntent).setup().get();
        request = shadowOf(granted).getLastRequestedPermission();
        // The permissions are granted in the shadow as well as in the result array, so any later
        // permission check by the app also passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // All zeros: every permission granted.
        granted.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        Button record = granted.findViewById(R.id.btRecordAction);
        record.performClick();
        assertEquals(granted.getString(R.string.action_record_stop), record.getText().toString());
    }

    @Test
    public void recordingLeftForAnotherAppStopsOnReturn() {
        grant();
        ActivityController<AudioRecorder> controller = Robolectric.buildActivity(AudioRecorder.class, recordIntent).setup();
        Button record = controller.get().findViewById(R.id.btRecordAction);
        record.performClick();
        // Pausing and resuming stands in for leaving to another app and coming back; one more
        // click then leaves the actions row visible, so the recording has ended.
        controller.pause().resume();
        record.performClick();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.llRecordActions).getVisibility());
    }

    /** The host's recorder while another app holds the microphone: start fails as Android's does. */
    @Implements(MediaRecorder.class)
    public static class BusyMicrophone extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void start() {
            throw new RuntimeException("start failed.");
        }
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void aBusyMicrophoneLeavesTheRecordButtonAsItWas() {
        grant();
        AudioRecorder recorder = Robolectric.buildActivity(AudioRecorder.class, recordIntent).setup().get();
        Button record = recorder.findViewById(R.id.btRecordAction);
        // The failed start keeps the start label, and the second click still does not reveal the
        // actions row, so no stop took place.
        record.performClick();
        assertEquals(recorder.getString(R.string.action_record_start), record.getText().toString());
        record.performClick();
        assertEquals(View.GONE, recorder.findViewById(R.id.llRecordActions).getVisibility());
    }

    @Test
    public void recordingIsPlayedThenSavedUnderANewName() throws Exception {
        AudioRecorder recorder = recorded();
        File file = recording();
        TextView play = recorder.findViewById(R.id.tvPlayText);
        // Index 0 toggles playback of the recording, and its label switches to stop and back.
        action(recorder, 0);
        assertEquals(recorder.getString(R.string.action_play_stop), play.getText().toString());
        action(recorder, 0);
        assertEquals(recorder.getString(R.string.action_play), play.getText().toString());

        // Back with an unsaved recording only warns with a toast and keeps the activity open.
        recorder.onBackPressed();
        assertFalse(recorder.isFinishing());
        assertEquals(recorder.getString(R.string.action_record_unsave), ShadowToast.getTextOfLatestToast());

        action(recorder, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.etName);
        name.setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(recorder.getString(R.string.dialog_save_name_error_empty), name.getError().toString());
        // After the empty-name error, the field holds the recording's file name again, without its
        // .3gp extension.
        assertEquals(file.getName(), name.getText() + ".3gp");
        // A file named taken.3gp beside the recording makes the next name collide, so the dialog
        // stays up with the exists error.
        assertTrue(new File(file.getParent(), "taken.3gp").createNewFile());
        name.setText("taken");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(recorder.getString(R.string.dialog_save_name_error_exists), name.getError().toString());
        assertTrue(dialog.isShowing());

        // A free name renames the file, finishes the recorder and adds the sound as the last entry
        // of SoundManager's list.
        name.setText("Doorbell");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(recorder.isFinishing());
        assertTrue(new File(file.getParent(), "Doorbell.3gp").exists());
        assertFalse(file.exists());
        List<Sound> sounds = SoundManager.getSounds();
        assertEquals("Doorbell.3gp", sounds.get(sounds.size() - 1).getSimpleName());
    }

    @Test
    public void discardDeletesTheRecording() throws Exception {
        AudioRecorder recorder = recorded();
        // Index 2 discards: the file is deleted and the recorder finishes.
        action(recorder, 2);
        assertFalse(recording().exists());
        assertTrue(recorder.isFinishing());
    }
}
