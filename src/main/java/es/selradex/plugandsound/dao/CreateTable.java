/*
 * Lists the SQLite tables and builds each one's CREATE TABLE IF NOT EXISTS statement from the
 * constant's column definitions. Each table is named after its constant with "Table" removed.
 * DAOClient runs these statements on creation and drops the tables by the same names on upgrade.
 */
package es.selradex.plugandsound.dao;

import es.selradex.plugandsound.event.Event;
import es.selradex.plugandsound.sound.Sound;

public enum CreateTable {

SoundTable(
    Sound.SoundField.id + " INTEGER PRIMARY KEY AUTOINCREMENT, "
    + Sound.SoundField.type + " TEXT NOT NULL, "
    + Sound.SoundField.name + " INTEGER NOT NULL DEFAULT 1 "
),
EventTable(
    Event.EventField.id + " INTEGER PRIMARY KEY AUTOINCREMENT, "
    + Event.EventField.enabled + " INTEGER NOT NULL DEFAULT 1, "
    + Event.EventField.type + " TEXT NOT NULL, "
    + Event.EventField.rindex + " INTEGER NOT NULL, "
    + Event.EventField.sound + " INTEGER NOT NULL, "
    + Event.EventField.volume + " INTEGER NOT NULL DEFAULT 80, "
    + Event.EventField.level + " INTEGER NOT NULL DEFAULT 0, "
    + "FOREIGN KEY(" + Event.EventField.sound + ") REFERENCES Sound(" + Sound.SoundField.id + ")"
);


    /**
     * To use when upgrading database.
     * For example, to add a column (ALTER TABLE TableName ADD ColumnDefinition)
     */
    public final static int VERSION = 8;

    private final String header = "CREATE TABLE IF NOT EXISTS";
    private final String query;

    private CreateTable(String tableFields) {
        // header is an instance field initializer, so it is already set when the constructor body
        // runs. For SoundTable the statement starts "CREATE TABLE IF NOT EXISTS Sound (".
        query = header +" "+ getTableName() +" ("+ tableFields +")";
    }

    public String getQuery() {
        return query;
    }

    public String getTableName() {
        return this.name().replace("Table", "");
    }
}
