/*
 * Delete builder that makes the condition methods of DAOAlterParent public. A delete then carries
 * a table, a clause and its arguments, while the value setters stay protected. Callers read
 * getTable, getWhereClause and getWhereValues to run it.
 */
package es.selradex.plugandsound.sql;

import java.util.Arrays;

public final class DAODelete extends DAOAlterParent {
	
	public DAODelete(String table) {
		super(table);
	}
	
	@Override
	public void addWhere(String key, Object value) {
		super.addWhere(key, value);
	}
	
	@Override
	public void addWhere(String key, DAOTag.Compare comparition, Object value) {
		super.addWhere(key, comparition, value);
	}
	
	@Override
	public void addWhere(String key, DAOTag.Compare comparition, Object value, DAOTag.Concatenation concatenation) {
		super.addWhere(key, comparition, value, concatenation);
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
		// Uses the same getters callers use, so the logged clause and arguments match what would
		// be sent.
		return String.format("DAODelete [getWhereKeys()=%s, getWhereValues()=%s, getWhereClause()=%s, getTable()=%s, getValues()=%s]", Arrays.toString(getWhereKeys()), Arrays.toString(getWhereValues()), getWhereClause(), getTable(), getValues());
	}

}
