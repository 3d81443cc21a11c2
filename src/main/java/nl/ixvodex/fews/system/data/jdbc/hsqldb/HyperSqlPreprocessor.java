/*
 * Passes SQL to HSQLDB unchanged; HyperExtendedDataSource uses the shared INSTANCE.
 */
package nl.ixvodex.fews.system.data.jdbc.hsqldb;

import java.sql.SQLException;

import nl.ixvodex.util.sql.SqlPreprocessor;

public class HyperSqlPreprocessor implements SqlPreprocessor {

	public static final HyperSqlPreprocessor INSTANCE = new HyperSqlPreprocessor();

	@Override
	public String process(String sql) throws SQLException {
		return sql;
	}

}
