/*
 * A hook that receives an ExtendedPreparedStatement and may throw SQLException; NONE has an empty
 * body.
 */
package nl.ixvodex.util.sql;

import java.sql.SQLException;

public interface ExecuteUpdateListener {

	public final static ExecuteUpdateListener NONE = new ExecuteUpdateListener() {
		public void beforeExecute( final ExtendedPreparedStatement preparedStatement ) {

		}
	};

	void beforeExecute( ExtendedPreparedStatement preparedStatement ) throws SQLException;
}
