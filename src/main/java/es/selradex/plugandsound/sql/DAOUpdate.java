/*
 * Update builder that makes both the value setters and the equality condition methods of
 * DAOAlterParent public, matching the values, clause and arguments that SQLiteDatabase.update
 * takes. The Compare overloads stay protected, but a DAOWhere carrying any comparison can still be
 * added.
 */
package es.selradex.plugandsound.sql;

import android.content.ContentValues;

import java.util.Arrays;

public final class DAOUpdate extends DAOAlterParent {
	
	public DAOUpdate(String table) {
		super(table);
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
		// Copies every non-static declared field, key columns included; to leave one out, use the
		// three-argument form with inclusive false and that field's name.
		super.setValues(objectInstance);
	}
	
	@Override
	public void setValues(final Object objectInstance, final boolean inclusive, final String... fields) throws IllegalAccessException, IllegalArgumentException {
		super.setValues(objectInstance, inclusive, fields);
	}
	
	@Override
	public void addWhere(String key, Object value) {
		super.addWhere(key, value);
	}
	
	@Override
	public void addWhere(String key, Object value, DAOTag.Concatenation concatenation) {
		super.addWhere(key, value, concatenation);
	}
	
	@Override
	public void addWhere(DAOWhere where) {
		super.addWhere(where);
	}
	
	@Override
	public String[] getWhereKeys() {
		return super.getWhereKeys();
	}
	
	@Override
	public String[] getWhereValues() {
		return super.getWhereValues();
	}
	
	@Override
	public String getWhereClause() {
		return super.getWhereClause();
	}
	
	@Override
	public void setCustomWhereClause(String customWhereKeys) {
		super.setCustomWhereClause(customWhereKeys);
	}

	@Override
	public String toString() {
		return String.format("DAOUpdate [getValues()=%s, getWhereKeys()=%s, getWhereValues()=%s, getWhereClause()=%s, getTable()=%s]", getValues(), Arrays.toString(getWhereKeys()), Arrays.toString(getWhereValues()), getWhereClause(), getTable());
	}

}
