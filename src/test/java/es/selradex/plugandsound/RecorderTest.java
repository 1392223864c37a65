package es.selradex.plugandsound;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {

    private Intent recordIntent;

    @Before
    public void setUp() throws Exception {
        Host.freshStart();
        MainActivity main = Host.launch().get();
        main.findViewById(R.id.soundPlugIn).findViewById(R.id.ivEventMusic).performClick();
        idle();
        shadowOf(main).clickMenuItem(R.id.action_record);
        recordIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(AudioRecorder.class.getName(), recordIntent.getComponent().getClassName());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the recorder with the permissions granted, records and stops. */
    private AudioRecorder recorded() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AudioRecorder.recordPermission);
        AudioRecorder recorder = Robolectric.buildActivity(AudioRecorder.class, recordIntent).setup().get();
        Button record = recorder.findViewById(R.id.btRecordAction);
        record.performClick();
        assertEquals(recorder.getString(R.string.action_record_stop), record.getText().toString());
        assertEquals(View.GONE, recorder.findViewById(R.id.llRecordActions).getVisibility());
        record.performClick();
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.llRecordActions).getVisibility());
        // The host's part: Robolectric's recorder writes no file.
        try (FileOutputStream out = new FileOutputStream(recording())) {
            out.write(new byte[]{1, 2, 3});
        }
        return recorder;
    }

    private static File recording() throws Exception {
        Field name = AudioRecorder.class.getDeclaredField("mFileName");
        name.setAccessible(true);
        return new File((String) name.get(null));
    }

    private static void action(AudioRecorder recorder, int index) {
        ((ViewGroup) recorder.findViewById(R.id.llRecordActions)).getChildAt(index).performClick();
        idle();
    }

    @Test
    public void withoutPermissionsItAsksAndBacksOut() {
        AudioRecorder recorder = Robolectric.buildActivity(AudioRecorder.class, recordIntent).setup().get();
        assertTrue(recorder.isFinishing());
        List<String> asked = Arrays.asList(shadowOf(recorder).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.contains(Manifest.permission.RECORD_AUDIO));
    }

    @Test
    public void recordingIsPlayedThenSavedUnderANewName() throws Exception {
        AudioRecorder recorder = recorded();
        File file = recording();
        TextView play = recorder.findViewById(R.id.tvPlayText);
        action(recorder, 0);
        assertEquals(recorder.getString(R.string.action_play_stop), play.getText().toString());
        action(recorder, 0);
        assertEquals(recorder.getString(R.string.action_play), play.getText().toString());

        recorder.onBackPressed();
        assertFalse(recorder.isFinishing());
        assertEquals(recorder.getString(R.string.action_record_unsave), ShadowToast.getTextOfLatestToast());

        action(recorder, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.etName);
        name.setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(recorder.getString(R.string.dialog_save_name_error_empty), name.getError().toString());
        assertTrue(new File(file.getParent(), "taken.3gp").createNewFile());
        name.setText("taken");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(recorder.getString(R.string.dialog_save_name_error_exists), name.getError().toString());
        assertTrue(dialog.isShowing());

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
        action(recorder, 2);
        assertFalse(recording().exists());
        assertTrue(recorder.isFinishing());
    }
}
