/*
 * Activity that records microphone audio to a timestamped 3GP file in a cache folder and lets the
 * user play it back. The recording is then either saved under a chosen name through
 * ChangeAudioNameDialog and SoundManager.insertFromFile, or deleted. onCreate checks the recording
 * and storage permissions, and init runs only once they are all granted: it wires the record
 * button and builds the file path, so nothing can be recorded before init. The record button
 * alternates between startRecording and stopRecording and shows the play, save and discard row
 * once a recording stops. While that row is visible, back navigation shows a toast instead of
 * leaving.
 */
package es.selradex.plugandsound;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import es.selradex.plugandsound.sound.SoundManager;
import es.selradex.plugandsound.utils.Logger;
import es.selradex.plugandsound.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioRecorder extends AppCompatActivity {

    private static final String LOG_TAG = "AudioRecordTest";
    private static final String DIR_NAME = "PlugAndSound";
    private static final String FILE_BASE = "plugAndSound_";
    private static final String NAME_EXT = ".3gp";
    /**
     * Hours, minutes and seconds, then day, month and two-digit year, so two recordings get the
     * same name only if init runs twice within one second.
     */
    private static final SimpleDateFormat sdf = new SimpleDateFormat("HHmmss_ddMMyy");
    /**
     * Static, so it is shared by every instance of this activity. It is null until init builds it,
     * and each init replaces it with a new timestamped path.
     */
    private static String mFileName = null;

    private Button btRecordAction;
    private LinearLayout llRecordActions;
    private ImageView ivPlayIcon;
    private TextView tvPlayText;

    /**
     * mStartPlaying and mStartRecording hold the action the next press will perform: true means
     * start, false means stop.
     */
    boolean mStartPlaying = true;
    private MediaRecorder mRecorder = null;
    private MediaPlayer mPlayer = null;
    private boolean mStartRecording = true;
    /**
     * Request code that ties onRequestPermissionsResult to the request made in
     * checkRecordPermission.
     */
    private static final int RECORD_PREMISSION_RC = 10;
    static final String[] recordPermission = {Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private File getDiskCacheDir(Context context, String uniqueName) {
        // Check if media is mounted or storage is built-in, if so, try and use external cache dir
        // otherwise use internal cache dir
        final String cachePath =
                Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                        !Utils.isExternalStorageRemovable() ?
                        Utils.getExternalCacheDir(context).getPath() :
                        context.getCacheDir().getPath();

        // The result is the chosen cache root plus uniqueName, with the folder and any missing
        // parents created.
        File cacheDir = new File(cachePath + File.separator + uniqueName);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }


    private void onRecord(boolean start) {
        if (start) {
            startRecording();
        } else {
            stopRecording();
        }
    }

    private void onPlay(boolean start) {
        if (start) {
            startPlaying();
        } else {
            stopPlaying();
        }
    }

    /**
     * A fresh player reads mFileName from the start. If prepare fails, the error is only logged
     * and mPlayer stays set; the next press, which calls stopPlaying, releases it.
     */
    private void startPlaying() {
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(mFileName);
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            Log.e(LOG_TAG, "prepare() failed");
        }
    }

    private void stopPlaying() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    private void startRecording() {
        Logger.d("startRecording: %s", mFileName);
        // MediaRecorder needs this order: audio source, output format, output file, encoder, and
        // only then prepare and start.
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mRecorder.setOutputFile(mFileName);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException | RuntimeException e) {
            Logger.e("Error preparing audio recorder:", e);
            // Nothing is recording, so the recorder is let go and the record button stays as it
            // was.
            mRecorder.release();
            mRecorder = null;
        }

    }

    /**
     * Expects the recorder created and started by startRecording, unless onPause has released it
     * already, which ended the recording.
     */
    private void stopRecording() {
        if (mRecorder != null) {
            // stop completes the file so it can be played and saved; release then frees the
            // microphone.
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_record);

        try {
            // Without an action bar this call throws, and only the up arrow is lost.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            Logger.e(e.toString());
        }

        btRecordAction = findViewById(R.id.btRecordAction);

        llRecordActions = findViewById(R.id.llRecordActions);
        // The play, save and discard row stays hidden until a recording stops. Its visibility is
        // also what detectUnsave reads to block leaving the screen.
        llRecordActions.setVisibility(View.GONE);

        ivPlayIcon = findViewById(R.id.ivPlayIcon);
        tvPlayText = findViewById(R.id.tvPlayText);

        // If a permission is missing, the request is sent and onRequestPermissionsResult runs init
        // once every permission is granted.
        if (checkRecordPermission()) {
            init();
        }
    }

    private void init() {
        // Each press runs the current action and then switches the button to the opposite one.
        // Starting shows the stop label in bold and hides the row; stopping shows the start label
        // and reveals the row.
        btRecordAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRecord(mStartRecording);
                // A start that failed leaves no recorder, and the button as it was.
                if (mStartRecording && mRecorder == null) {
                    return;
                }

                // The flag is read before it flips at the end, so true here means a recording has
                // just started.
                llRecordActions.setVisibility(mStartRecording ? View.GONE : View.VISIBLE);

                btRecordAction.setText(mStartRecording ? R.string.action_record_stop : R.string.action_record_start);
                btRecordAction.setTextColor((Utils.getColor(mStartRecording ? R.color.text_record : R.color.item_selected)));
                btRecordAction.setTypeface(null, mStartRecording ? Typeface.BOLD : Typeface.NORMAL);

                mStartRecording = !mStartRecording;
            }
        });

        try {
            // The path is fixed once per init, so every recording made in this screen goes to the
            // same file. If storage can't be reached, the screen closes.
            mFileName = getDiskCacheDir(this, DIR_NAME).getAbsolutePath() + File.separator;
            mFileName += FILE_BASE + sdf.format(new Date()) + NAME_EXT;
        } catch (Exception e) {
            Logger.e("Error getting external disk path.", e);
            finish();
        }
    }

    /**
     * Collects only the permissions not yet granted and asks for them in one request. It returns
     * true only when none are missing; false means the answer comes later to
     * onRequestPermissionsResult.
     */
    private boolean checkRecordPermission() {
        Logger.w("************ checkRecordPermission ********************* ");
        List<String> permissionsNeeded = new ArrayList<>();
        for (String permission : recordPermission) {
            int checkPermission = ContextCompat.checkSelfPermission(this, permission);

            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(permission);
            }
        }

        if (!permissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsNeeded.toArray(new String[permissionsNeeded.size()]), RECORD_PREMISSION_RC);
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == RECORD_PREMISSION_RC) {
            // Holds only the denied permissions; granted ones play no part in the dialog.
            Map<String, Integer> perms = new HashMap<>();

            // Count the denied permissions, and keep them for the dialog
            int denied = 0;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    denied++;
                    perms.put(permissions[i], grantResults[i]);
                }
            }

            // All permissions granted
            if (denied == 0) {
                // Reached when the first check found something missing and the user has now
                // granted all of it.
                init();
            } else {
                for (Map.Entry<String, Integer> entry : perms.entrySet()) {
                    String permission = entry.getKey();

                    // True means the system still shows its prompt, so the dialog explains why and
                    // asks again. False right after a denial means the user chose not to be asked
                    // again, so the dialog offers the app's settings page instead.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        showDialog(getString(R.string.permissions_record_title),
                                getString(R.string.permissions_record_explication),
                                getString(R.string.permissions_record_positive),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Asking again leads back to onRequestPermissionsResult,
                                        // so this loop lasts until every permission is granted or
                                        // the user leaves.
                                        checkRecordPermission();
                                    }
                                }, new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        dialog.dismiss();
                                        onBackPressed();
                                    }
                                });
                    } else {
                        showDialog(getString(R.string.permissions_record_title),
                                getString(R.string.permissions_record_denied),
                                getString(R.string.permissions_record_positive_settings),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                Uri.fromParts("package", getPackageName(), null));
                                        // NEW_TASK opens settings in a separate task.
                                        // onBackPressed then closes this screen, since the row is
                                        // hidden and detectUnsave lets it through.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        onBackPressed();
                                    }
                                }, new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        dialog.dismiss();
                                        onBackPressed();
                                    }
                                });
                    }
                    // One dialog is enough: asking again or the settings page covers every
                    // missing permission.
                    break;
                }
            }
        }
    }

    /**
     * Builds a dialog that can't be cancelled, so back and outside taps do nothing. The No button
     * is the only way to reach onCancelListener, which makes it share one exit path with a real
     * cancel.
     */
    private AlertDialog showDialog(String title, String msg, String positiveLabel,
                                   DialogInterface.OnClickListener onPositiveButtonClickListener,
                                   DialogInterface.OnCancelListener onCancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.alertDialog);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(positiveLabel, onPositiveButtonClickListener);
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onCancelListener.onCancel(dialog);
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
        return alert;
    }

    /**
     * Called from the layout. The icon and label flip after the play action runs, and the flag
     * flips last, so true while they are set means playback has just started.
     */
    public void onPlayAction(View v) {
        Logger.d("onPLayAction!!!");

        onPlay(mStartPlaying);
        ivPlayIcon.setImageResource(mStartPlaying ? R.drawable.ic_stop : R.drawable.ic_play_circle_outline);
        tvPlayText.setText(mStartPlaying ? R.string.action_play_stop : R.string.action_play);
        mStartPlaying = !mStartPlaying;
    }

    /**
     * Opens the rename dialog on the current recording. On success, the file, renamed if the name
     * changed, is handed to SoundManager and the screen closes. On cancel, the screen stays open
     * with the recording as it was.
     */
    public void onSaveAction(View v) {
        Logger.d("onSaveAction!!! isAction: %s", llRecordActions.getVisibility());
        ChangeAudioNameDialog dialog = new ChangeAudioNameDialog(this,
                new File(mFileName), new ChangeAudioNameDialog.ChangeAudioNameListener() {
            @Override
            public void onSuccess(File file) {
                Logger.d("onSuccess:: %s", file.getAbsolutePath());

                SoundManager.insertFromFile(file);
                AudioRecorder.this.finish();
            }

            @Override
            public void onCancel(File file) {
                Logger.d("onCancel:: %s", file.getAbsolutePath());

            }
        });
        dialog.show();
    }

    public void onDiscardAction(View v) {
        Logger.d("onDiscardAction!!!");

        // The file is deleted before finish, so a discarded recording doesn't stay in the cache
        // folder.
        Logger.d("onDiscardAction: %s", discardAudio());
        finish();
    }

    /**
     * Returns true only when the file existed and was deleted. It returns false when the file is
     * missing or the delete fails.
     */
    public boolean discardAudio() {
        File file = new File(mFileName);
        if (file.exists()) {
            return file.delete();
        }

        return false;
    }

    /**
     * Releases the recorder and player whenever the screen leaves the foreground, which frees the
     * microphone and audio output. The toggle flags and the button labels stay as they were.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }

        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow in the action bar goes through onBackPressed, so the same unsaved check
            // applies.
            case android.R.id.home: {
                // respond to menu item selection
                onBackPressed();
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While the save and discard row is visible, leaving shows only a toast, so the user has
        // to save or discard first.
        if (detectUnsave()) {
            Toast.makeText(this, Utils.getResourceString(R.string.action_record_unsave), Toast.LENGTH_LONG).show();
        } else {
            super.onBackPressed();
        }
    }

    private boolean detectUnsave() {
        boolean unsave = llRecordActions.getVisibility() == View.VISIBLE;
        Logger.d("detectUnsave: %s", unsave);
        return unsave;
    }
}
