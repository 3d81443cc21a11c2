/*
 * SQL Server variant of the extended data source. It hands the Microsoft JDBC driver to the base
 * class and opens native connections with login-timeout, lock-timeout and string-encoding
 * settings. Each connection is then initialized through initConnection, which, until a first
 * native connection has been created, can also refuse a database without row versioning when that
 * is required. The error-classification hooks map SQL Server error codes, SQL states and message
 * fragments, some of them localized, onto the base class's fatal, recoverable, constraint and
 * credential categories. The static getServerConnectionInfos reads sys.dm_exec_sessions for any
 * ExtendedDataSource on SQL Server.
 */
package nl.ixvodex.sql.sqlserver;

import com.azure.core.credential.AccessToken;
import com.azure.core.http.okhttp.implementation.OkHttpFluxRequestBody;
import com.azure.json.JsonProvider;
import com.microsoft.sqlserver.jdbc.SQLServerDriver;
import com.nimbusds.common.contenttype.ContentType;
import com.nimbusds.oauth2.sdk.OAuth2Error;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.sql.Statement;
import java.util.Properties;

import kotlin.KotlinNullPointerException;

import net.minidev.json.parser.JSONParser;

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
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.Timeout;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.UrlUserPassword;
import nl.ixvodex.util.UserPassword;
import nl.ixvodex.util.function.BiFunction;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.TriFunction;
import nl.ixvodex.util.io.AutoCloseOnFailure;

import okhttp3.OkHttp;

import org.reactivestreams.Processor;

import reactor.util.annotation.NonNullApi;

public final class SqlServerExtendedDataSource extends DefaultExtendedDataSource {
	/**
	 * This instance is passed to the base class; createNativeConnection connects through the
	 * inherited driverInstance rather than through this field.
	 */
	public static final SQLServerDriver DRIVER = new SQLServerDriver();

	/**
	 * Holds class literals from several libraries, which are resolved when this class is
	 * initialized, so initialization fails if any of those classes cannot be loaded.
	 */
	static final UnmodifiableList<Class<?>> DEPENDENCIES = Clasz.classes.clasz().list(
			KotlinNullPointerException.class,
			AccessToken.class,
			OkHttpFluxRequestBody.class,
			JsonProvider.class,
			ContentType.class,
			JSONParser.class,
			OAuth2Error.class,
			OkHttp.class,
			NonNullApi.class,
			Processor.class);
	private final String osUser;
	private final String hostName;
	/**
	 * When true, initConnection rejects a database whose read-committed snapshot setting is off.
	 */
	private final boolean requireMultiVersionConcurrencyControl;

	public SqlServerExtendedDataSource(final UrlUserPassword urlUserPassword,
																		 final String currentSchema,
																		 final String osUser,
																		 final String hostName,
																		 final ServerTime serverTime,
																		 final TableModificationTimes tableModificationTimes,
																		 final BiFunction<ExtendedConnection, String, String, Exception> onSqlError,
																		 final int maxSize,
																		 final boolean useStatementCache,
																		 final boolean useResultSetCache,
																		 final boolean enableMonitoring,
																		 final ExtendedDataSource parent,
																		 final boolean requireMultiVersionConcurrencyControl) throws SQLException {
		// No result-set check is installed (TriFunction.alwaysNull). Unlike the Oracle version,
		// osUser and hostName must be non-null because both go straight into connection
		// properties.
		super(DRIVER, urlUserPassword, TextUtils.stripAccents(currentSchema), onSqlError, TriFunction.alwaysNull(),
				"SqlServer", serverTime, tableModificationTimes, maxSize, useStatementCache, useResultSetCache, parent);
		Arguments.require.notNull(osUser).notNull(hostName);
		this.osUser = osUser;
		this.hostName = hostName;
		this.requireMultiVersionConcurrencyControl = requireMultiVersionConcurrencyControl;
		if (enableMonitoring) super.startMonitorThread();
		DATA_SOURCES.add(this);
	}

	@Override
	public String toNativeSql(String sql) throws Exception {
		// The preprocessor receives currentSchema. setSchemaNativeConnection sets nothing on the
		// connection, so this is where the shown code applies the schema.
		return SqlServerSqlPreprocessor.INSTANCE.apply(currentSchema, sql);
	}

	@Override
	protected SqlServerExtendedConnection createExtendedConnection(final NativeConnection nativeConnection) throws SQLException {
		return new SqlServerExtendedConnection(this, nativeConnection);
	}

