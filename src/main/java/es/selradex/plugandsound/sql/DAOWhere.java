/*
 * A fixed condition holding the column key, comparison text, value and the connector that joins it
 * to the next condition, all as strings. The shorter constructors default to EQ and AND. Static
 * helpers turn a condition list into parallel key and value arrays in list order.
 */
package es.selradex.plugandsound.sql;

import java.util.List;

public final class DAOWhere {

	private final String key;
	private final String comparation;
	/**
	 * Converted with String.valueOf at construction, so 5 becomes "5" and a null becomes the text
	 * null.
	 */
	private final String value;
	/**
	 * Joins this condition to the next one; on the last condition getWhereClause cuts it off.
	 */
	private final String concatenation;

	public DAOWhere(String key, Object value) {
		this(key, value, DAOTag.Concatenation.AND);
	}
	
	public DAOWhere(String key, Object value, DAOTag.Concatenation concatenation) {
		this(key, DAOTag.Compare.EQ, value, concatenation);
	}

	public DAOWhere(String key, DAOTag.Compare compare, Object value) {
		this(key, compare, value, DAOTag.Concatenation.AND);
	}

	public DAOWhere(String key, DAOTag.Compare compare, Object value, DAOTag.Concatenation concatenation) {
		this.key = key;
		// toString is called on both enums here, so compare and concatenation must not be null.
		this.comparation = compare.toString();
		this.value = String.valueOf(value);
		this.concatenation = concatenation.toString();
	}

	public String getKey() {
		return key;
	}

	public Object getValue() {
		return value;
	}

	public String getConcatenation() {
		return concatenation;
	}

	public String getComparation() {
		return comparation;
	}

	@Override
	public String toString() {
		return String.format("%s [key=%s, value=%s, concatenation=%s, comparation=%s]", getClass().getSimpleName(), key, value, concatenation, comparation);
	}

	public static String toStringList(List<DAOWhere> list) {
		StringBuilder sb = new StringBuilder("ListWhereDAO [");
		for(DAOWhere dao : list) {
			sb.append(dao.toString());
		}
		return sb.append("]").toString();
	}

	public static String[] getWhereKeys(List<DAOWhere> daoList) {
		return getWhereFields(daoList, true);
	}
	
	public static String[] getWhereValues(List<DAOWhere> daoList) {
		return getWhereFields(daoList, false);
	}
	
	/**
	 * A null list gives null and an empty list an empty array; otherwise index i holds the field
	 * of condition i.
	 */
	private static String[] getWhereFields(List<DAOWhere> daoList, boolean key) {
		if(daoList != null) {
			int size = daoList.size();
			String[] array = new String[size];

			for(int i = 0; i < size; i++) {
				DAOWhere dao = daoList.get(i);
				Object field = key ? dao.getKey() : dao.getValue();
				// String.valueOf is applied to keys too, so a null key becomes the text null.
				array[i] = String.valueOf(field);
			}

			return array;
		}

		return null;
	}

}
