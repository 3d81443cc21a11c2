/*
 * Configures a pooled SQL Server data source on the jTDS driver and supplies the SQL Server rules
 * that the base class calls as hooks. Both constructors fill the shared info properties first:
 * workstation, program and application name, plus driver defaults that the URL can override. Only
 * then do they call initConnections and register the instance in DATA_SOURCES. Connections are
 * wrapped in SqlServerExtendedConnection and set back to auto-commit when returned. Idle
 * connections are kept alive with a trivial query, and failures are sorted into recoverable,
 * fatal, interrupted or constraint-violation cases by exception type and message text.
 */
package nl.ixvodex.sql.sqlserver;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import nl.ixvodex.sql.DefaultExtendedConnection;
import nl.ixvodex.sql.DefaultExtendedDataSource;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.NativeConnection;
import nl.ixvodex.sql.SQLTimeOutException;
import nl.ixvodex.sql.ServerConnectionInfo;
import nl.ixvodex.sql.ServerConnectionInfos;
import nl.ixvodex.sql.ServerTime;
import nl.ixvodex.sql.SqlUtils;
import nl.ixvodex.sql.TableModificationTimes;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.BiFunction;
import nl.ixvodex.util.function.Consumer;

public class SqlServerExtendedDataSource extends DefaultExtendedDataSource {
	/**
	 * Loaded once through this class's class loader and shared by every instance; both
	 * constructors hand it to the base class.
	 */
	private final static Driver DRIVER = SqlUtils.loadDriver(SqlServerExtendedDataSource.class.getClassLoader(), "net.sourceforge.jtds.jdbc.Driver");

	/**
	 * Range that statements check in setTimestamp before binding; the upper bound lies 1000 ms
	 * before DateUtils.getTime(10000, 1, 1), so that instant itself is outside the period.
	 */
	private static final Period SUPPORTED_TIMESTAMP_PERIOD = new Period(DateUtils.getTime(1, 1, 1), DateUtils.getTime(10000, 1, 1) - 1000);

	static {
		// Needed for 64 bits Windows machines
		if (SystemUtils.IS_64_BIT && SystemUtils.IS_MS_WINDOWS) System.setProperty("ntlmauth_x64", "true");
	}

	/**
	 * Takes the credentials as separate arguments and labels the session with this machine's host
	 * name and the user's display name; unlike the other constructor it never starts the monitor
	 * thread.
	 */
	public SqlServerExtendedDataSource(final String url, final String user, String password, final String appName, final ServerTime serverTime,
			final TableModificationTimes tableModificationTimes,
			final BiFunction<ExtendedConnection, String, String, Exception> duplicateValueExceptionFactory, int maxPoolSize, boolean getConnectionBlocks,
			final ExtendedDataSource alternateDataSourceOrNull) throws SQLException {
		super(DRIVER, url, user, password, appName, duplicateValueExceptionFactory, "SqlServer", serverTime, tableModificationTimes, maxPoolSize,
				getConnectionBlocks, alternateDataSourceOrNull);
		// info is the property set inherited from the base class; these entries have to be in
		// place before initConnections below opens connections with it.
		info.setProperty("wsid", SystemUtils.HOST_NAME);
		// The display name is passed through TextUtils.leftUtf with a limit of 30 before it is
		// sent as the program name.
		info.setProperty("progName", TextUtils.leftUtf(SystemUtils.getUserDisplayName(), 30));
		info.setProperty("appName", appName);
		// Each driver default is added only when the URL does not already mention the property, so
		// a URL containing useCursors=true keeps that value; the test is a plain substring match
		// on the URL.
		if (!url.contains("memOnly=")) info.setProperty("memOnly", "true");
		if (!url.contains("useCursors=")) info.setProperty("useCursors", "false");
		if (!url.contains("sendStringParametersAsUnicode=")) info.setProperty("sendStringParametersAsUnicode", "false");

		// If initConnections throws, the constructor exits before DATA_SOURCES.add, so only
		// instances whose pool was initialised are registered.
		initConnections();
		DATA_SOURCES.add(this);
	}

