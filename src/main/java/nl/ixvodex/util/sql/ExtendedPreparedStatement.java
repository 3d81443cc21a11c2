/*
 * PreparedStatement extension with blob and clob setters from bytes and strings, SQL text in two
 * forms, blob size reading and reset.
 */
package nl.ixvodex.util.sql;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface ExtendedPreparedStatement extends PreparedStatement {

	int getBlobSize();

	void resetBlobSize();

	void setBlobWithBytes( int parameterIndex, byte[] bytes ) throws SQLException;

	void setClobWithString( int parameterIndex, String string ) throws SQLException;

	String getSql();

	String getNativeSql();

	/**
	 * Narrowed so callers get the ExtendedResultSet getters without a cast.
	 */
	ExtendedResultSet executeQuery() throws SQLException;

}