	@Override
	public void keepAlive(final Connection connection) throws SQLException {
		assert connection.getAutoCommit();
		try (final Statement statement = connection.createStatement()) {
			// SQL Server accepts a SELECT without FROM; reading the single row confirms that the
			// connection still round-trips.
			try (final ResultSet resultSet = statement.executeQuery("SELECT 1")) {
				resultSet.next();
			}
		}
	}

	@Override
	public DatabaseType getDatabaseType() {
		return DatabaseType.MSSQL;
	}

	@Override
	protected Connection createNativeConnection(final Timeout timeout, final UserPassword userPassword) throws SQLException {
		final Properties props = new Properties();
		// loginTimeout is in whole seconds, so the remaining milliseconds are divided down: 4500
		// ms gives 4, and anything under 1000 ms gives 0.
		props.setProperty("loginTimeout", Long.toString(timeout.getTimeLeftMillis() / 1000));
		props.setProperty("workstationID", hostName);
		// Combines up to 30 characters of osUser with applicationName, for example "ops/viewer"; a
		// null applicationName appears as the text null.
		props.setProperty("applicationName", TextUtils.leftUtf(osUser, 30) + "/" + applicationName);
		// A value of zero stops the driver from reconnecting on its own.
		props.setProperty("connectRetryCount", "0");

		userPassword.addTo(props);

		final String url = getUrl();
		// A lockTimeout given in the URL takes precedence; otherwise 30 is set as a connection
		// property.
		if (!TextUtils.containsIgnoreCase(url, ";lockTimeout=")) {
			props.setProperty("lockTimeout", "30");
		}
		// Strings are sent as non-Unicode by default: an explicit "=true" in the URL is rewritten
		// to "=false", and if the URL does not mention the setting at all, the property supplies
		// false. The replace is case-sensitive while the check below ignores case, so a value such
		// as "True" stays as written.
		final String url2 = url.replace("sendStringParametersAsUnicode=true", "sendStringParametersAsUnicode=false");
		if (!TextUtils.containsIgnoreCase(url2, ";sendStringParametersAsUnicode=")) {
			props.setProperty("sendStringParametersAsUnicode", "false");
		}

		// initConnection runs on the new connection before it is returned, and any exception it
		// throws, including the row-versioning refusal, propagates out of this method.
		try (AutoCloseOnFailure<Connection> autoClose = new AutoCloseOnFailure<>(driverInstance.connect(url2, props))) {
			return autoClose.markSuccessful(this::initConnection);
		}
	}

	@Override
	protected void setSchemaNativeConnection(Connection connection, String schemaName) {
		//do nothing
	}

	/**
	 * Runs for every new native connection. The session language and lock timeout are set each
	 * time, but the row-versioning check runs only until the base class's
	 * oneNativeConnectionSuccessfullyCreated flag is set.
	 */
	private void initConnection(final Connection connection) throws SQLException {
		assert connection.getAutoCommit();
		try (final Statement statement = connection.createStatement()) {
			statement.execute("SET LANGUAGE us_english");

			//set a lock timeout of 1 minute unless the URL gives a lockTimeout
			if (!TextUtils.containsIgnoreCase(getUrl(), ";lockTimeout=")) {
				statement.execute("SET LOCK_TIMEOUT 60000");
			}

			if (oneNativeConnectionSuccessfullyCreated){
        return;
			}

			// If row versioning is required and found off, a URL lacking ;databaseName= is blamed
			// first, and the message names the database and schema the login actually landed in.
			// The generic databaseName message is used only if that query returns no row. When
			// databaseName is present, the row-versioning error is thrown instead.
			if (requireMultiVersionConcurrencyControl && !isMultiVersionConcurrencyControlSwitchedOn(statement)) {
				if (!TextUtils.containsIgnoreCase(urlUserPassword.getUrl(), ";databaseName=")) {
					try (ResultSet rs = statement.executeQuery("SELECT db_name() AS dbName, schema_name() AS schemaName")) {
						if (rs.next()) {
							final String dbName = rs.getString("dbName");
							final String schemaName = rs.getString("schemaName");
							throw new SQLException(String.format("Please double-check the database url. No ;databaseName= detected in the database %s schema %s, if the database url is set using bash export please use surrounding quotes", dbName, schemaName));
						}
					}
					throw new SQLException("Please double-check the database url. No ;databaseName= detected");
				}
				throw new SQLException("Row versioning should be switched on for SQL Server");
			}
		}
	}

