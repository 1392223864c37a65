/*
 * Runs the DAO builders through DAOClient's singleton against the database that a fresh install
 * seeds: queries with where, order, distinct, group, having and limit, then insert, update and
 * delete. Rows are mapped back with DAOClient.getObjectFromCursor onto new Event or Sound objects
 * by column name. The expected values come from the seed of 6 events and 40 sounds, so they change
 * if the seed changes. The last test pins the messages of calls that fail.
 */
package es.selradex.plugandsound.dao;

import android.database.Cursor;

import es.selradex.plugandsound.Host;
import es.selradex.plugandsound.event.Event;
import es.selradex.plugandsound.sound.Sound;
import es.selradex.plugandsound.sql.DAODelete;
import es.selradex.plugandsound.sql.DAOInsert;
import es.selradex.plugandsound.sql.DAOQuery;
import es.selradex.plugandsound.sql.DAOTag;
import es.selradex.plugandsound.sql.DAOUpdate;
import es.selradex.plugandsound.sql.DAOWhere;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class DAOClientTest {

    private DAOClient client;

    @Before
    public void setUp() throws Exception {
        Host.freshStart();
        client = DAOClient.getInstance();
    }

    /**
     * Reads one column as strings from every row and closes the cursor, so each call needs a fresh
     * cursor.
     */
    private List<String> column(Cursor cursor, int index) {
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(index));
        }
        cursor.close();
        return values;
    }

    /**
     * Maps each row onto a new Event and closes the cursor afterwards.
     */
    private List<Event> events(DAOQuery query) throws Exception {
        List<Event> events = new ArrayList<>();
        Cursor cursor = client.query(query);
        while (cursor.moveToNext()) {
            events.add((Event) DAOClient.getObjectFromCursor(new Event(), cursor));
        }
        cursor.close();
        return events;
    }

    @Test
    public void queriesWriteAndMapTheAppsRows() throws Exception {
        DAOQuery query = new DAOQuery("Event");
        // The OR on the first condition joins it to the next, so rows with level above 50 or sound
        // 5 match: two rows, rindex 5 then 0 in descending order.
        query.addWhere(new DAOWhere("level", DAOTag.Compare.GT, 50, DAOTag.Concatenation.OR));
        query.addWhere("sound", 5);
        query.addOrderBy("rindex", DAOTag.Order.DESC);
        List<Event> found = events(query);
        assertEquals(2, found.size());
        assertEquals(5, found.get(0).getIndex());
        assertEquals(80, found.get(0).getLevel());
        assertFalse(found.get(0).isEnabled());
        assertEquals(0, found.get(1).getIndex());
        assertEquals(80, found.get(1).getVolume());

        Sound sound = new Sound();
        sound.setName("/sdcard/ring.3gp");
        sound.setType(Sound.SoundType.file.toString());
        DAOInsert insert = new DAOInsert(Sound.TABLE);
        // The id field is named so it is left out, and the table assigns the next id, 41 after the
        // 40 seeded sounds.
        insert.setValues(sound, false, "id");
        long id = client.insert(insert);
        assertEquals(41, id);
        Cursor cursor = client.queryCustom("SELECT * FROM Sound WHERE id = ?", String.valueOf(id));
        cursor.moveToFirst();
        Sound stored = (Sound) DAOClient.getObjectFromCursor(new Sound(), cursor);
        cursor.close();
        // getSimpleName drops the directory from the stored path.
        assertEquals("ring.3gp", stored.getSimpleName());

        DAOUpdate update = new DAOUpdate(Sound.TABLE);
        update.addValue("name", "/sdcard/bell.3gp");
        update.addWhere("id", id);
        assertEquals(1, client.update(update));
        // The short form sets column type to uri on the row with this id and returns the number of
        // rows changed.
        assertEquals(1, client.update(Sound.TABLE, id, new String[]{"type"}, "uri"));
        DAODelete delete = new DAODelete(Sound.TABLE);
        // GE 40 takes the last seeded sound and the new row 41, leaving 39.
        delete.addWhere("id", DAOTag.Compare.GE, 40);
        assertEquals(2, client.delete(delete));
        assertEquals(39, column(client.queryCustom("SELECT id FROM Sound", (String[]) null), 0).size());
    }

    @Test
    public void distinctGroupAndLimitShapeTheRows() {
        DAOQuery distinct = new DAOQuery("Event");
        distinct.setDistinct(true);
        distinct.setProjection(new String[]{"type"});
        distinct.addOrderBy("type", DAOTag.Order.ASC);
        // The two distinct types come back ascending: battery before plug.
        assertEquals(Arrays.asList("battery", "plug"), column(client.query(distinct), 0));

        DAOQuery grouped = new DAOQuery("Event");
        grouped.setProjection(new String[]{"type", "COUNT(*)"});
        grouped.setGroupBy("type");
        grouped.addOrderBy("type", DAOTag.Order.DESC);
        // Counts per type in descending type order: plug has 4 rows and battery 2, so HAVING
        // COUNT(id) > 2 keeps plug only.
        assertEquals(Arrays.asList("4", "2"), column(client.query(grouped), 1));
        grouped.setHaving(DAOTag.Function.COUNT, "id", DAOTag.Compare.GT, 2);
        assertEquals(Arrays.asList("plug"), column(client.query(grouped), 0));

        DAOQuery page = new DAOQuery(Sound.TABLE);
        page.setProjection(new String[]{"name"});
        page.addOrderBy("id", DAOTag.Order.ASC);
        // By id order these arguments skip the first five rows and return the next two, the sixth
        // and seventh seeded sounds.
        page.setLimit(5, 2);
        assertEquals(Arrays.asList("tone_06.mp3", "tone_07.mp3"), column(client.query(page), 0));
    }

    @Test
    public void ordersKeepTheirPrecedence() {
        DAOQuery query = new DAOQuery("Event");
        query.setProjection(new String[]{"rindex"});
        // Earlier orders take precedence: type DESC puts plug first, then level DESC and rindex
        // ASC break ties, and the limit of 1 leaves rindex 0.
        query.addOrderBy("type", DAOTag.Order.DESC);
        query.addOrderBy("level", DAOTag.Order.DESC);
        query.addOrderBy("rindex", DAOTag.Order.ASC);
        query.setLimit(1);
        assertEquals(Arrays.asList("0"), column(client.query(query), 0));
    }

    @Test
    public void errorPathsFailAsWritten() throws Exception {
        try {
            // Two names with only one value make the insert throw with this message.
            client.insert(Sound.TABLE, new String[]{"name", "type"}, "only one");
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().startsWith("Names and values have differents length"));
        }
        try {
            // No row has id 999, so the update changes nothing and the client throws with the id
            // in its message.
            client.update(Sound.TABLE, 999, new String[]{"name"}, "x");
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().startsWith("Error updating data: 999"));
        }
        try {
            // A null array of values for the placeholder makes the call throw
            // NullPointerException.
            client.queryCustom("SELECT * FROM Sound WHERE id = ?", (String[]) null);
            fail();
        } catch (NullPointerException e) {
            assertTrue(e.getMessage().contains("Where values array must not be null"));
        }
    }
}
