package es.selradex.plugandsound.mute;

import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.OpenableColumns;

import es.selradex.plugandsound.App;
import es.selradex.plugandsound.dao.DAOClient;
import es.selradex.plugandsound.event.Event;
import es.selradex.plugandsound.event.EventsManager;
import es.selradex.plugandsound.settings.SettingsHandler;
import es.selradex.plugandsound.settings.SettingsKeys;
import es.selradex.plugandsound.sound.Sound;
import es.selradex.plugandsound.sql.DAOInsert;
import es.selradex.plugandsound.sql.DAOQuery;
import es.selradex.plugandsound.sql.DAOUpdate;
import es.selradex.plugandsound.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This class manages the play of sounds.
 * <p/>
 * Have capabilities to play an {@link es.selradex.plugandsound.sound.Sound},
 * play an event or load a new file as sound.
 *
 */
public class MuteManager {

    /**
     * All playback state is static; the two play methods synchronize on the class.
     */
    private static Thread stopThread;
    private static MediaPlayer player;
    private static Ringtone ringtone;
    private static final List<Sound> sounds = new ArrayList<>();

    static {
        load();
        player = new MediaPlayer();
    }

    /**
     * Populates the existing sounds from database.
     */
    public static void load() {

        DAOQuery query = new DAOQuery("Sound");
        Cursor cursor = DAOClient.getInstance().query(query);

        // The list is emptied and refilled in place, so holders of the reference returned by
        // getSounds see the new contents.
        sounds.clear();

        while (cursor.moveToNext()) {
            try {
                Sound sound = (Sound) DAOClient.getObjectFromCursor(new Sound(), cursor);
                sounds.add(sound);
            } catch (IllegalAccessException e) {
                Logger.e("Error getting events from database: %s", e, String.valueOf(cursor));
            }
        }
        cursor.close();
    }

    public static List<Sound> getSounds() {
        return sounds;
    }

    /**
     * Inserts a new sound from a file.
     *
     * @param file to be added
     * @return true if the sound was inserted correctly, otherwise false
     */
    public static boolean insertFromFile(File file) {

        Sound sound = new Sound();
        // The absolute path is stored as the name; play() opens file sounds by that path.
        sound.setName(file.getAbsolutePath());
        sound.setType(Sound.SoundType.file.toString());

        return insert(sound);
    }

    public static boolean insertFromUri(Uri uri) {
        Logger.d("insertFromUri: %s", uri.toString());
        Logger.d("insertFromUri: %s", uri.getPath());
        Logger.d("insertFromUri: %s", getNameFromURI(uri));
        Sound sound = new Sound();
        // The full uri string is stored as the name; play() parses it back and plays it as a
        // ringtone.
        sound.setName(uri.toString());
        sound.setType(Sound.SoundType.uri.toString());
        return insert(sound);
    }

    public static boolean insert(Sound sound) {
        boolean result = false;
        try {
            DAOInsert insert = new DAOInsert("Sound");
            insert.setValues(sound, false, Sound.SoundField.id.toString());

            long res = DAOClient.getInstance().insert(insert);

            // A result of -1 counts as failure.
            if (res == -1) {
                throw new Exception();
            }

            result = true;
        } catch (Exception e) {
            Logger.e("Error inserting sound: %s", e, sound);
        } finally {
            // Reloads in every case, so the list matches the database whether or not the write
            // succeeded.
            load();
        }

        return result;
    }

    public static boolean save(Sound sound) {
        boolean result = false;
        DAOUpdate update = new DAOUpdate("Sound");
        try {

            update.setValues(sound, false, Event.EventField.id.toString());
            update.addWhere(Event.EventField.id.toString(), sound.getId());

            int res = DAOClient.getInstance().update(update);

            if (res == -1) {
                throw new Exception();
            }
            result = true;
        } catch (Exception e) {
            Logger.e("Error updating sound: %s", e, sound);
        } finally {
            load();
        }

        return result;
    }

    /**
     * Gets a sound by his identifier.
     *
     * @param id of the sound
     * @return the sound represented by the id, otherwise null
     */
    public static Sound getById(int id) {
        Logger.d("getById: %s - %s", id, sounds.size());
        // Linear scan of the loaded list; returns null when no sound has the id.
        for (Sound sound : sounds) {
            if (sound.getId() == id) {
                return sound;
            }
        }
        Logger.e("getById: %s - %s", id, sounds.size());
        return null;
    }

