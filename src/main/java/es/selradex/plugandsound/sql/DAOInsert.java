/*
 * Insert builder that makes the value-setting methods of DAOAlterParent public. It adds the two
 * extra parameters SQLiteDatabase.insertWithOnConflict takes: a null-column hack and a conflict
 * strategy. The condition methods stay protected, since an insert has no WHERE.
 */
package es.selradex.plugandsound.sql;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public final class DAOInsert extends DAOAlterParent {
	
	/**
	 * When values are empty, a null here means no row can be inserted, while a column name makes
	 * SQLite insert a row with NULL in that column.
	 */
	private String nullColumnHack = null;
	/**
	 * Any int is stored unchecked, so setOnConflict should receive one of the SQLiteDatabase
	 * CONFLICT_ constants.
	 */
	private int onConflict = SQLiteDatabase.CONFLICT_ABORT;
	
	public DAOInsert(String table) {
		super(table);
	}

	public String getNullColumnHack() {
		return nullColumnHack;
	}

	public void setNullColumnHack(String nullColumnHack) {
		this.nullColumnHack = nullColumnHack;
	}

	public void setOnConflict(int onConflict) {
		this.onConflict = onConflict;
	}

	public int getOnConflict() {
		return onConflict;
	}

	@Override
	public ContentValues getValues() {
		return super.getValues();
	}
	
	@Override
	public void addAllValues(ContentValues values) {
		super.addAllValues(values);
	}
	
	@Override
	public void addValue(String key, Object value) {
		super.addValue(key, value);
	}
	
	@Override
	public void setValues(ContentValues values) {
		super.setValues(values);
	}
	
	@Override
	public void setValues(Object objectInstance) throws IllegalAccessException, IllegalArgumentException {
		super.setValues(objectInstance);
	}

	@Override
	public void setValues(final Object objectInstance, final boolean inclusive, final String... fields) throws IllegalAccessException, IllegalArgumentException {
		super.setValues(objectInstance, inclusive, fields);
	}
	
}
