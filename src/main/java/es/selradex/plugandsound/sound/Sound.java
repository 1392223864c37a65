/*
 * A row of the Sound table: id, name and type, where name holds an asset path, an absolute file
 * path or a URI string depending on type. The type checks compare case-insensitively with
 * SoundType constant names. Selection is read from and written to SettingsHandler by name, and
 * getSimpleName turns the name into a display label.
 */
package es.selradex.plugandsound.sound;

import android.net.Uri;

import es.selradex.plugandsound.settings.SettingsHandler;

import java.io.File;

public class Sound {

    public static final String TABLE = "Sound";//Table name

    private int id;
    private String name;
    private String type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isAsset() {
        // type must be non-null; a stored value such as ASSET also matches.
        return type.equalsIgnoreCase(SoundType.asset.toString());
    }

    public boolean isFile() {
        return type.equalsIgnoreCase(SoundType.file.toString());
    }

    public boolean isUri() {
        return type.equalsIgnoreCase(SoundType.uri.toString());
    }

    public boolean isSelected() {
        // Selection is not stored on the object: a sound counts as selected when its name equals
        // the saved sound name, ignoring case, so two rows with the same name are both selected.
        return getName().equalsIgnoreCase(SettingsHandler.getSound());
    }

    public void setSelected() {
        SettingsHandler.setSound(getName());
    }

    public String getSimpleName() {
        if (isFile()) {
            // For /sdcard/a/beep.mp3 this returns beep.mp3.
            return new File(name).getName();
        } else if (isUri()) {
            // Asks the content resolver, through SoundManager, for the URI's display name.
            return SoundManager.getNameFromURI(Uri.parse(name));
        } else {
            return name;
        }
    }

    @Override
    public String toString() {
        // Calls isSelected, so printing a sound reads the preferences.
        return "Sound{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", type=" + type +
                ", selected=" + isSelected() +
                '}';
    }

    // Enums

    public enum SoundField {
        /**
         * Constant names serve as column names; SoundManager passes id.toString() to its DAO
         * calls.
         */
        id,
        name,
        type
    }

    public enum SoundType {

        asset,
        file,
        uri;

    }

}
