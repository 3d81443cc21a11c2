/*
 * Oracle variant of the extended data source. It hands the Oracle JDBC driver to the base class
 * and opens native connections carrying session-identifying properties, a connect timeout and
 * prefetch settings. Network-type failures during connection creation are rewrapped as
 * SQLRecoverableException. The classification hooks (fatal, recoverable, constraint, credential,
 * host) answer the base class by matching Oracle message codes and fragments. The static
 * getServerConnectionInfos reads the process limit and the v$session rows, and can be used with
 * any ExtendedDataSource that points at Oracle.
 */
package nl.ixvodex.sql.oracle;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Statement;
import java.util.Properties;

import nl.ixvodex.sql.DatabaseType;
import nl.ixvodex.sql.DefaultExtendedDataSource;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.NativeConnection;
import nl.ixvodex.sql.ServerConnectionInfo;
import nl.ixvodex.sql.ServerConnectionInfos;
import nl.ixvodex.sql.ServerTime;
import nl.ixvodex.sql.TableModificationTimes;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.UserPassword;
import nl.ixvodex.util.function.BiFunction;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.TriFunction;

import oracle.jdbc.OracleDriver;
import oracle.jdbc.driver.OracleConnection;

public final class OracleExtendedDataSource extends DefaultExtendedDataSource {
	/**
	 * One driver instance is shared by every Oracle data source. It is passed to the base class
	 * and also used directly to open connections in createNativeConnection.
	 */
	public static final OracleDriver DRIVER = new OracleDriver();

	private final String osUser;
	private final String hostName;

	@SuppressWarnings("BoundedWildcard")
	public OracleExtendedDataSource(final UrlUserPassword urlUserPassword,
																	final String currentSchema,
																	final String osUser,
																	final String hostName,
																	final ServerTime serverTime,
																	final TableModificationTimes tableModificationTimes,
																	final BiFunction<ExtendedConnection, String, String, Exception> onSqlError,
																	final TriFunction<String, ResultSetMetaData, Integer, Integer, SQLException> onCheckResultSet,
																	final int maxSize,
																	final boolean useStatementCache,
																	final boolean useResultSetCache,
																	final boolean monitorEnabled,
																	final ExtendedDataSource parent) throws SQLException {
		// The schema name has its accents stripped before the base class receives it.
		super(DRIVER,
				urlUserPassword,
				TextUtils.stripAccents(currentSchema),
				onSqlError,
				onCheckResultSet,
				"Oracle",
				serverTime,
				tableModificationTimes,
				maxSize,
				useStatementCache,
				useResultSetCache,
				parent);

		this.osUser = osUser;
		this.hostName = hostName;

		// This runs after osUser and hostName are assigned, so the monitor thread and anything
		// reading DATA_SOURCES get an instance whose fields are already set.
		if (monitorEnabled) startMonitorThread();
		DATA_SOURCES.add(this);
	}

	@Override
	public String toNativeSql(String sql) throws Exception {
		return OracleSqlPreprocessor.INSTANCE.apply(sql);
	}

