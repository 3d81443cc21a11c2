/*
 * Adapts the generic extended connection to HSQLDB by building each statement from
 * createExtendedStatement as a HyperExtendedStatement bound to this connection and the given key;
 * everything else is inherited.
 */
package nl.ixvodex.fews.system.data.jdbc.hsqldb;

import java.sql.SQLException;

import nl.ixvodex.util.sql.DefaultExtendedConnection;
import nl.ixvodex.util.sql.NativeConnection;
import nl.ixvodex.util.sql.StatementKey;

public class HyperExtendedConnection extends DefaultExtendedConnection {

	HyperExtendedConnection(HyperExtendedDataSource dataSource, NativeConnection nativeConnection) {
		super(dataSource, nativeConnection);
	}

	@Override
	protected HyperExtendedStatement createExtendedStatement(StatementKey key) throws SQLException {
		return new HyperExtendedStatement(this, key);
	}
}
