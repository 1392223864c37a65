/*
 * Opens the app's SQLite database through one shared helper and wraps the platform insert, query,
 * update and delete calls around DAOInsert, DAOQuery, DAOUpdate and DAODelete descriptions. On
 * first creation it runs every CreateTable statement, adds a Sound row for each .mp3 in the assets
 * root and inserts six default events. On an upgrade it drops all tables and repeats that.
 * getObjectFromCursor fills an object's fields from a cursor row by matching field names to column
 * names.
 */
package es.selradex.plugandsound.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import es.selradex.plugandsound.ActionsReceiver;
import es.selradex.plugandsound.App;
import es.selradex.plugandsound.event.Event;
import es.selradex.plugandsound.sound.Sound;
import es.selradex.plugandsound.sql.DAODelete;
import es.selradex.plugandsound.sql.DAOInsert;
import es.selradex.plugandsound.sql.DAOQuery;
import es.selradex.plugandsound.sql.DAOUpdate;
import es.selradex.plugandsound.utils.Logger;
import es.selradex.plugandsound.utils.Utils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

/**************************************************
 * Basic class to access to the database.
 * 
 **************************************************/
public class DAOClient extends SQLiteOpenHelper {
	
	public static final String TAG = DAOClient.class.getSimpleName();
	
	protected static final String NAME = "pas.db";
	protected static final SQLiteDatabase.CursorFactory factory = null;		
	
	/**
	 * The shared helper, created lazily in getInstance. db is the connection it opened, and
	 * restart replaces it.
	 */
	protected static DAOClient instance;
	protected SQLiteDatabase db;
	
	protected DAOClient() {
		// App.CONTEXT has to be set before the first getInstance call. CreateTable.VERSION decides
		// whether onCreate or onUpgrade runs when open is called below.
		super(App.CONTEXT, NAME, factory, CreateTable.VERSION);
		Logger.w("*****************************************");
		Logger.w("********** context: " + App.CONTEXT + " **********************");
		Logger.w("*****************************************");
		open();
	}
	
	public static DAOClient getInstance() {		
		// The second check runs under the class lock, so a thread that waited on the lock does not
		// build another helper once the first has been stored.
		if (instance == null) {
			synchronized (DAOClient.class) {
				if (instance == null) {
					instance = new DAOClient();					
				}
			}
		}
		
		// A missing or closed connection is reopened here, so callers get an instance whose db has
		// been opened again.
		if (instance.db == null || !instance.db.isOpen()) {
			instance.restart();
		}
		
        return instance;
	}

	public void open() {
		// The first call for a new file or a higher version is where onCreate or onUpgrade runs.
		db = getWritableDatabase();
	}
	
	@Override
	public void close() {
		db.close();
		super.close();
	}
	
	public void restart() {
		// close releases both the stored connection and the helper's own, so open then obtains a
		// fresh one.
		close();
		open();
	}

	public SQLiteDatabase getDatabase() {
		return db;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
        CreateTable[] tables = CreateTable.values();
		for (CreateTable table : tables) {
			db.execSQL(table.getQuery());
		}
		// Assigned before the inserts because insert goes through getDatabase(). During creation,
		// open has not yet stored the field, since it is still waiting for getWritableDatabase to
		// return.
		this.db = db;
		// Add sound files
		loadSoundsFromAssets();
		// Add events
		initEvents();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No migration is made: any upgrade discards all stored sounds and events and rebuilds the
		// defaults.
		dropDatabase(db);
		onCreate(db);
	}

	protected void dropDatabase(SQLiteDatabase db) {
    	CreateTable[] tables = CreateTable.values();
		for (CreateTable table : tables) {
			db.execSQL("DROP TABLE IF EXISTS " + table.getTableName());
		}
	}

	// Insert predefined sounds
	public void loadSoundsFromAssets() {
		Sound sound;
		try {
			// Only the root of the assets folder is listed. Each .mp3 name becomes one asset Sound
			// row, and the rows' AUTOINCREMENT ids follow the order of this list.
			String[] files = App.ASSETS.list("");
			if (files.length > 0) {
				for (String file : files) {
					if (file.endsWith(".mp3")) {
						sound = new Sound();
						sound.setName(file);
						sound.setType(Sound.SoundType.asset.toString());
						Logger.d("Sound found: %s", sound);
						insertSound(sound);
					}
				}
			}
		} catch (IOException e) {
			Logger.e("Error loading sounds from assets: ", e);
		}
	}
	
