/*
 * Keeps an in-memory cache of every Event row read from the database and writes single events
 * back. The cache is filled once when the class loads and reloaded after every save attempt. Each
 * load clears and refills the same list, so references obtained from getEvents stay current.
 * Lookups scan that list in order.
 */
package es.selradex.plugandsound.event;

import android.database.Cursor;

import es.selradex.plugandsound.dao.DAOClient;
import es.selradex.plugandsound.sql.DAOQuery;
import es.selradex.plugandsound.sql.DAOUpdate;
import es.selradex.plugandsound.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class EventsManager {

    private static final List<Event> events = new ArrayList<>();

    static {
        load();
    }

    public static void load() {
        DAOQuery query = new DAOQuery("Event");
        Cursor cursor = DAOClient.getInstance().query(query);
        // The list is cleared only after the query has returned. Rows that fail to map are logged
        // and skipped, so the list may hold fewer events than the table.
        events.clear();
        while (cursor.moveToNext()) {
            try {
                Event event = (Event) DAOClient.getObjectFromCursor(new Event(), cursor);
                events.add(event);
            } catch (IllegalAccessException e) {
                Logger.e("Error getting events from database: %s", e, String.valueOf(cursor));
            }
        }
        cursor.close();
    }

    public static List<Event> getEvents() {
        return events;
    }

    public static Event getByRIndex(int index) {
        for (Event event : events) {
            if(event.getIndex() == index)
                return event;
        }

        return null;
    }

    public static boolean save(Event event) {
        boolean success;
        DAOUpdate query = new DAOUpdate("Event");
        try {
            query.setValues(event, false, Event.EventField.id.toString());
            query.addWhere(Event.EventField.id.toString(), event.getId());
            long updatedId = DAOClient.getInstance().update(query);

            // A result of -1 counts as failure and is sent to the catch block, which logs it and
            // returns false.
            if (updatedId == -1) {
                throw new Exception();
            }
            success = true;
        } catch(Exception e) {
            Logger.e("Error updating event: %s", e, event);
            success = false;
        } finally {
            // The reload runs on success and on failure, so the cache follows the database. It
            // builds new Event objects, so instances held elsewhere are no longer the ones in the
            // list.
            load();
        }

        return success;
    }
}
