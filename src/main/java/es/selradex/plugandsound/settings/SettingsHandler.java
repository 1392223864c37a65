/*
 * Static accessors over the app's default SharedPreferences for the mute flag, the selected sound
 * name and a resume counter, using the keys and defaults from SettingsKeys. Every write uses
 * commit, so it is saved synchronously before the call returns. The counter is reachable only
 * through incrementResumes, isResumesMax and resetResumes.
 */
package es.selradex.plugandsound.settings;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import es.selradex.plugandsound.App;
import es.selradex.plugandsound.utils.Logger;

/**
 * Settings manager class.
 */
public class SettingsHandler {

    /**
     * Obtained from App.CONTEXT when the class first loads and shared by every accessor.
     */
    public final static SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.CONTEXT);

    public static void setMuteAll(boolean mute) {
        prefs.edit().putBoolean(SettingsKeys.MUTE.getKey(), mute).commit();
    }

    public static boolean isMuteAll() {
        return prefs.getBoolean(SettingsKeys.MUTE.getKey(), (Boolean) SettingsKeys.MUTE.getDefaultValue());
    }

    public static void setSound(String sound) {
        prefs.edit().putString(SettingsKeys.SOUND.getKey(), sound).commit();
    }

    public static String getSound() {
        return prefs.getString(SettingsKeys.SOUND.getKey(), (String) SettingsKeys.SOUND.getDefaultValue());
    }

    private static void setResumes(int resumes) {
        prefs.edit().putInt(SettingsKeys.RESUMES.getKey(), resumes).commit();
    }

    private static int getResumes() {
        return prefs.getInt(SettingsKeys.RESUMES.getKey(), (Integer) SettingsKeys.RESUMES.getDefaultValue());
    }

    /**
     * Read, add one, write back: with a stored 3 the counter becomes 4.
     */
    public static void incrementResumes() {
        int resumes = getResumes();
        resumes++;
        Logger.d("incrementResumes: %s", resumes);
        setResumes(resumes);
    }

    public static boolean isResumesMax() {
        boolean max = false;
        // The limit is 7: starting from the reset value 1, six increments reach it.
        if (getResumes() >= 7) {
            max = true;
        }
        Logger.d("isResumesMax: %s", max);
        return max;
    }

    public static void resetResumes() {
        Logger.d("resetResumes");
        // Resets to 1, not 0.
        setResumes(1);
    }

}
