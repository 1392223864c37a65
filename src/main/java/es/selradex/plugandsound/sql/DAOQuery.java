/*
 * Select builder that adds a projection, a DISTINCT flag, GROUP BY, HAVING, ORDER BY and LIMIT to
 * the shared conditions. Each part is kept raw and turned into clause text by its getter. Getters
 * return null for unset parts, which SQLiteDatabase.query treats as an absent clause. Only the
 * equality addWhere overloads are public, but a DAOWhere built with any comparison can still be
 * added.
 */
package es.selradex.plugandsound.sql;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Data Access Object para realizar acciones sobre la base de datos.
 * Encapsula ciertas operaciones para facilitar el acceso
 */
public final class DAOQuery extends DAOAlterParent {

	private boolean distinct = false;
	private String[] projection = null;
	private String[] groupBy = null;
	private String having = null;
	/**
	 * A LinkedHashMap keeps columns in the order added, which is the sort priority. Adding a
	 * column again replaces its direction but keeps its first position.
	 */
	private Map<String, String> orderBy = null;
	/**
	 * limitMin is the number of rows skipped and limitMax the number returned; a limitMax of 0
	 * means no limit.
	 */
	private long limitMin = 0;
	private long limitMax = 0;

	public DAOQuery(String table) {
		super(table);
	}
	
	public String[] getProjection() {
		return projection;
	}

	public void setProjection(String[] projection) {
		this.projection = projection;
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

	public String getGroupBy() {
		if(groupBy != null) {
			StringBuilder sb = new StringBuilder();		

			for(String group : groupBy) {
				sb.append(" " + group + ",");
			}

			// For example, {"a","b"} builds " a, b," and cutting at the last comma gives " a, b".
			return sb.substring(0, sb.lastIndexOf(","));
		}

		return null;
	}

	public void setGroupBy(String... groupBy) {
		this.groupBy = groupBy;
	}

	public void setHaving(DAOTag.Function function, String column, DAOTag.Compare compare, long number) {
		// Stores the condition without the keyword, which SQLiteDatabase.query adds, built from the
		// toString text of the enums. The number is written as a plain integer.
		having = String.format(" %s(%s) %s %s ", function, column, compare, number);
	}

	public String getHaving() {
		return having;
	}

	public String getOrderBy() {
		if(orderBy != null) {
			StringBuilder sb = new StringBuilder();		

			for(Map.Entry<String, String> entry : orderBy.entrySet()) {
				sb.append(" " + entry.getKey() + " " + entry.getValue() + ",");
			}

			// Adding name then id gives " name X, id Y", where X and Y are the enum constant names
			// from name(), not the toString text the other enums use.
			return sb.substring(0, sb.lastIndexOf(","));
		}

		return null;
	}

	public Map<String, String> getOrderByMap() {
		return orderBy;
	}

	public void addOrderBy(String field, DAOTag.Order order) {
		if(orderBy == null) {
			orderBy = new LinkedHashMap<String, String>();
		}
		this.orderBy.put(field, order.name());
	}

	public void setLimit(int min, int max) {
		this.limitMin = min;
		this.limitMax = max;
	}

	public void setLimit(int max) {
		// Same as an offset of 0.
		setLimit(0, max);
	}

	public String getLimit() {
		// SQLiteDatabase.query takes the limit as text, and " offset, count " is SQLite's LIMIT
		// offset, count form. So setLimit(20, 10) gives " 20, 10 ", which skips 20 rows and
		// returns 10. A limitMax of 0 or less gives null, dropping any offset too.
		return limitMax > 0 ? String.format(" %s, %s ", limitMin, limitMax) : null;
	}

	public boolean isDistinct() {
		return distinct;
	}

	public void setDistinct(boolean distinct) {
		this.distinct = distinct;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("DAOQuery [");

		sb.append("\n\t table=").append(getTable());

		sb.append(",\n\t distinct=").append(isDistinct());

		sb.append(",\n\t projection=").append(Arrays.toString(getProjection()));

		sb.append(",\n\t where=").append(DAOWhere.toStringList(where));

		sb.append(",\n\t customWhereKeys=").append(customWhereKeys);
		sb.append(",\n\t groupBy=").append(getGroupBy());
		sb.append(",\n\t having=").append(getHaving());
		sb.append(",\n\t orderBy=").append(getOrderBy());
		sb.append(",\n\t limit=").append(getLimit());

		sb.append("]");

		return sb.toString();
	}

}
