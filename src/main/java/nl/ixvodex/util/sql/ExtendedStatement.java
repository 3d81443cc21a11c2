/*
 * Statement extension whose executeQuery returns ExtendedResultSet and which exposes its SQL
 * through getSql.
 */
package nl.ixvodex.util.sql;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Extended java sql statement interface
 */
public interface ExtendedStatement extends Statement {

	ExtendedResultSet executeQuery( final String sql ) throws SQLException;

	String getSql();
}