	private static boolean isMultiVersionConcurrencyControlSwitchedOn(Statement statement) {
		// Reads is_read_committed_snapshot_on for the database the session is currently using.
		try (ResultSet rs = statement.executeQuery("SELECT is_read_committed_snapshot_on FROM sys.databases WHERE name= db_name()")) {
			rs.next();
			return rs.getBoolean(1);
		} catch (SQLException e) {
			//assume switched on when the setting cannot be read
			return true;
		}
	}

	@Override
	public ServerConnectionInfos getServerConnectionsInfos() throws SQLException {
		return getServerConnectionInfos(this);
	}

	public static ServerConnectionInfos getServerConnectionInfos(final ExtendedDataSource dataSource) throws SQLException {
		try {
			// @@MAX_CONNECTIONS gives the maximum, and each sys.dm_exec_sessions row is mapped
			// through parseServerConnectionInfo.
			final int maxConnections = dataSource.getInt("SELECT @@MAX_CONNECTIONS");
			// NULLIF yields NULL when both the domain and the user name are empty, because the
			// concatenation is then a lone backslash; domain "CORP" with user "ops" gives
			// "CORP\ops".
			final ServerConnectionInfo[] connections = dataSource.parse("SELECT NULLIF(nt_domain + '\\' + nt_user_name, '\\') AS osUsername, program_name, host_name, " +
							"login_time, login_name, status FROM sys.dm_exec_sessions",
					rs -> rs.toArray(ServerConnectionInfo.clasz, Consumer.none(), () -> parseServerConnectionInfo(rs)));
			return new ServerConnectionInfos(connections, maxConnections);
		} catch (SQLException e) {
			// Any SQLException from either query is rewrapped with a permission hint, and the
			// original is kept as the cause.
			throw new SQLException("Missing permissions to view server state. " +
					"It is recommended that DBAs execute " +
					"GRANT VIEW SERVER STATE to <fews_database_owner> " +
					"so that Delft-FEWS can monitor its own connections. " + e.getMessage(), e);
		}
	}

	@Override
	protected boolean isAutoGeneratedIndex(final String indexName) {
		// Sql Server generate constraint names longer than 31 characters should be ignored.
		return indexName.length() > 31;
	}

	private static ServerConnectionInfo parseServerConnectionInfo(final ExtendedResultSet rs) throws SQLException { //similar most important difference is username and osusername
		final String program_name = rs.getString("program_name");
		// Missing program, host and OS user values become "unknown", and present ones are trimmed;
		// login_name must be present. No wait time is read, so the duration is always 0. A status
		// of "Running", in any letter case, maps to ACTIVE, and every other status maps to IDLE.
		final String program = program_name == null ? "unknown" : program_name.trim();
		final String host_name = rs.getString("host_name");
		final String host = host_name == null ? "unknown" : host_name.trim();
		final long connectedTimeMillis = rs.getTimeStampAsMillis("login_time");
		final String userName = rs.getRequiredString("login_name").trim();
		final String osUsername = rs.getString("osUsername");
		final String osUserName = osUsername == null ? "unknown" : osUsername.trim();
		final long lastQueryDurationMillis = 0L;
		final ServerConnectionInfo.State state = "Running".equalsIgnoreCase(rs.getString("status")) ? ServerConnectionInfo.State.ACTIVE : ServerConnectionInfo.State.IDLE;
		return new ServerConnectionInfo(connectedTimeMillis, host, null, program,
				userName, osUserName, lastQueryDurationMillis, state, "");
	}