	@Override
	protected Connection createNativeConnection(final Timeout timeout, final UserPassword userPassword) throws SQLException {
		try {
			final Properties props = new Properties();
			// Parentheses are removed and the result is cut to 30 characters by leftUtf, so an OS
			// user "ops (x)" is sent as "ops x". A null applicationName leaves the program
			// property unset.
			if (osUser != null) props.setProperty("v$session.osuser", TextUtils.leftUtf(osUser.replaceAll("[()]", ""), 30));
			// hostName only decides whether the machine property is set; the value actually sent
			// is SystemUtils.HOST_NAME.
			if (!"unknown".equals(hostName)) props.setProperty("v$session.machine", SystemUtils.HOST_NAME);
			if (applicationName != null) props.setProperty("v$session.program", applicationName);

			userPassword.addTo(props);

			//noinspection MagicNumber
			props.setProperty("oracle.net.CONNECT_TIMEOUT", Long.toString(timeout.getTimeLeftMillis()));
			//noinspection MagicNumber
			props.setProperty("oracle.jdbc.defaultLobPrefetchSize", Long.toString(1024L * 1024L));
			// Along with the credentials, the properties carry the timeout's remaining
			// milliseconds as the Oracle connect timeout and a LOB prefetch size of 1 MiB.
			final OracleConnection connection = (OracleConnection) DRIVER.connect(getUrl(), props);
			assert connection.getAutoCommit();
			// Every returned connection fetches up to 1000 rows per round trip by default.
			connection.setDefaultRowPrefetch(1000);
			return connection;
		} catch (final SQLException e) {
			// Socket read timeouts, unknown hosts and connection resets found in the cause chain
			// are rewrapped as SQLRecoverableException with the original as cause. Any other
			// SQLException is rethrown unchanged.
			if (ExceptionUtils.messageContains(e, "Socket read timed out")) {
				throw new SQLRecoverableException(e); // --error weg. Kon niet verbinden. Opnieuw proberen.
			} else if (ExceptionUtils.getDeepestCause(e) instanceof UnknownHostException) {
				throw new SQLRecoverableException(e);
			} else {
				Throwable deepestCause = ExceptionUtils.getDeepestCause(e);
				if (deepestCause instanceof SocketException && deepestCause.getMessage() != null &&
						deepestCause.getMessage().contains("Connection reset")) {
					throw new SQLRecoverableException(e);
				}
				throw e;
			}
		}
	}

	@Override
	protected OracleExtendedConnection createExtendedConnection(NativeConnection nativeConnection) throws SQLException {
		return new OracleExtendedConnection(this, nativeConnection);
	}

	@Override
	public DatabaseType getDatabaseType() {
		return DatabaseType.ORACLE;
	}

	@Override
	public void keepAlive(final Connection connection) throws SQLException {
		assert connection.getAutoCommit();
		try (final Statement statement = connection.createStatement()) {
			// Oracle requires a FROM clause, hence DUAL; reading the single row confirms that the
			// connection still round-trips.
			try (final ResultSet resultSet = statement.executeQuery("SELECT 1 FROM DUAL")) {
				resultSet.next();
			}
		}
	}

	@Override
	public ServerConnectionInfos getServerConnectionsInfos() throws SQLException {
		return getServerConnectionInfos(this);
	}

	public static ServerConnectionInfos getServerConnectionInfos(final ExtendedDataSource dataSource) throws SQLException {
		try {
			// The server's process limit is taken as the maximum connection count, and each
			// v$session row is mapped through parseServerConnectionInfo.
			final int maxConnections = dataSource.getInt("SELECT value FROM v$parameter WHERE name = 'processes'");
			final ServerConnectionInfo[] connections = dataSource.parse("SELECT program, machine, username AS \"USER\", osuser, logon_time, wait_time, seconds_in_wait, lockwait, status FROM v$session",
					rs -> rs.toArray(ServerConnectionInfo.clasz, Consumer.none(), () -> parseServerConnectionInfo(rs)));
			return new ServerConnectionInfos(connections, maxConnections);
		} catch (SQLException e) {
			// ORA-00942 from either query is reported as a missing grant, with the data source's
			// text in the message; other errors pass through unchanged.
			if (e.getMessage() != null && e.getMessage().contains("ORA-00942")) {
				throw new SQLException(String.format("GRANT SELECT ON v_$parameter TO %s missing", dataSource));
			} else {
				throw e;
			}
		}
	}

