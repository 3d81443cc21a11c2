/*
 * Creates PostgreSqlExtendedStatement objects and lazily holds one timestamp format ("yyyy-MM-dd
 * HH:mm:ss", GMT, US locale) that the result set uses to parse timestamps delivered as text.
 */
package nl.ixvodex.fews.system.data.jdbc.postgresql;

import java.sql.SQLException;
import java.util.Locale;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.sql.DefaultExtendedConnection;
import nl.ixvodex.util.sql.DefaultExtendedDataSource;
import nl.ixvodex.util.sql.NativeConnection;
import nl.ixvodex.util.sql.StatementKey;

public class PostgreSqlExtendedConnection extends DefaultExtendedConnection {
	private FastDateFormat dateFormat = null;

	PostgreSqlExtendedConnection(final DefaultExtendedDataSource dataSource, final NativeConnection nativeConnection) {
		super(dataSource, nativeConnection);
	}

	protected PostgreSqlExtendedStatement createExtendedStatement(final StatementKey statementKey) throws SQLException {
		return new PostgreSqlExtendedStatement(this, statementKey);
	}

	FastDateFormat getDateFormat() {
		// The field is read once into a local. Without locking, two first calls may each build a
		// format; either result is equivalent.
		FastDateFormat res = dateFormat;
		if (res != null) return res;
		res = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);
		dateFormat = res;
		return res;
	}
}
