/*
 * Callback taking an ExtendedPreparedStatement; unlike ExecuteUpdateListener it declares no
 * SQLException.
 */
package nl.ixvodex.util.sql;

public interface PreparedStatementListener {

	void beforeExecute( ExtendedPreparedStatement preparedStatement );

}