	// Insert sound in the database
	public boolean insertSound(Sound sound) {		
		try { 	
			DAOInsert insert = new DAOInsert("Sound"); 
			insert.setValues(sound, false, Sound.SoundField.id.toString());
			long result = insert(insert);
			// insertWithOnConflict returns -1 on failure. The thrown exception goes to the catch,
			// so the failure is logged and reported as false.
			if (result == -1) {
				throw new Exception();
			}
			return true;
		} catch (Exception e) {
			Logger.e("Error inserting sound: %s", e, sound);
		}
		return false;
	}
	
	// Initialise his own events activated by default
	public void initEvents() {
		// Six defaults are inserted: plug in, unplug, wifi connected, wifi disconnected, low
		// battery and high battery. All are enabled except high battery.
		insertPlugIn();
		insertUnPlugged();
		insertWifiConnected();
		insertWifiDisconnected();
		insertBatteryLow();
		insertBatteryHigh();
	}
	
	// Event to plug in the device
	public void insertPlugIn() {
		Event event = new Event();
		event.setType(Event.EventType.plug.toString());
		event.setIndex(ActionsReceiver.INDEX_POWER_CONN);
		// The sound is stored as a Sound row id, tied to the Sound table by the foreign key, so
		// these defaults depend on the rows loadSoundsFromAssets has already inserted.
		event.setSound(5);
		event.setEnabled(true);
		insertEvent(event);
	}
	
	// Event to un plugged in the device
	public void insertUnPlugged() {
		Event event = new Event();
		event.setType(Event.EventType.plug.toString());
		event.setIndex(ActionsReceiver.INDEX_POWER_DISCONN);
		event.setEnabled(true);
		event.setSound(18);
		insertEvent(event);
	}

	// Event to connect to wifi
	public void insertWifiConnected() {
		Event event = new Event();
		event.setType(Event.EventType.plug.toString());
		event.setIndex(ActionsReceiver.INDEX_WIFI_CONN);
		event.setEnabled(true);
		event.setSound(39);
		insertEvent(event);
	}

	// Event to disconnect from wifi
	public void insertWifiDisconnected() {
		Event event = new Event();
		event.setType(Event.EventType.plug.toString());
		event.setIndex(ActionsReceiver.INDEX_WIFI_DISCONN);
		event.setEnabled(true);
		event.setSound(11);
		insertEvent(event);
	}
	// Event to low battery level
	public void insertBatteryLow() {
		Event event = new Event();
		event.setType(Event.EventType.battery.toString());
		event.setIndex(ActionsReceiver.INDEX_BATTERY_LOW);
		event.setEnabled(true);
		event.setSound(23);
		// Battery events also carry a level. OnBootReceiver plays the low-battery sound when a
		// broadcast that is not charging reports exactly this level.
		event.setLevel(40);
		insertEvent(event);
	}
	// Event to high battery level
	public void insertBatteryHigh() {
		Event event = new Event();
		event.setType(Event.EventType.battery.toString());
		event.setIndex(ActionsReceiver.INDEX_BATTERY_HIGH);
		event.setEnabled(false);
		event.setSound(38);
		event.setLevel(80);
		insertEvent(event);
	}

	// Insert event in the database
	public boolean insertEvent(Event event) {		
		try { 	
			DAOInsert insert = new DAOInsert("Event"); 
			insert.setValues(event, false, Event.EventField.id.toString());
			long result = insert(insert);
			if (result == -1) {
				throw new Exception();
			}
			return true;
		} catch (Exception e) {
			Logger.e("Error inserting event: %s", e, event);
		}
		return false;
	}
	
	public long insert(DAOInsert insert) {
		return getDatabase().insertWithOnConflict(
			insert.getTable(), 
			insert.getNullColumnHack(), 
			insert.getValues(), 
			insert.getOnConflict());
	}
	
	public long insertOrUpdate(DAOInsert insert) {
		// Unlike insert, this ignores the DAOInsert's own conflict setting and replaces any
		// existing row that collides on a unique key.
		return getDatabase().insertWithOnConflict(
			insert.getTable(), 
			insert.getNullColumnHack(), 
			insert.getValues(), 
			SQLiteDatabase.CONFLICT_REPLACE);
	}
	
	public Cursor query(DAOQuery query) {
		return  getDatabase().query(
			query.isDistinct(), 
			query.getTable(), 
			query.getProjection(), 
			query.getWhereClause(), 
			query.getWhereValues(), 
			query.getGroupBy(), 
			query.getHaving(), 
			query.getOrderBy(), 
			query.getLimit());
	}	
	
