/*
 * Keeps an in-memory copy of the Sound table and plays sounds for events or direct requests. load
 * refills the shared sounds list from the database, and insert and save reload it afterwards
 * whether or not they succeed. play uses a MediaPlayer for asset and file sounds or a Ringtone for
 * URI sounds, then schedules stopSound on a Handler so playback is cut off after 10 seconds. The
 * player, ringtone and handler are static state shared by all callers; both play overloads
 * synchronize on the class, while stop and the stop runnable do not.
 */
package es.selradex.plugandsound.sound;

import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.OpenableColumns;

import es.selradex.plugandsound.App;
import es.selradex.plugandsound.dao.DAOClient;
import es.selradex.plugandsound.event.Event;
import es.selradex.plugandsound.event.EventsManager;
import es.selradex.plugandsound.settings.SettingsHandler;
import es.selradex.plugandsound.settings.SettingsKeys;
import es.selradex.plugandsound.sql.DAOInsert;
import es.selradex.plugandsound.sql.DAOQuery;
import es.selradex.plugandsound.sql.DAOUpdate;
import es.selradex.plugandsound.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SoundManager {

    /**
     * The same list instance is used for the life of the process: load clears and refills it, and
     * getSounds hands it out directly.
     */
    private static final List<Sound> sounds = new ArrayList<>();//Loaded sounds
    private static MediaPlayer player;//Mediaplayer instance
    private static Handler stopThread;//Handler to stop playing sound
    private static Ringtone ringtone;//Ringtone playing a uri sound
    /**
     * Posted by runStopThread; stops the media player, then cancels the handler and stops any
     * ringtone.
     */
    private static final Runnable stopSound = new Runnable() {
        @Override
        public void run() {
            stop();
            stopStopThread();
        }
    };

    static {
        // The list is filled and a player exists before any static method runs, so stop never sees
        // a null player.
        load();
        player = new MediaPlayer();
    }

    public static void load() {
        DAOQuery query = new DAOQuery(Sound.TABLE);
        // Queries the whole table with no filter.
        Cursor cursor = DAOClient.getInstance().query(query);
        sounds.clear();
        while (cursor.moveToNext()) {
            try {
                // A row that fails to map is logged and skipped, and the remaining rows still
                // load.
                Sound loaded = (Sound) DAOClient.getObjectFromCursor(new Sound(), cursor);
                sounds.add(loaded);
            } catch (IllegalAccessException e) {
                Logger.e("Error getting events from database: %s", e, String.valueOf(cursor));
            }
        }
        cursor.close();
    }

    public static List<Sound> getSounds() {
        return sounds;
    }

    public static boolean insertFromFile(File file) {
        Sound newSound = new Sound();
        // The absolute path is stored as the name, so play can later open it as a file.
        newSound.setName(file.getAbsolutePath());
        newSound.setType(Sound.SoundType.file.toString());
        return SoundManager.insert(newSound);
    }

    public static boolean insertFromUri(Uri uri) {
        Logger.d("insertFromUri: %s", uri.toString());
        Logger.d("insertFromUri: %s", uri.getPath());
        Logger.d("insertFromUri: %s", getNameFromURI(uri));
        Sound newSound = new Sound();
        // The full URI string is stored and parsed back later in play and getSimpleName.
        newSound.setName(uri.toString());
        newSound.setType(Sound.SoundType.uri.toString());
        return SoundManager.insert(newSound);
    }

    //insert
    public static boolean insert(Sound sound) {
        try {
            DAOInsert query = new DAOInsert(Sound.TABLE);
            query.setValues(sound, false, Sound.SoundField.id.toString());
            long id = DAOClient.getInstance().insert(query);
            // A result of -1 means no row was added; the throw routes it to the logged false
            // result.
            if (id == -1) {
                throw new Exception();
            }
            return true;
        } catch (Exception ex) {
            Logger.e("Error inserting sound: %s", ex, sound);
            return false;
        } finally {
            // Runs on success and on failure, so getSounds reflects the table afterwards.
            load();
        }
    }

    //Update
    public static boolean save(Sound sound) {
        DAOUpdate update = new DAOUpdate(Sound.TABLE);
        try {
            update.setValues(sound, false, Event.EventField.id.toString());
            // Matches the row by the sound's id.
            update.addWhere(Event.EventField.id.toString(), sound.getId());
            int result = DAOClient.getInstance().update(update);
            if (result == -1) {
                throw new Exception();
            }
            return true;
        } catch (Exception ex) {
            Logger.e("Error updating sound: %s", ex, sound);
            return false;
        } finally {
            load();
        }
    }

    public static Sound getById(int id) {
        // Linear search over the cached list; returns null when no loaded sound has the id.
        Logger.d("getById: %s - %s", id, sounds.size());
        for (Sound sound : sounds) {
            if (sound.getId() == id) {
                return sound;
            }
        }
        Logger.e("getById: %s - %s", id, sounds.size());
        return null;
    }

    public static void playBroadcast(int index) {
        // When everything is muted the call does nothing.
        if (!SettingsHandler.isMuteAll()) {
            Event selected = null;
            for (Event event : EventsManager.getEvents()) {
                // The first event with a matching index wins; if it is disabled, nothing plays and
                // no other event is tried.
                if (event.getIndex() == index) {
                    selected = event;
                    break;
                }
            }
            Logger.d("playSelected: %s", selected);
            if (selected != null) {
                if (selected.isEnabled()) {
                    playEvent(selected);
                }
            } else {
                Logger.e("No event found to index: %s", index);
            }
        }
    }

    public static void playEvent(Event selected) {
        // The event volume is divided by 100: 80 becomes 0.8f.
        float volume = convertToMediaPlayerVolume(selected.getVolume());
        // A null from getById fails inside play, which returns false. On any false, the default
        // asset sound from the settings is played at 0.8f.
        boolean played = SoundManager.play(SoundManager.getById(selected.getSound()), volume);
        if (!played) {
            Sound def = new Sound();
            def.setName((String) SettingsKeys.SOUND.getDefaultValue());
            def.setType(Sound.SoundType.asset.toString());
            SoundManager.play(def, 0.8f);
        }
    }

    public synchronized static boolean play(Sound sound) {
        // A volume of -1 keeps whatever volume the player already has.
        return play(sound, -1);
    }

    /**
     * @param sound  sound to play
     * @param volume [0.0f - 1.0f], negative to keep the player volume
     */
    public synchronized static boolean play(Sound sound, float volume) {
        Logger.d("play: %s - %s - %s", sound, volume, SettingsHandler.isMuteAll());
        boolean success = true;
        try {
            // Releases the previous player and cancels its pending stop and any ringtone first, so
            // only one sound plays at a time.
            stop();
            stopStopThread();
            if (sound.isAsset()) {
                // A fresh player is needed because stop released the old one.
                player = new MediaPlayer();
                AssetFileDescriptor descriptor = App.ASSETS.openFd(sound.getName());
                // The offset and length select just this asset's bytes from the descriptor.
                player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                descriptor.close();
                // Synchronous prepare, so start below is valid once it returns.
                player.prepare();
            } else if (sound.isFile()) {
                File file = new File(sound.getName());
                // create returns an already prepared player, or null on failure, which then throws
                // at setVolume or start and lands in the catch.
                player = MediaPlayer.create(App.CONTEXT, Uri.fromFile(file));
            } else if (sound.isUri()){
                ringtone = RingtoneManager.getRingtone(App.CONTEXT, Uri.parse(sound.getName()));
                ringtone.play();
                runStopThread();
                // Returns before the volume step, so URI sounds ignore volume; the stop handler
                // still cuts the ringtone off.
                return true;
            }
            if (volume >=  0) {
                Logger.d("play: setVolume: %s ", volume);
                player.setVolume(volume, volume);
            }
            player.start();
            runStopThread();
        } catch (Throwable ex) {
            success = false;
            Logger.e("Error playing sound: %s", ex, sound);
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            ringtone = RingtoneManager.getRingtone(App.CONTEXT.getApplicationContext(), soundUri);
            ringtone.play();
        }
        return success;
    }

    public static void stop() {
        // release runs even when nothing is playing; the released player stays referenced, and if
        // isPlaying then throws on a later call, the catch logs it.
        if (player != null) {
            try {
                if (player.isPlaying()) {
                    player.stop();
                }
                player.release();
            } catch (Throwable ex) {
                Logger.e("Error stoping mediaplayer");
            }
        }
    }

    public static String getNameFromURI(Uri contentUri) {
        Cursor cursor = App.CONTEXT.getContentResolver().query(contentUri, null, null, null, null);
        try {
            // Reads the display name column from the first row of the result.
            cursor.moveToFirst();
            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            return cursor.getString(nameIndex);
        } finally {
            // The cursor is closed after the name is read, whether or not reading succeeded.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static void runStopThread() {
        // new Handler() binds to the calling thread's Looper, so play must run on a thread that
        // has one, such as the main thread.
        stopThread = new Handler();
        // 10000 ms: each sound is stopped 10 seconds after it starts.
        stopThread.postDelayed(stopSound, 10000L);
    }

    private static void stopStopThread() {
        if (stopThread != null) {
            // Cancels the pending stop, so an older timer cannot cut short a newer sound.
            stopThread.removeCallbacks(stopSound);
            stopThread = null;
        }
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
    }

    private static float convertToMediaPlayerVolume(int volume) {
        // Divides by 100: 50 becomes 0.5f.
        return (float) volume / 100;
    }

}
