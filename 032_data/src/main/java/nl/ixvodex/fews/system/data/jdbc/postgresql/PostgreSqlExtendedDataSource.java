/*
 * Opens and configures PostgreSQL connections and reports server connection activity. Each native
 * connection gets server-side preparing from the first execution, a login timeout of at most 10
 * seconds, autocommit off and session time zone UTC. Where the server version allows, it also gets
 * synchronous_commit off and an application_name built as "application;host;os user".
 * getServerConnectionsInfos splits that name back apart when it reads pg_stat_activity, retrying
 * on recoverable errors.
 */
package nl.ixvodex.fews.system.data.jdbc.postgresql;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.sql.DefaultExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedResultSet;
import nl.ixvodex.util.sql.ExtendedStatement;
import nl.ixvodex.util.sql.NativeConnection;
import nl.ixvodex.util.sql.ServerConnectionInfo;
import nl.ixvodex.util.sql.ServerConnectionInfos;
import nl.ixvodex.util.sql.SqlUtils;

import org.apache.log4j.Logger;

public class PostgreSqlExtendedDataSource extends DefaultExtendedDataSource {
	private static final Logger log = Logger.getLogger(PostgreSqlExtendedDataSource.class);
	/**
	 * The driver is loaded once per class loader and shared by every instance.
	 */
	private static final Driver DRIVER = SqlUtils.loadDriver(PostgreSqlExtendedDataSource.class.getClassLoader(), "org.postgresql.Driver");
	/**
	 * The end bound is 1000 ms before the start of year 5874897, so the last second of the range
	 * still falls inside it.
	 */
	private static final Period SUPPORTED_TIMESTAMP_PERIOD = new Period(DateUtils.getTime(-4713, 1, 1), DateUtils.getTime(5874897, 1, 1) - 1000);
	private final String applicationName;

	public PostgreSqlExtendedDataSource(final String url, final String user, final String password, final String applicationName, final TimeZone timeZone, final int connectionCount, final boolean allowEventDispatchThreadConnection) throws SQLException {
		super(DRIVER, url, user, password, PostgreSqlSqlPreprocessor.INSTANCE, "PostgreSQL", timeZone, connectionCount, allowEventDispatchThreadConnection);
		this.applicationName = applicationName;
		// applicationName must be assigned before initConnections, because createNativeConnection
		// reads it.
		initConnections();
		DATA_SOURCES.add(this);
	}

	protected PostgreSqlExtendedConnection createExtendedConnection(final NativeConnection nativeConnection) throws SQLException {
		return new PostgreSqlExtendedConnection(this, nativeConnection);
	}

	protected Connection createNativeConnection(final long connectTimeoutMillis, final long queryTimeout) throws SQLException {
		final Properties props = new Properties();
		// prepareThreshold 1 makes the driver use a server-side prepared statement from the first
		// execution.
		props.setProperty("prepareThreshold", "1");
		// Seconds capped at 10: 30000 ms gives 10, 4500 ms gives 4, and anything under 1000 ms
		// gives 0.
		props.setProperty("loginTimeout", Long.toString(Math.min(10, connectTimeoutMillis / 1000)));

		if (user != null) props.setProperty("user", user);
		if (password != null) props.setProperty("password", password);
		final Connection res;
		try {
			res = DriverManager.getConnection(getUrl(), props);
		} catch (final SQLException e) {
			// Only this exact driver message becomes recoverable; every other connect failure is
			// rethrown as is.
			if ((e.getMessage() != null) && (e.getMessage().equals("The connection attempt failed."))) throw  new SQLRecoverableException(e);
			throw e;
		}
		// Any SQLException not caught by the inner handlers closes the new connection before
		// rethrowing, so no half-configured connection is returned.
		try (Statement statement = res.createStatement()) {
			res.setAutoCommit(false);
			res.setHoldability(ResultSet.CLOSE_CURSORS_AT_COMMIT);
			// Autocommit is off, so each session setting is committed explicitly.
			statement.executeUpdate("SET TIMEZONE TO 'UTC'");
			res.commit();
			// A failed statement aborts the PostgreSQL transaction, so the failure is rolled back
			// to leave the connection usable.
			if (isSynchronousCommitParameterSupported(res)) {
				try {
					statement.executeUpdate("SET synchronous_commit TO OFF");
					res.commit();
				} catch (SQLException e) {
					if (log.isDebugEnabled()) log.debug("Failed to switch off synchronous commit for postgresql", e);
					res.rollback();
				}
			}
			if ((applicationName != null) && isNewPgStatActivityTableSupported(res)) {
				// Semicolons separate the three parts that getServerConnectionsInfos splits apart
				// again.
				final String clientInfo = applicationName + ';' + SystemUtils.HOST_NAME + ';' + SystemUtils.getUserDisplayName();
				try {
					// quotes inside the literal are doubled
					statement.executeUpdate("SET application_name TO '" + clientInfo.replace("'", "''") + '\'');
					res.commit();
				} catch (SQLException e) {
					if (log.isDebugEnabled()) log.debug("Failed to set the application name for postgresql", e);
				}
			}
		} catch (SQLException e) {
			res.close();
			throw e;
		}
		return res;
	}