	private static ServerConnectionInfo parseServerConnectionInfo(ExtendedResultSet rs) throws SQLException {
		final long connectedTimeMillis = rs.getTimeStampAsMillis("logon_time");
		final String program = rs.getString("program");
		final String host = rs.getString("machine");
		final String userName = rs.getString("user");
		final String osUserName = rs.getString("osUser");
		final double waitTime = rs.getDouble("wait_time");
		final double secondsInWait = rs.getDouble("seconds_in_wait");
		// A duration is reported only while wait_time is 0, as seconds_in_wait times 1000. For
		// example, wait_time 0 with seconds_in_wait 2.5 gives 2500 ms, while wait_time 3 gives 0.
		final long lastQueryDurationMillis = waitTime == 0 ? (long) (secondsInWait * 1000) : 0L;
		final ServerConnectionInfo.State state = getState(rs);
		return new ServerConnectionInfo(connectedTimeMillis, host, null, program, userName, osUserName, lastQueryDurationMillis, state, "unknown");
	}

	private static ServerConnectionInfo.State getState(final ExtendedResultSet rs) throws SQLException {
		// A pending lock takes priority over status: any non-null lockwait gives LOCKED. Otherwise
		// INACTIVE maps to IDLE and every other status maps to ACTIVE.
		if (rs.getString("lockwait") != null) {
			return ServerConnectionInfo.State.LOCKED;
		} else {
			final String status = rs.getString("status");
			if (TextUtils.equals(status, "INACTIVE")) {
				return ServerConnectionInfo.State.IDLE;
			} else {
				return ServerConnectionInfo.State.ACTIVE;
			}
		}
	}

	@Override
	protected boolean isFatalException(final Exception e) {
		// A message match on any listed code marks the error fatal. "ORA-00904 " includes a
		// trailing space, so that code matches only when a space follows it.
		return ExceptionUtils.messageContainsAnyOf(e,
				//invalid username/password
				"ORA-01017", "ORA-01691", "ORA-01536", "ORA-28001",
				//tablespace full
				"ORA-01654",
				"ORA-00904 ",
				"ORA-12526", "ORA-01092");
	}

	@Override
	public boolean isRecoverableThrowable(Throwable e) {
		// The base class's answer is checked first; the Oracle codes and network message fragments
		// below only add further recoverable cases.
		if (super.isRecoverableThrowable(e)) return true;

		return ExceptionUtils.messageContainsAnyOf(e,
				//netwerk problem
				"CryptoAPI failure", "Connection reset", " A connection attempt failed because the connected party did not properly respond after a period of time", "Socket read timed out", "Operation interrupted",
				//Services terminating or terminated
				"ORA-12528",
				//Snapshot too old
				"ORA-01555", "ORA-01089",
				"ORA-12505", "ORA-01013") ||
				//oracle kan tijdelijk geen nieuwe connecties accepteren
				(ExceptionUtils.messageContains(e, "Connection refused") && oneNativeConnectionSuccessfullyCreated); //the 1st connection was successful so perhaps the server is overloaded

	}

	@Override
	protected boolean isUniqueConstraintViolation(final SQLException e) {
		return ExceptionUtils.messageContains(e, "ORA-00001");
	}

	@Override
	protected boolean isForeignKeyConstraintViolation(final SQLException e) {
		return ExceptionUtils.messageContainsAnyOf(e, "ORA-02292", "ORA-02291");
	}

	@Override
	protected boolean isUserPasswordException(SQLException e) {
		return ExceptionUtils.messageContainsAnyOf(e, "ORA-01017", "ORA-28001");
	}
	@Override
	protected boolean isUnknownHostException(SQLException e) {
		return ExceptionUtils.messageContains(e, "ORA-17868");
	}
	public long getPasswordExpiryTime() throws SQLException {
		// Using MAX over the current user's expiry_date makes the query yield one row even when no
		// date is set. Long.MAX_VALUE is passed to parseSingleRow as the fallback value.
		return parseSingleRow("SELECT MAX(expiry_date) passwordExpiryTime FROM User_Users WHERE username=user", rs -> rs.getTimeStampAsMillis("passwordExpiryTime"), Long.MAX_VALUE);
	}

}