    /**
     * Triyes to play the sound associated with the event, unless all sounds are muted.
     *
     * @param index of the event
     */
    public static void playBroadcast(int index) {
        // When all sounds are muted, no event lookup or playback happens.
        if (SettingsHandler.isMuteAll()) {
            return;
        }

        Event event = null;
        // The first event whose index matches is used; a disabled event is skipped without
        // logging.
        for (Event e : EventsManager.getEvents()) {
            if (e.getIndex() == index) {
                event = e;
                break;
            }
        }

        Logger.d("playSelected: %s", event);
        if (event != null) {
            if (event.isEnabled()) {
                playEvent(event);
            }
        } else {
            Logger.e("No event found to index: %s", index);
        }
    }

    public static void playEvent(Event event) {
        // The event volume is 0..100; for example, 80 becomes 0.8f.
        float volume = convertToMediaPlayerVolume(event.getVolume());
        Sound sound = getById(event.getSound());
        // play() also returns false when the sound is null, because the null dereference is
        // caught. The default asset sound from settings is then tried at 0.8f.
        if (!play(sound, volume)) {
            sound = new Sound();
            sound.setName((String) SettingsKeys.SOUND.getDefaultValue());
            sound.setType(Sound.SoundType.asset.toString());
            play(sound, 0.8f);
        }
    }

    public static synchronized boolean play(Sound sound) {
        // A volume of -1 keeps the player's current volume.
        return play(sound, -1);
    }

    /**
     * Plays the sound.
     * <p/>
     * Stops any sound in progress, then plays the sound from assets,
     * a file or a uri depending of the sound type. A uri sound is played
     * as a ringtone. Playback is stopped after ten seconds.
     * <p/>
     * If the sound can't be played, the default notification sound is played.
     *
     * @param sound the sound to play
     * @param volume the player volume, or a negative value to keep the current one
     * @return true if the sound started to play, otherwise false
     */
    public static synchronized boolean play(Sound sound, float volume) {
        Logger.d("play: %s - %s - %s", sound, volume, SettingsHandler.isMuteAll());

        try {
            // Releases the current player, cancels the pending timer and stops any ringtone, so at
            // most one sound plays.
            stop();
            stopStopThread();

            if (sound.isAsset()) {
                player = new MediaPlayer();
                AssetFileDescriptor afd;
                afd = App.ASSETS.openFd(sound.getName());
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                player.prepare();
            } else if (sound.isFile()) {
                // MediaPlayer.create returns an already prepared player, or null on failure; a
                // null makes start() throw into the catch below.
                player = MediaPlayer.create(App.CONTEXT, Uri.fromFile(new File(sound.getName())));
            } else if (sound.isUri()) {
                // Uri sounds return early, so the volume is not applied to them.
                Uri notification = Uri.parse(sound.getName());
                ringtone = RingtoneManager.getRingtone(App.CONTEXT, notification);
                ringtone.play();
                runStopThread();
                return true;
            }

            if (volume >= 0) {
                Logger.d("play: setVolume: %s ", volume);
                player.setVolume(volume, volume);
            }

            player.start();
            runStopThread();
        } catch (Throwable t) {
            Logger.e("Error playing sound: %s", t, sound);
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            ringtone = RingtoneManager.getRingtone(App.CONTEXT.getApplicationContext(), notification);
            ringtone.play();
            return false;
        }

        return true;
    }

    public static void stop() {
        if (player != null) {
            try {
                if (player.isPlaying()) {
                    player.stop();
                }
                // The player is released after stopping; errors are only logged.
                player.release();
            } catch (Throwable t) {
                Logger.e("Error stoping mediaplayer");
            }
        }
    }

    /**
     * Reads the display name from the first row the content provider returns for the uri.
     */
    public static String getNameFromURI(Uri uri) {
        Cursor c = App.CONTEXT.getContentResolver().query(uri, null, null, null, null) ;
        c.moveToFirst();
        String name = c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME));
        c.close();
        return name;
    }

    /**
     * After 10000 ms (10 s) the media player and any ringtone are stopped; an interrupt from
     * stopStopThread during the sleep skips the stop, and so does a play that has replaced this
     * timer meanwhile.
     */
    private static void runStopThread() {

        stopThread = new Thread() {

            @Override
            public void run() {

                try {
                    sleep(10000);
                    synchronized (MuteManager.class) {
                        if (stopThread == this) {
                            MuteManager.stop();
                            stopStopThread();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };

        stopThread.start();
    }

    private static void stopStopThread() {
        if (stopThread != null) {
            stopThread.interrupt();
            stopThread = null;
        }

        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
    }

    private static float convertToMediaPlayerVolume(int volume) {
        // Maps 0..100 to MediaPlayer's 0.0..1.0 range; for example, 50 becomes 0.5f.
        return volume / 100f;
    }
}
