/*
 * Base for the insert, update, delete and query builders, holding a table name, a ContentValues of
 * column values and an ordered list of DAOWhere conditions. Subclasses widen chosen protected
 * methods to public, so each builder exposes only what its operation needs. Values come from
 * single puts, from another ContentValues, or from reflection over an object's declared fields.
 * Conditions become a clause with one ? per condition through getWhereClause, and the matching
 * arguments come from getWhereValues in the same list order.
 */
package es.selradex.plugandsound.sql;

import android.content.ContentValues;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class DAOAlterParent {
	
	public static final String TAG = DAOAlterParent.class.getSimpleName();

	/**
	 * The n-th ? in getWhereClause binds the n-th entry of getWhereValues, because both walk this
	 * list in insertion order.
	 */
	public final List<DAOWhere> where = new ArrayList<DAOWhere>();
	/**
	 * Only stored; getWhereClause does not read it, and DAOQuery.toString prints it.
	 */
	public String customWhereKeys = null;
	public final String table;
	public final ContentValues values = new ContentValues();
	
	public DAOAlterParent(String table) {
		this.table = table;
	}
	
	public String getTable() {
		return table;
	}
	
	public ContentValues getValues() {
		return values;
	}
	
	protected void addAllValues(ContentValues values) {
		this.values.putAll(values);
	}
	
	/**
	 * Only the listed types are stored; a null or any other type, such as a Character, is skipped,
	 * so that column is left out instead of being set to NULL.
	 */
	protected void addValue(String key, Object value) {
		if(value instanceof String) {
			values.put(key, (String)value);
		} else if(value instanceof Short) {
			values.put(key, (Short)value);
		} else if(value instanceof Integer) {
			values.put(key, (Integer)value);
		} else if(value instanceof Long) {
			values.put(key, (Long)value);
		} else if(value instanceof Float) {
			values.put(key, (Float)value);
		} else if(value instanceof Double) {
			values.put(key, (Double)value);
		} else if(value instanceof Boolean) {
			values.put(key, (Boolean)value);
		} else if(value instanceof Byte) {
			values.put(key, (Byte)value);
		} else if(value instanceof byte[]) {
			values.put(key, (byte[])value);
		}
	}
	
	protected void setValues(final Object objectInstance) throws IllegalAccessException, IllegalArgumentException {
		setValues(objectInstance, false);
	}
	
	/**
	 * Copies the instance's non-static fields into the values. If inclusive, only the listed
	 * fields are copied; otherwise all fields except the listed ones.
	 */
	protected void setValues(final Object objectInstance, final boolean inclusive, final String... fields) throws IllegalAccessException, IllegalArgumentException {
		// Clears first so the result holds only this object's fields and nothing from an earlier
		// call.
		values.clear();
		
		Class<?> clazz = objectInstance.getClass();
		// getDeclaredFields covers the object's own class only, not fields inherited from
		// superclasses.
		Field[] fieldsArray = clazz.getDeclaredFields();
		// The names work either way depending on inclusive. For example, setValues(obj, false,
		// "id") copies every non-static field except id, while setValues(obj, true, "id") copies
		// only id.
		List<String> dontFields = Arrays.asList(fields);
		
		for(Field field : fieldsArray) {
			if(!Modifier.isStatic(field.getModifiers())) {
				boolean contain = dontFields.contains(field.getName());
				if(!inclusive) {
					contain = !contain;
				}
				if(contain) {
					// Makes private fields readable; without it field.get throws
					// IllegalAccessException.
					if(!field.isAccessible()) {
						field.setAccessible(true);
					}

					addValue(field.getName(), field.get(objectInstance));
				}
			}
		}
	}
	
	protected void setValues(ContentValues values) {
		this.values.clear();
		this.values.putAll(values);
	}
	
	protected void addWhere(final String key, final Object value) {
		where.add(new DAOWhere(key, value));
	}
	
	protected void addWhere(final String key, final DAOTag.Compare comparition, final Object value) {
		where.add(new DAOWhere(key, comparition, value));
	}
	
	protected void addWhere(final String key, final Object value, final DAOTag.Concatenation concatenation) {
		where.add(new DAOWhere(key, value, concatenation));
	}
	
	protected void addWhere(final String key, final DAOTag.Compare comparition, final Object value, final DAOTag.Concatenation concatenation) {
		where.add(new DAOWhere(key, comparition, value, concatenation));
	}
	
	protected void addWhere(DAOWhere daoWhere) {
		this.where.add(daoWhere);
	}

	protected String[] getWhereKeys() {
		return DAOWhere.getWhereKeys(where);
	}
	
	protected String[] getWhereValues() {
		return DAOWhere.getWhereValues(where);
	}
	
	protected String getWhereClause() {
		String[] keys = getWhereKeys();

		// keys is never null here because the list is final, so an empty list yields an empty
		// array and the method returns an empty string rather than null.
		if(keys != null) {
			StringBuilder whereClause = new StringBuilder();
			String concatenationLast = "";
			
			for(DAOWhere dao : where) {
				concatenationLast = dao.getConcatenation();
				String comparation = dao.getComparation();
				
				// Each condition appends " key cmp ? conc", where cmp and conc are the toString
				// text of its enums; the value itself never enters the SQL, only its placeholder.
				whereClause.append(String.format(" %s %s ? %s", dao.getKey(), comparation, concatenationLast));
			}
			
			// Drop the trailing concatenation of the last condition
			int iLast = whereClause.lastIndexOf(concatenationLast);
			// With two conditions joined by connector text C, the builder holds " a cmp ? C b cmp
			// ? C", and cutting at the last C leaves " a cmp ? C b cmp ? ".
			return whereClause.substring(0, iLast);
		}

		return null;
	}
	
	/**
	 * The text is kept for callers; it does not take part in building the clause here.
	 */
	protected void setCustomWhereClause(String customWhereKeys) {
		this.customWhereKeys = customWhereKeys;
	}
	
}
