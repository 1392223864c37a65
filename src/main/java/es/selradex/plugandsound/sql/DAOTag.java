package es.selradex.plugandsound.sql;

/**
 * SQL words for the builders. Their toString text is spliced into the SQL they build.
 */
public final class DAOTag {

	private DAOTag() {
	}

	public enum Compare {
		EQ("="),
		NE("<>"),
		LT("<"),
		LE("<="),
		GT(">"),
		GE(">="),
		LIKE("LIKE");

		private final String operator;

		Compare(String operator) {
			this.operator = operator;
		}

		@Override
		public String toString() {
			return operator;
		}
	}

	public enum Concatenation {
		AND,
		OR
	}

	/**
	 * Aggregate functions, for DAOQuery.setHaving.
	 */
	public enum Function {
		COUNT,
		SUM,
		AVG,
		MIN,
		MAX
	}

	public enum Order {
		ASC,
		DESC
	}

}