	@Override
	public boolean isRecoverableThrowable(Throwable e) {
		// The checks run in this order: the base class, the type of the deepest cause, the
		// read-only message once a connection has succeeded, the SQL state and error codes, and
		// finally message fragments. The first match returns true.
		if (super.isRecoverableThrowable(e)) return true;

		final Throwable deepestCause = ExceptionUtils.getDeepestCause(e);
		if (deepestCause instanceof SQLTimeoutException) return true;
		if (deepestCause instanceof SocketTimeoutException) return true;
		if (deepestCause instanceof SocketException) return true;
		if (deepestCause instanceof UnknownHostException) return true;

		if (oneNativeConnectionSuccessfullyCreated && ExceptionUtils.messageContainsAnyOf(e, "because the database is read-only")) return true;

		if (deepestCause instanceof SQLException) {
			// 08S01 and the listed error codes are read from the deepest cause only, not from any
			// wrapping exception.
			if ("08S01".equals(((SQLException) deepestCause).getSQLState())) return true;
			final int errorCode = ((SQLException) deepestCause).getErrorCode();
			if (errorCode == 41302) return true;
			if (errorCode == 41305) return true;
			if (errorCode == 41325) return true;
			if (errorCode == 41301) return true;
			if (errorCode == 41839) return true;
			if (errorCode == 1222) return true; //Lock request time out period exceeded
			if (errorCode == 926) return true;
		}

		// The fragments include localized variants of the closed or broken connection message, so
		// the same failure is recognised in each listed language.
		return ExceptionUtils.messageContainsAnyOf(e, "Login failed. The login is from an untrusted domain and cannot be used with Integrated authentication.",
				"SHUTDOWN is in progress",
				"The current transaction attempted to update a record that has been updated since this transaction started. ",
				"The connection is broken and recovery is not possible",
				"La conexión se ha perdido y no es posible recuperarla",
				"Rerun the transaction", "Retry the transaction",
				"Lock request time out period exceeded", //1222
				"Connection reset",
				"Read/Write error Socket closed",
				"The connection is closed",
				"Fatal error 615 occurred",
				"La conexión está cerrada", "Se cerró la conexión", "Die Verbindung wurde geschlossen", "The connection has been closed",
				"Connection object is closed",//the connection was stopped
				"Server is in script upgrade mode. Only administrator can connect at this time",
				"The driver could not establish a secure connection to SQL Server by using Secure Sockets Layer (SSL) encryption", //waarschijnlijk tijdelijke netwerkfout
				"Lock request time out period exceeded", //1222
				"the database replica is in the PRIMARY or SECONDARY role. Try the operation again later");

	}

	@Override
	protected boolean isUniqueConstraintViolation(final SQLException e) {
		// Matches the English and Spanish primary key messages, and any message containing "UNIQUE
		// KEY" or "Violation of UNIQUE".
		return ExceptionUtils.messageContainsAnyOf(e, "Violation of PRIMARY KEY constraint", "Infracción de la restricción PRIMARY KEY", //Spanish
				"UNIQUE KEY", "Violation of UNIQUE");
	}

	@Override
	protected boolean isForeignKeyConstraintViolation(final SQLException e) {
		return ExceptionUtils.messageContains(e, "conflicted with the FOREIGN KEY constraint");
	}

	@Override
	protected boolean isUnknownHostException(SQLException e) {
			final Throwable cause = ExceptionUtils.getDeepestCause(e);
			// SQL state 08S01 on the deepest cause counts as an unknown host here, the same state
			// that isRecoverableThrowable treats as recoverable; other cases fall back to the base
			// class.
			if (cause instanceof SQLException
					&& TextUtils.equals(((SQLException) cause).getSQLState(), "08S01")) {  //SQLState:08S01, ErrorCode:0
				//Caused by: com.microsoft.sqlserver.jdbc.SQLServerException: Could not open a connection to SQL Server
				return true;
			}
			return super.isUnknownHostException(e);
	}

	@Override
	protected boolean isFatalException(Exception e) {
			final Throwable deepestCause = ExceptionUtils.getDeepestCause(e);
			// Error 9002 on the deepest cause is fatal. The fragment "Login failed" also covers
			// every login failure message, including those that isUserPasswordException matches.
			if (deepestCause instanceof SQLException && ((SQLException) deepestCause).getErrorCode() == 9002){
				return true;
			}
			return ExceptionUtils.messageContainsAnyOf(e,
							"Login failed. The login is from an untrusted domain and cannot be used with Integrated authentication.",
							"Login failed",
							"Invalid column name",
							"Could not allocate space for object");
	}

	@Override
	protected boolean isUserPasswordException(SQLException e) {
		return ExceptionUtils.messageContains(e, "Login failed for user");
	}

	@Override
	public boolean isBlobSupported() {
		return false; //out of row data cannot be located
	}

	public long getPasswordExpiryTime() throws SQLException {
		final String passwordExpiryTime = "passwordExpiryTime";
		// MAX makes the query return one row. The value is NULL when LOGINPROPERTY gives no
		// DaysUntilExpiration; otherwise it is the current UTC time plus that many days, for
		// example 10 days ahead for a value of 10. The alias comes from the local constant so the
		// query and the reader use the same column name, and Long.MAX_VALUE is passed as the
		// fallback.
		return parseSingleRow(
				"SELECT MAX(CASE WHEN LOGINPROPERTY(SUSER_NAME(), 'DaysUntilExpiration') IS NULL THEN NULL ELSE DATEADD(DAY, CAST (LOGINPROPERTY(SUSER_NAME(), 'DaysUntilExpiration') AS INTEGER), GETUTCDATE()) END) " + passwordExpiryTime,
				rs -> rs.getTimeStampAsMillis(passwordExpiryTime),
				Long.MAX_VALUE);
	}
}