	/**
	 * With the credentials of urlUserPassword; osUser and hostName go into the connection
	 * properties, monitor also starts the connection monitor.
	 */
	public SqlServerExtendedDataSource(final nl.ixvodex.util.UrlUserPassword urlUserPassword, final String appName, final String osUser, final String hostName,
			final ServerTime serverTime, final TableModificationTimes tableModificationTimes,
			final BiFunction<ExtendedConnection, String, String, Exception> duplicateValueExceptionFactory, int maxPoolSize,
			boolean allowEventDispatchThreadConnection, boolean allowCredentialsPopup, boolean monitor,
			final ExtendedDataSource alternateDataSourceOrNull) throws SQLException {
		super(DRIVER, urlUserPassword, appName, duplicateValueExceptionFactory, nl.ixvodex.util.TriFunction.NULL, "SqlServer", serverTime,
				tableModificationTimes, maxPoolSize, allowEventDispatchThreadConnection, allowCredentialsPopup, alternateDataSourceOrNull);
		final String url = urlUserPassword.getUrl();
		// Here the workstation and program names come from the caller instead of SystemUtils.
		info.setProperty("wsid", hostName);
		info.setProperty("progName", TextUtils.leftUtf(osUser, 30));
		info.setProperty("appName", appName);
		if (!url.contains("memOnly=")) info.setProperty("memOnly", "true");
		if (!url.contains("useCursors=")) info.setProperty("useCursors", "false");
		if (!url.contains("sendStringParametersAsUnicode=")) info.setProperty("sendStringParametersAsUnicode", "false");
		initConnections();
		// The monitor thread starts after the pool is initialised and before the instance is
		// registered.
		if (monitor) startMonitorThread();
		DATA_SOURCES.add(this);
	}

	@Override
	public String toNativeSql(String sql) throws Exception {
		// Delegates the translation to the shared SqlServerSqlPreprocessor instance.
		return SqlServerSqlPreprocessor.INSTANCE.apply(sql);
	}

	@Override
	protected SqlServerExtendedConnection createExtendedConnection(NativeConnection connection) throws SQLException {
		return new SqlServerExtendedConnection(this, connection);
	}

	@Override
	protected void closeConnection(DefaultExtendedConnection connection) {
		try {
			// Statements switch auto-commit off in beforeExecute, so it is restored here; if that
			// fails the connection is marked dead, and the finally block hands it to the base
			// class in both cases.
			connection.getNativeConnection().setAutoCommit(true);
		} catch (SQLException e) {
			connection.markDead();
		}finally {
			super.closeConnection(connection);
		}
	}

	@Override
	protected void keepAlive(Connection connection) throws SQLException {
		// Relies on closeConnection having restored auto-commit; reading the single row of SELECT
		// 1 is enough to use the connection, and try-with-resources closes the result set and
		// statement.
		assert connection.getAutoCommit();
		try (Statement s = connection.createStatement(); ResultSet set = s.executeQuery("SELECT 1")) {
			set.next();
		}
	}

	@Override
	public Period getSupportedTimeStampPeriod() {
		return SUPPORTED_TIMESTAMP_PERIOD;
	}

	@Override
	public String getTypeName() {
		return "SQL Server";
	}

	@Override
	protected Connection createNativeConnection(long connectionTimeout) throws SQLException {
		// jTDS reads loginTimeout in seconds, so the millisecond value is divided by 1000 with
		// integer division: 15500 ms becomes 15, and anything under 1000 ms becomes 0. Because
		// info is shared, the property is rewritten on every call.
		info.setProperty("loginTimeout", Long.toString(connectionTimeout / 1000));
		return super.createNativeConnection(connectionTimeout);
	}

	@Override
	@SuppressWarnings("Duplicates")
	public ServerConnectionInfos getServerConnectionsInfos() throws SQLException {
		try {
			// The configured value is used unless it is 0, in which case the configured maximum is
			// reported.
			int maxConnections = getInt("SELECT CASE WHEN value=0 THEN maximum ELSE value END as maxConnections FROM sys.configurations where name ='user connections'");

			// Each joined connection/session row becomes one ServerConnectionInfo through
			// parseServerConnectionInfo.
			ServerConnectionInfo[] infos = parse("" //
					+ "SELECT s.client_interface_name as osUsername, s.program_name, s.host_name, s.login_time, s.login_name, s.status"
					+ " FROM sys.dm_exec_connections AS c JOIN sys.dm_exec_sessions AS s ON c.session_id = s.session_id",
					resultSet -> resultSet.toArray(ServerConnectionInfo.clasz, Consumer.none(), () -> parseServerConnectionInfo(resultSet)));

			return new ServerConnectionInfos(infos, maxConnections);
		} catch (SQLException e) {
			// Any SQLException from either query is reported as a permissions problem, keeping the
			// original message and cause.
			throw new SQLException("Missing permissions to view server state. It is recommended that DBAs execute " +
					"GRANT VIEW SERVER STATE to <fews_database_owner> so that Delft-FEWS can monitor its own connections. " + e.getMessage(), e);
		}
	}

