package es.selradex.plugandsound.event;

import es.selradex.plugandsound.App;
import es.selradex.plugandsound.R;

/**
 * A stored event row. The field names are the Event table's column names, so DAOClient maps
 * columns to fields and the DAO builders write fields to columns by name. volume and level are
 * objects, so an event that never sets them leaves them out of the insert and takes the table's
 * defaults.
 */
public class Event {

    private int id;
    private boolean enabled;
    private String type;
    /**
     * Index of the event (0 to 5), as ActionsReceiver numbers them. It picks the title and the
     * description from the resources.
     */
    private int rindex;
    private int sound;
    private Integer volume;
    private Integer level;

    public int getId() {
        return id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIndex() {
        return rindex;
    }

    public void setIndex(int index) {
        this.rindex = index;
    }

    public int getSound() {
        return sound;
    }

    public void setSound(int sound) {
        this.sound = sound;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getTitle() {
        return App.RESOURCES.getStringArray(R.array.event_titles)[rindex];
    }

    public String getDescription() {
        return App.RESOURCES.getStringArray(R.array.event_descriptions)[rindex];
    }

    @Override
    public String toString() {
        return "Event{" +
                "id=" + id +
                ", enabled=" + enabled +
                ", type=" + type +
                ", rindex=" + rindex +
                ", sound=" + sound +
                ", volume=" + volume +
                ", level=" + level +
                '}';
    }

    // Enums

    public enum EventField {
        /**
         * These names are used as column names in DAO calls.
         */
        id,
        enabled,
        type,
        rindex,
        sound,
        volume,
        level
    }

    public enum EventType {

        plug,
        battery;

    }

}
