/*
 * Pairs each stored setting with its preference key string and default value, both read from
 * resources once, when the enum is first used. Defaults are held as Object, so callers cast them
 * to the type the key stores, as SettingsHandler does for MUTE, SOUND and RESUMES.
 */
package es.selradex.plugandsound.settings;

import es.selradex.plugandsound.R;
import es.selradex.plugandsound.utils.Utils;

/**
 * App settings enum.
 */
public enum SettingsKeys {

    MUTE(R.string.pref_mute_key, Utils.getResourceBoolean(R.bool.pref_mute_default)),
    VOLUME(R.string.pref_volume_key, Utils.getResourceInteger(R.integer.pref_volume_default)),
    SOUND(R.string.pref_sound_key, Utils.getResourceString(R.string.pref_sound_default)),
    RESUMES(R.string.pref_resumes_key, Utils.getResourceInteger(R.integer.pref_resumes_default));

    private final String key;
    private final Object defaultValue;

    SettingsKeys(int idKey, Object defaultValue) {
        // The resource id is turned into its string here, so getKey returns the literal key.
        this.key = Utils.getResourceString(idKey);
        this.defaultValue = defaultValue;
    }

    public String getKey() {
        return key;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

}