	/**
	 * Null program, host and client interface names become "unknown"; the remaining constructor
	 * arguments are fixed at 0, IDLE and an empty string because the query does not select them.
	 */
	private static ServerConnectionInfo parseServerConnectionInfo(ExtendedResultSet set) throws SQLException {
		// Optional values for people that don't have permissions
		String rawProgramName = set.getString("program_name");
		String programName = rawProgramName == null? "unknown" : rawProgramName.trim();
		String rawHostName = set.getString("host_name");
		String hostName = rawHostName == null? "unknown" : rawHostName.trim();
		long timeStampAsMillis = set.getTimeStampAsMillis("login_time");
		String loginName = set.getString("login_name").trim();

		String rawOsUsername = set.getString("osUsername");
		String osUsername = rawOsUsername == null? "unknown" : rawOsUsername.trim();

		return new ServerConnectionInfo(timeStampAsMillis, hostName, programName, loginName, osUsername, 0, ServerConnectionInfo.State.IDLE, "");
	}

	@Override
	public boolean isRecoverableException(Exception exception) {
		// Type checks use the deepest cause, so a SocketTimeoutException wrapped in SQLExceptions
		// still counts; the message checks below look only at the outer exception's message.
		Throwable deepestCause = ExceptionUtils.getDeepestCause(exception);
		if (deepestCause instanceof SQLTimeOutException) return true;
		if (deepestCause instanceof SocketTimeoutException) return true;
		if (deepestCause instanceof SocketException) return true;
		if (deepestCause instanceof UnknownHostException) return true;

		String s = exception.getMessage();
		if (s == null) return false;
		// This exact untrusted-domain login failure is recoverable here and is excluded in
		// isFatalException, while every other "Login failed" message is fatal.
		if (s.equals("Login failed. The login is from an untrusted domain and cannot be used with Integrated authentication.")) return true;
		if (s.contains("SHUTDOWN is in progress")) return true;
		if (s.contains("Retry the transaction")) return true;
		return s.contains("Connection object is closed");
	}

	@Override
	public boolean isInterruptedException(Exception exception) {
		// The statement wrappers turn the same message text into Interruption.
		return exception.getMessage() != null && exception.getMessage().contains("Thread execution interrupted");
	}

	@Override
	protected boolean isUniqueConstraintViolation(SQLException exception) {
		// Matching is on message text, including one Spanish server message, so other localised
		// messages are not recognised; a null message counts as no violation.
		String message = exception.getMessage();
		if (message == null) return false;
		if (message.contains("Violation of PRIMARY KEY constraint")) return true;
		if (message.contains("Infracción de la restricción PRIMARY KEY")) return true; // Spanish
		if (message.contains("UNIQUE KEY")) return true;
		return message.contains("Violation of UNIQUE");
	}

	@Override
	protected boolean isForeignKeyConstraintViolation(SQLException exception) {
		String message = exception.getMessage();
		if (message == null) return false;
		return message.contains("conflicted with the FOREIGN KEY constraint");
	}

	@Override
	protected boolean isFatalException(Exception exception) {
		// Only login failures other than the untrusted-domain one, and the out-of-space message,
		// are fatal; a null message is not.
		String s = exception.getMessage();
		if (s == null) return false;
		if (s.equals("Login failed. The login is from an untrusted domain and cannot be used with Integrated authentication.")) return false;
		if (s.contains("Login failed")) return true;
		if (s.contains("Could not allocate space for object")) return true; // db is full
		return false;
	}

	@Override
	public boolean isBlobSupported() {
		return false;
	}

}