	public Period getSupportedTimeStampPeriod() {
		return SUPPORTED_TIMESTAMP_PERIOD;
	}

	public boolean isBlobInline() {
		return true;
	}

	public boolean isBlobSupported() {
		return false;
	}

	public String getTypeName() {
		return "PostgreSql";
	}

	public boolean isRowIdKeywordSupported() {
		return true;
	}


	/**
	 * Loops until it succeeds, taking a fresh connection after each SQLRecoverableException; other
	 * exceptions propagate. Servers before 9.2 give null.
	 */
	public ServerConnectionInfos getServerConnectionsInfos() throws SQLException {
		while (true) {
			try (ExtendedConnection connection = getConnection()) {
				if(!isNewPgStatActivityTableSupported(connection)) {
					log.info("Server connection info is not support for postgresql versions before 9.2");
					return null;
				}
				try (ExtendedStatement statement = connection.createStatement()) {
					int maxConnectionCount;
					try (ExtendedResultSet resultSet
								 = statement.executeQuery("SELECT setting FROM pg_settings WHERE name = 'max_connections'")
					) {
						// max_connections comes back as a one-row text setting, read here as an
						// int.
						resultSet.next();
						maxConnectionCount = resultSet.getInt(1);
					}

					final List<ServerConnectionInfo> res = new ArrayList<>();
					try (ExtendedResultSet resultSet = statement.executeQuery(
							"SELECT backend_start, application_name, usename, state, state_change, NOW() AS now_at_server " +
							"FROM pg_stat_activity"
					)) {
						while (resultSet.next()) {
							long creationTime = resultSet.getTimeStampAsMillis("backend_start");
							String clientInfo = resultSet.getString("application_name");
							String userName = resultSet.getString("usename");
							String state = resultSet.getString("state");
							long stateChange = resultSet.getTimeStampAsMillis("state_change");
							long nowAtServer = resultSet.getTimeStampAsMillis("now_at_server");

							// idle connections wait since their last state change
							long currentWaitMillis = (state != null && TextUtils.containsIgnoreCase(state, "idle")) ? (nowAtServer - stateChange) : 0L;

							// Example: "psql" alone gives application "psql", with host and OS
							// user "unknown"; a null name gives "unknown" for all three.
							String[] array = (clientInfo == null) ? StringArrayUtils.EMPTY_ARRAY : TextUtils.split(clientInfo, ';');
							String applicationName = array.length >= 1 ? array[0] : "unknown";
							String hostName = array.length >= 2 ? array[1] : "unknown";
							String osUserName = array.length >= 3 ? array[2] : "unknown";
							res.add(new ServerConnectionInfo(creationTime, hostName, applicationName, userName, osUserName, currentWaitMillis));
						}
					}
					// Pairs the per-backend entries with the server's connection limit.
					return new ServerConnectionInfos(res.toArray(new ServerConnectionInfo[res.size()]), maxConnectionCount);
				}
			} catch (SQLRecoverableException e) {
				//try again
			}
		}
	}


	private static boolean isSynchronousCommitParameterSupported(final Connection connection) throws SQLException {
		final DatabaseMetaData metaData = connection.getMetaData();

        // The synchronous_commit parameter only became available in PostgreSQL 8.3
        if (metaData.getDatabaseMajorVersion() > 8) return true;
		if (metaData.getDatabaseMajorVersion() < 8) return false;
        return metaData.getDatabaseMinorVersion() >= 3;
    }

	/**
	 * True from 9.2 on: 9.1 gives false, and both 9.2 and 10.0 give true. This gates the state
	 * columns queried and the application_name setting.
	 */
	private static boolean isNewPgStatActivityTableSupported(final Connection connection) throws SQLException {
		final DatabaseMetaData metaData = connection.getMetaData();

		if (metaData.getDatabaseMajorVersion() > 9) return true;
		if (metaData.getDatabaseMajorVersion() < 9) return false;
		return metaData.getDatabaseMinorVersion() >= 2;
	}

}