	public Cursor queryCustom(String query, String... whereValues) {
		// A query with '?' placeholders needs argument values, so a null array is rejected here,
		// with the query text in the message.
		if (whereValues == null && query.contains("?")) {
			throw new NullPointerException("Where values array must not be null " +
					"because query contains '?'. Query: " + query);
		}		
		return  getDatabase().rawQuery(query, whereValues);
	}
	
	public int update(DAOUpdate update) {
		return getDatabase().update(
			update.getTable(), 
			update.getValues(), 
			update.getWhereClause(), 
			update.getWhereValues());
	}
	
	public int delete(DAODelete delete) {
		return getDatabase().delete(
			delete.getTable(), 
			delete.getWhereClause(), 
			delete.getWhereValues());
	}
	
	@SuppressWarnings("rawtypes")
	public static Object getObjectFromCursor(Object o, Cursor cursor, String...tableName) 
			throws IllegalAccessException, IllegalArgumentException {
	
		// Only fields declared by the object's own class are filled, not inherited ones, and
		// static fields are skipped below.
		Field[] fields = o.getClass().getDeclaredFields();
	
		for (Field field : fields) {
			// Check if is a static field. If it's, the field is not be assigned
			if (Modifier.isStatic(field.getModifiers()))
				continue;
	
			// Allow access to the field
			if (!field.isAccessible())
				field.setAccessible(true);
	
			Object value = getCursorValue(cursor, field);
	
			// Check if value is not null. If it's, the field will continue with
			// basic value (0, null...)
			if (value != null) {
				// A field keeps the value it already had if it has no matching column, if its type
				// is not handled, or if it is a String whose cell is SQL NULL.
				field.set(o, value);
			}
	
		}
	
		return o;
	}

	// Get the value contained in a cell depending on its type
	protected static Object getCursorValue(Cursor cursor, Field field) {
		// Get index
		int index = cursor.getColumnIndex(field.getName());
		// Columns are looked up by the field's exact name, so a projection or alias that differs
		// from the field name leaves that field unset.
		if (index != -1) {
			// Get type
			String typeName = field.getType().getSimpleName();
	
			if ("String".equals(typeName)) {
				return cursor.getString(index);
			} else if ("boolean".equals(typeName)
					|| "Boolean".equals(typeName)) {
				return Utils.intToBool(cursor.getInt(index));
			} else if ("int".equals(typeName)
					|| "Integer".equals(typeName)) {
				return cursor.getInt(index);
			} else if ("long".equals(typeName)
					|| "Long".equals(typeName)) {
				return cursor.getLong(index);
			} else if ("float".equals(typeName)
					|| "Float".equals(typeName)) {
				return cursor.getFloat(index);
			} else if ("double".equals(typeName)
					|| "Double".equals(typeName)) {
				return cursor.getDouble(index);
			} else if ("byte[]".equals(typeName)) {
				return cursor.getBlob(index);
			}
		}
		return null;
	}
	
	/**
	 * Insert a new record on the specified table.
	 * Names and values must not be null.
	 *
	 * @return the id of the new record
	 */
	public long insert(String table, String[] names, String...values)
			throws Exception {
	
		// Each name pairs with the value at the same position, so unequal lengths are rejected
		// before anything is written.
		if (names.length != values.length) {
			throw new Exception(
				"Names and values have differents length: " + names.length
						+ " - " + values.length);
		}
	
		ContentValues args = new ContentValues();
		for (int i = 0; i < names.length; i++) {
			// Every value is put as a String, and SQLite's column affinity decides how it is
			// stored; for example, "40" in an INTEGER column is kept as the number 40.
			args.put(names[i], values[i]);
		}
		long insertResult = db.insert(table, null, args);
	
		if (insertResult == -1) {
			throw new Exception("Error inserting data: " + 
					Arrays.toString(names) + " - " + Arrays.toString(values));
		}
		return insertResult;
	}
	
	/**
	 * Update a record on the specified table.
	 * Names and values must not be null.
	 *
	 * @return the number of updated rows
	 */
	public long update(String table, long id, String[] names, String...values)
			throws Exception {
		if (names.length != values.length) {
			throw new Exception(
				"Names and values have differents length: " + names.length
						+ " - " + values.length);
		}
	
		ContentValues args = new ContentValues();
		for (int i = 0; i < names.length; i++) {
			args.put(names[i], values[i]);
		}
		// Rows are matched only by the id column, and zero affected rows, as happens when the id
		// does not exist, count as a failure.
		long updateResult = db.update(table, args, "id=?",
				new String[] { String.valueOf(id) });
	
		if (updateResult == 0) {
			throw new Exception("Error updating data: " + id + " - "
					+ Arrays.toString(names) + " - " + Arrays.toString(values));
		}
		return updateResult;
	}

}
