/*
 * Static JDBC helpers that classify java.sql.Types codes, read table, view, column and primary-key
 * names from database metadata, pull table names, parameter names, host and port or credentials
 * out of SQL text and connection URLs, and estimate column and row sizes in bytes. The DataSource
 * overloads retry on SQLRecoverableException and delegate to the Connection overloads, which in
 * turn delegate to Statement or ResultSetMetaData overloads. A second path rewrites SQL containing
 * optional bracketed parts against a storage's table metadata, and copies rows from a
 * MemoryResultSet into an ExtendedPreparedStatement by parameter name, as createTableFromDbaseFile
 * does when loading a dBase file, or a CSV file converted to one, into a storage. Driver lookup
 * caches two reflected DriverManager fields in static state.
 */
package nl.ixvodex.sql;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.sql.Statement;
import java.sql.Types;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sql.DataSource;

import nl.ixvodex.sql.dbase.DBaseResultSet;
import nl.ixvodex.sql.hsqldb.HyperExtendedDataSource;
import nl.ixvodex.util.ClassUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntArrayList;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.io.DBaseColumn;
import nl.ixvodex.util.io.DBaseFileReader;
import nl.ixvodex.util.io.DBaseUtils;
import nl.ixvodex.util.sql.SqlScriptWriter;
import nl.ixvodex.util.text.Translator;

import org.apache.log4j.Logger;

public final class SqlUtils {

	private static final Logger log = Logger.getLogger(SqlUtils.class);

	/**
	 * Page granularity that getLobSize uses to round larger lengths up to whole pages.
	 */
	private static final int DEFAULT_LOB_PAGE_SIZE = 4096;

	private SqlUtils() {
	}

	public static boolean isNumericColumn(final int sqlType) {
		return sqlType == Types.BIGINT
				|| sqlType == Types.DECIMAL
				|| sqlType == Types.DOUBLE
				|| sqlType == Types.INTEGER
				|| sqlType == Types.FLOAT
				|| sqlType == Types.SMALLINT
				|| sqlType == Types.TINYINT
				|| sqlType == Types.REAL
				|| sqlType == Types.NUMERIC;
	}

	public static boolean isIntegerColumn(final int sqlType) {
		return sqlType == Types.BIGINT
				|| sqlType == Types.INTEGER
				|| sqlType == Types.SMALLINT
				|| sqlType == Types.TINYINT;
	}

	public static boolean isBinaryColumn(final int sqlType) {
		return sqlType == Types.BLOB
				|| sqlType == Types.BINARY
				|| sqlType == Types.LONGVARBINARY
				|| sqlType == Types.VARBINARY;
	}

	public static boolean isTimestampColumn(final int sqlType) {
		return sqlType == Types.TIMESTAMP
				|| sqlType == Types.TIME
				|| sqlType == Types.DATE;
	}

	public static boolean isTextColumn(final int sqlType) {
		return sqlType == Types.CHAR || sqlType == Types.VARCHAR
				|| sqlType == Types.LONGVARCHAR
				|| sqlType == Types.CLOB;
	}

	/**
	 * A column is dynamic when its DISK size from getFieldSize is negative: VARCHAR-like types
	 * with a precision other than 1, binary and LOB types, and structured types such as ARRAY or
	 * STRUCT.
	 */
	public static boolean isColumnSizeDynamic(final ResultSetMetaData rsmd,
											  final int columnIndex) throws SQLException {
		return getFieldSize(rsmd, columnIndex, SizeMethod.DISK) < 0;
	}

	public static String[] getTableNames(final Connection connection) throws SQLException {
		return getNames(connection, "TABLE");
	}

	public static String[] getViewNames(final Connection connection) throws SQLException {
		return getNames(connection, "VIEW");
	}

	/**
	 * Lists the catalog objects of one JDBC table type in the connection's current catalog and
	 * schema. Column 3 of DatabaseMetaData.getTables is TABLE_NAME, and names come back in the
	 * driver's spelling and order.
	 */
	private static String[] getNames(final Connection connection, final String type) throws SQLException {
		long t = ThreadUtils.checkInterrupted();
		final List<String> names = new ArrayList<>(10);
		try (ResultSet set = connection.getMetaData().getTables(connection.getCatalog(),
				connection.getSchema(), null, new String[]{type})) {
			while (set.next()) {
				t = ThreadUtils.checkInterrupted(t);
				names.add(set.getString(3));
			}
		}
		return Clasz.strings.newArrayFrom(names);
	}

	/**
	 * Reconnects and tries again for as long as SQLRecoverableException is thrown, with no limit
	 * on attempts. Any other exception, a plain SQLException included, is wrapped in a new
	 * SQLException.
	 */
	public static String[] getTableNames(final ExtendedDataSource dataSource) throws SQLException {
		while (true) {
			try (final ExtendedConnection connection = dataSource.getConnection()) {
				return getTableNames(connection);
			} catch (final SQLRecoverableException e) {
				if (log.isDebugEnabled()) {
					log.debug("Retry on SQLRecoverableException " + e.getMessage());
				}
			} catch (final Exception e) {
				throw new SQLException(e);
			}
		}
	}

	/**
	 * Same retry and wrapping rules as the table variant, applied to views.
	 */
	public static String[] getViewNames(final ExtendedDataSource dataSource) throws SQLException {
		while (true) {
			try (final ExtendedConnection connection = dataSource.getConnection()) {
				return getViewNames(connection);
			} catch (final SQLRecoverableException e) {
				if (log.isDebugEnabled()) {
					log.debug("Retry on SQLRecoverableException " + e.getMessage());
				}
			} catch (final Exception e) {
				throw new SQLException(e);
			}
		}
	}

	/**
	 * Upper-cases with the default locale so callers can test membership regardless of case. Names
	 * that differ only in case collapse into one entry.
	 */
	public static Set<String> getUpperCaseTableNames(final Connection connection) throws SQLException {
		final String[] tableNames = getTableNames(connection);
		final Set<String> set = new HashSet<>(tableNames.length);
		for (final String tableName : tableNames) set.add(tableName.toUpperCase());
		return set;
	}

	/**
	 * Returns the key columns in key order rather than in the order the driver lists them. KEY_SEQ
	 * is 1-based, so it is stored as a 0-based slot.
	 */
	public static String[] getPrimaryKeys(final Connection connection, final String tableName) throws SQLException {
		long t = ThreadUtils.checkInterrupted();
		final List<String> keys = new ArrayList<>(10);
		final IntArrayList positions = new IntArrayList(10);
		try (final ResultSet set = connection.getMetaData().getPrimaryKeys(
				connection.getCatalog(), connection.getSchema(), tableName)) {
			while (set.next()) {
				t = ThreadUtils.checkInterrupted(t);
				final String key = set.getString("COLUMN_NAME");
				final int keyPosition = set.getInt("KEY_SEQ");
				positions.add(keyPosition - 1);
				keys.add(key);
			}
		}
		final String[] keysArray = Clasz.strings.newArrayFrom(keys);
		final int[] positionsArray = positions.toArray();
		// For example, rows arriving as (B, KEY_SEQ 2) then (A, KEY_SEQ 1) give positions [1, 0].
		// B goes to slot 1 and A to slot 0, which yields [A, B].
		if (!IntArrayUtils.isAscending(positionsArray)) {
			// reorder
			final String[] reordered = Clasz.strings.newArray(keys.size());
			for (int i = 0, n = positionsArray.length; i < n; i++) {
				final int position = positionsArray[i];
				final String key = keysArray[i];
				reordered[position] = key;
			}
			return reordered;
		}
		return keysArray;
	}

	/**
	 * Extracts the table name from an INSERT, UPDATE, SELECT or DELETE statement, matching
	 * keywords case-insensitively after trimming. It returns null for any other statement, or when
	 * the expected keyword or parenthesis is absent.
	 */
	public static String getSqlStatementTableName(String string) {
		string = string.trim();

		// INSERT INTO table (column1, column2, column3,...columnN)
		// VALUES (value1, value2, value3,...valueN);

		if (TextUtils.startsWithIgnoreCase(string, "INSERT ")) {
			final int index = TextUtils.indexOfIgnoreCase(string, "INTO ", "INSERT ".length());
			if (index == -1) return null;
			final int nameStart = index + "INTO ".length();
			// The name runs from after INTO up to the column list, so "INSERT INTO t (a) VALUES
			// (?)" gives "t", while an INSERT without a column list gives null.
			final int parentesis = string.indexOf('(', nameStart);
			if (parentesis == -1) return null;
			return string.substring(nameStart, parentesis).trim();
		}

		// UPDATE table_name
		// SET column1 = value1, column2 = value2...., columnN=valueN
		// [ WHERE CONDITION ];

		if (TextUtils.startsWithIgnoreCase(string, "UPDATE ")) {
			final int nameStart = "UPDATE ".length();
			// " SET" must be preceded by a space; "UPDATE t SET a = 1" gives "t".
			final int index = TextUtils.indexOfIgnoreCase(string, " SET", nameStart);
			if (index == -1) return null;
			return string.substring(nameStart, index).trim();
		}

		// The basic syntax of the SELECT statement is as follows
		// where column1, column2...are the fields of a table
		// SELECT column1, column2....columnN
		// FROM table_name;

		//SELECT * FROM Customers
		//                      WHERE CustomerName IN (
		//                      SELECT CustomerName FROM Customers
		//                      WHERE Country <> 'US' );
		if (TextUtils.startsWithIgnoreCase(string, "SELECT ")) {
			final int index = TextUtils.indexOfIgnoreCase(string, " FROM ", "SELECT ".length());
			if (index == -1) return null;
			// Only the first word after FROM is taken, so "SELECT * FROM Customers WHERE ..."
			// gives "Customers", and any further tables are ignored. FROM must have a space on
			// each side.
			final String fromRhs = string.substring(index + " FROM ".length()).trim();
			final int space = fromRhs.indexOf(' ');
			if (space == -1) return fromRhs;
			return fromRhs.substring(0, space);
		}

		// DELETE FROM table_name
		// WHERE {CONDITION};

		if (TextUtils.startsWithIgnoreCase(string, "DELETE ")) {
			// Starting the search at the length of "DELETE" lets " FROM " match using the space
			// that follows DELETE; "DELETE FROM t WHERE x = 1" gives "t".
			final int indexFrom = TextUtils.indexOfIgnoreCase(string, " FROM ", "DELETE".length());
			if (indexFrom == -1) return null;
			final String tail = string.substring(indexFrom + " FROM ".length()).trim();
			final int indexWhere = tail.indexOf(' ');
			if (indexWhere == -1) return tail;
			return tail.substring(0, indexWhere);
		}

		return null;
	}

	/**
	 * Compares the driver's column names, not labels, case-insensitively over the 1-based columns.
	 */
	public static boolean columnExists(final ResultSetMetaData meta, final String columnName) throws SQLException {
		final int n = meta.getColumnCount();
		for (int i = 1; i <= n; i++) {
			final String columnNameToCompare = meta.getColumnName(i);
			if (columnNameToCompare.equalsIgnoreCase(columnName)) return true;
		}
		return false;
	}

	/**
	 * Retries indefinitely on SQLRecoverableException; other SQLExceptions propagate unchanged.
	 */
	public static boolean columnExists(final DataSource dataSource,
									   final String tableName, final String columnName) throws SQLException {
		while (true) {
			try (final Connection connection = dataSource.getConnection()) {
				return columnExists(connection, tableName, columnName);
			} catch (final SQLRecoverableException e) {
				if (log.isDebugEnabled()) {
					log.debug("Retry on SQLRecoverableException " + e.getMessage());
				}
			}
		}
	}

	public static boolean columnExists(final Connection connection,
									   final String tableName, final String columnName) throws SQLException {
		try (final Statement statement = connection.createStatement()) {
			return columnExists(statement, tableName, columnName);
		}
	}

	public static boolean columnExists(final Statement statement,
									   final String tableName, final String columnName) throws SQLException {
		// The always-false WHERE 1 = 2 returns no rows, so only the result set metadata is read.
		// The table name is concatenated into the SQL exactly as given.
		try (final ResultSet set = statement.executeQuery("SELECT * FROM " + tableName + " WHERE 1 = 2")) {
			return columnExists(set.getMetaData(), columnName);
		}
	}

	/**
	 * Same retry rule as columnExists(DataSource, ...).
	 */
	public static boolean tableOrViewExists(final DataSource dataSource, final String tableName) throws SQLException {
		while (true) {
			try (final Connection connection = dataSource.getConnection()) {
				return tableOrViewExists(connection, tableName);
			} catch (final SQLRecoverableException e) {
				if (log.isDebugEnabled()) {
					log.debug("Retry on SQLRecoverableException " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Scans every table and view in the current catalog and schema and compares names
	 * case-insensitively, instead of passing the name as a metadata pattern.
	 */
	public static boolean tableOrViewExists(final Connection connection, final String tableName) throws SQLException {
		long t = ThreadUtils.checkInterrupted();
		final DatabaseMetaData metaData = connection.getMetaData();
		final String[] types = {"TABLE", "VIEW"};
		try (final ResultSet set =
					 metaData.getTables(connection.getCatalog(), connection.getSchema(), null, types)) {
			while (set.next()) {
				t = ThreadUtils.checkInterrupted(t);
				final String tableOrViewName = set.getString(3);
				if (tableName.equalsIgnoreCase(tableOrViewName)) return true;
			}
		}
		return false;
	}

	/**
	 * Derives host and port from a JDBC URL after lower-casing it, so the returned host is lower
	 * case. Any parse failure, a bad port number included, surfaces as an SQLException.
	 */
	public static InetSocketAddress getSocketAddress(final String connectionUrl) throws SQLException {
		try {
			final String url = connectionUrl.toLowerCase();
			final String hostParts;
			final int port;
			if (url.startsWith("jdbc:izmado")) {
				// For jdbc:izmado URLs the host is the text between "data source=" and ";", with
				// an optional ",port". No comma gives port 1433.
				final String dataSourceTag = "data source=";
				hostParts = TextUtils.getTextBetween(url, dataSourceTag, ";");
				final String portString = TextUtils.rightFrom(hostParts, ',');
				final String host = portString == null ? hostParts : TextUtils.leftFrom(hostParts, ',');
				port = portString == null ? 1433 : Integer.parseInt(portString);
				return new InetSocketAddress(host, port);

			} else if (url.startsWith("jdbc:oracle")) {
				// Oracle form: the host follows '@' up to the next ':', and the port runs up to
				// the ':' after that. "jdbc:oracle:thin:@h:1522:svc" gives h:1522, and "@h" alone
				// gives port 1521.
				final int leftIndex = url.indexOf('@');
				final int hostPortIndex = url.indexOf(':', leftIndex + 1);
				final int serviceNameIndex = url.indexOf(':', hostPortIndex + 1);
				final String host = hostPortIndex == -1 ? url.substring(leftIndex + 1) : url.substring(leftIndex + 1, hostPortIndex);
				port = hostPortIndex == -1 ? 1521 :
						serviceNameIndex == -1 ? Integer.parseInt(url.substring(hostPortIndex + 1)) :
								Integer.parseInt(url.substring(hostPortIndex + 1, serviceNameIndex));
				return new InetSocketAddress(host, port);

			} else {
				final URI uri = new URI(url.substring("jdbc:".length()));
				final int portNumber =
						uri.getPort() == -1 && (url.startsWith("jdbc:mysql:") || url.startsWith("jdbc:mariadb:")) ? 3306 : uri.getPort();
				if (portNumber == -1) return null;
				return new InetSocketAddress(uri.getHost(), portNumber);
			}

		} catch (final Exception e) {
			throw new SQLException("Failed to parse socket address from " + connectionUrl, e);
		}
	}

	/**
	 * The values of the columns in the current row as text, e.g. to show a primary key.
	 */
	public static String[] getColumnValues(final ResultSet resultSet, final String[] columnLabels) throws SQLException {
		final String[] res = new String[columnLabels.length];
		for (int i = 0; i < columnLabels.length; i++)
			res[i] = String.valueOf(resultSet.getObject(columnLabels[i]));
		return res;
	}

	/**
	 * Uses column labels, so an AS alias takes precedence over the underlying name; metadata
	 * columns are 1-based.
	 */
	public static String[] getColumnNames(final ResultSetMetaData metaData) throws SQLException {
		final int columnCount = metaData.getColumnCount();
		final String[] columnNames = new String[columnCount];
		for (int i = 0; i < columnCount; i++)
			columnNames[i] = metaData.getColumnLabel(i + 1);
		return columnNames;
	}

	/**
	 * The url with the credentials written in it: user and password parameters (separated by '?',
	 * '&' or ';') or the Oracle form user/password@host. Without them the user password is NONE.
	 */
	public static nl.ixvodex.util.UrlUserPassword parse(final String url) {
		String user = null;
		String password = null;
		// Values are taken verbatim after '=' without trimming, and a later user or password part
		// overrides an earlier one.
		for (String part : url.split("[?&;]")) {
			final int eq = part.indexOf('=');
			if (eq == -1) continue;
			final String key = part.substring(0, eq).trim();
			if (key.equalsIgnoreCase("user")) user = part.substring(eq + 1);
			else if (key.equalsIgnoreCase("password")) password = part.substring(eq + 1);
		}
		// The Oracle form is only read when no user parameter was found. In
		// "jdbc:oracle:thin:u/p@h:1521:s", the text between the last ':' and the last '/' before
		// '@' is user "u", and the text from that '/' up to '@' is password "p".
		final int at = url.indexOf('@');
		final int slash = at == -1 ? -1 : url.lastIndexOf('/', at);
		final int colon = slash == -1 ? -1 : url.lastIndexOf(':', slash);
		if (user == null && colon != -1 && url.startsWith("jdbc:oracle:")) {
			user = url.substring(colon + 1, slash);
			password = url.substring(slash + 1, at);
		}
		// The url is passed on unchanged, credentials included.
		if (user == null && password == null) return new nl.ixvodex.util.UrlUserPassword(url, nl.ixvodex.util.UserPassword.NONE, null);
		return new nl.ixvodex.util.UrlUserPassword(url, new nl.ixvodex.util.UserPassword(user, password), null);
	}

	/**
	 * Returns the column name each ? placeholder is bound to, in placeholder order.
	 */
	public static String[] getParameterNames(final String sql) throws SQLException {
		final List<String> namesList = new ArrayList<>();

		if (TextUtils.startsWithIgnoreCase(sql, "INSERT INTO")) {

			// Only an exact "VALUES" or "values" is found. For example, "INSERT INTO t (a, b, c)
			// VALUES (?, 1, ?)" yields [a, c].
			int valuesIndex = sql.lastIndexOf("VALUES");
			if (valuesIndex == -1) valuesIndex = sql.lastIndexOf("values");
			if (valuesIndex == -1) return Clasz.strings.emptyArray();
			final String namesPart = sql.substring("INSERT INTO".length(), valuesIndex);
			final String valuesPart = sql.substring(valuesIndex);

			if (namesPart.indexOf('(') == -1) return Clasz.strings.emptyArray();

			final String namesBetween = TextUtils.getTextBetweenChars(namesPart, '(', ')');
			final String valuesBetween = TextUtils.getTextBetweenChars(valuesPart, '(', ')');

			final String[] names = TextUtils.split(namesBetween, ',');
			final String[] values = TextUtils.split(valuesBetween, ',');

			// A column list and a value list of different lengths give no names at all, rather
			// than a partial mapping.
			if (names.length != values.length) return Clasz.strings.emptyArray();

			for (int i = 0; i < values.length; i++)
				if (values[i].trim().equals("?")) namesList.add(names[i].trim());

		} else {
			// Other statements are tokenized. An operator token records the token before it as the
			// current column, and each ? adds that column: "... WHERE a = ? AND b > ?" gives [a,
			// b], and "x IN (?, ?)" gives [x, x]. For "<=", both "<" and "=" are operators, and
			// lastName is not updated by operators, so the column survives. Until the first
			// operator, a ? adds null.
			final String[] splits = splitSql(sql);
			String lastName = splits[0];
			String operator = null;
			for (int i = 1; i < splits.length; i++) {
				final String split = splits[i];
				if (isOperator(split)) {
					operator = lastName;
				} else {
					if (TextUtils.equals(split, "?")) namesList.add(operator);
					lastName = split;
				}

			}
		}

		return Clasz.strings.newArrayFrom(namesList);
	}

	/**
	 * Splits on whitespace and the characters accepted by isSeparator. Whitespace is dropped,
	 * while every other separator becomes its own one-character token, so "a=?" gives [a, =, ?].
	 * The scan starts at index 1, so the first character is never treated as a separator.
	 */
	private static String[] splitSql(final String sql) {
		final List<String> splits = new ArrayList<>(10);
		char c = 0;
		int from = 0;
		for (int i = 1; i < sql.length(); i++) {
			c = sql.charAt(i);
			if (isSeparator(c)) {
				if (i != from) splits.add(sql.substring(from, i));
				if (!Character.isWhitespace(c)) splits.add(Character.toString(c));
				from = i + 1;
			}
		}
		if (from != sql.length()) splits.add(sql.substring(from));
		return Clasz.strings.newArrayFrom(splits);
	}

	private static boolean isSeparator(final char c) {
		return Character.isWhitespace(c) ||
				c == '<' || c == '>' || c == '?' || c == '=' || c == '(' || c == ')' || c == ',';
	}

	/**
	 * Matching is case-sensitive, so lower-case like, between or in are not operators.
	 */
	private static boolean isOperator(final String token) {
		switch (token) {
			case "=":
			case ">":
			case "<":
			case "LIKE":
			case "BETWEEN":
			case "IN":
				return true;
		}
		return false;
	}

	/**
	 * The query returns no rows; setMaxRows(1) additionally bounds the fallback execution.
	 */
	public static String[] getColumnNames(final Connection connection, final String tableName) throws SQLException {
		final String sql = "SELECT * FROM " + tableName + " WHERE 1=2";
		try (final PreparedStatement statement = connection.prepareStatement(sql)) {

			statement.setMaxRows(1);

			// try to use meta information
			try {
				// Prepared-statement metadata avoids running the query. A driver that throws here
				// falls through to executing the query and reading its result set metadata.
				return getColumnNames(statement.getMetaData());
			} catch (final SQLException e) {
				// not supported by this driver, use the fallback below
			}

			// fallback get meta information on result set
			try (final ResultSet set = statement.executeQuery()) {
				return getColumnNames(set.getMetaData());
			}
		}
	}

	/**
	 * Picks a minimal query by the connection class's simple name: Oracle needs FROM DUAL, and
	 * Firebird connections select FIRST 1 from RDB$RELATIONS. The result is discarded; the test
	 * passes when no SQLException is thrown.
	 */
	public static void testConnection(final Connection connection) throws SQLException {
		final String className = connection.getClass().getSimpleName();
		final String query;
		if (className.contains("Oracle")) query = "SELECT 1 FROM DUAL";
		else if (className.contains("Firebird") || className.contains("FBConnection"))
			query = "SELECT FIRST 1 * FROM RDB$RELATIONS";
		else
			query = "SELECT 1";

		try (final Statement statement = connection.createStatement();
			 final ResultSet set = statement.executeQuery(query)) { }
	}

	/**
	 * Returns the first column of the first row, or null when the query yields no rows; any
	 * further rows are ignored.
	 */
	public static Object executeFunction(final Connection connection, final String sql) throws SQLException {
		try (final Statement statement = connection.createStatement()) {
			try (final ResultSet set = statement.executeQuery(sql)) {
				if (!set.next()) return null;
				return set.getObject(1);
			}
		}
	}

	/**
	 * Resolves the already registered Driver instance for the named class. A missing class, a
	 * class that is not a Driver, or one with no registered instance each end in a
	 * RuntimeException.
	 */
	public static Driver loadDriver(final ClassLoader loader, final String driverClassName) {
		// Removes the jdbc.drivers system property, which DriverManager consults when it
		// initializes to load extra drivers.
		System.getProperties().remove("jdbc.drivers");
		try {
			final Class cls = ClassUtils.loadClass(loader, driverClassName);
			if (!Driver.class.isAssignableFrom(cls)) throw new RuntimeException(driverClassName + " is not a jdbc driver");
			final Driver driver = SqlUtils.getDriver(cls);
			if (driver != null) return driver;
			// The older Oracle class name gets its own message naming the class to use instead.
			if (TextUtils.equals(driverClassName, "oracle.jdbc.driver.OracleDriver"))
				throw new RuntimeException("Specify oracle.jdbc.OracleDriver instead of oracle.jdbc.driver.OracleDriver since Oracle 9");
			throw new RuntimeException("Registration of jdbc driver failed " + driverClassName);
		} catch (final ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Cached reflective handles into DriverManager: its registeredDrivers list and the "driver"
	 * field of its entries. Both are filled on first use and reused by all later calls.
	 */
	private static CopyOnWriteArrayList registeredDrivers = null;
	private static Field driverField = null;

	/**
	 * DriverManager.getDrivers only returns drivers visible to the caller's class loader, so the
	 * private registeredDrivers list is searched by reflection as a fallback. Classes are compared
	 * by identity, so the same class name loaded by two loaders does not match. If either private
	 * field is absent, null is returned.
	 */
	private static Driver getDriver(final Class cls) {
		for (Enumeration<Driver> e = DriverManager.getDrivers(); e.hasMoreElements(); ) {
			final Driver driver = e.nextElement();
			if (driver.getClass() == cls)
				return driver;
		}

		// fall back to the driver infos registered inside DriverManager
		if (registeredDrivers == null) {
			try {
				final Field f = DriverManager.class.getDeclaredField("registeredDrivers");
				f.setAccessible(true);
				registeredDrivers = (CopyOnWriteArrayList) f.get(null);
			} catch (final NoSuchFieldException e) {
				return null;
			} catch (final IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		for (Iterator<Object> it = registeredDrivers.iterator(); it.hasNext(); ) {
			final Object driverInfo = it.next();
			// The field is looked up on the class of the first entry and reused for every later
			// entry.
			if (driverField == null) {
				try {
					driverField = driverInfo.getClass().getDeclaredField("driver");
				} catch (final NoSuchFieldException e) {
					return null;
				}
				driverField.setAccessible(true);
			}
			try {
				final Driver driver = (Driver) driverField.get(driverInfo);
				if (driver.getClass() == cls) return driver;

			} catch (final IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		return null;
	}

	/**
	 * Square-bracketed parts of the SQL mark optional columns. Each part whose column is missing
	 * from the table metadata in storage is replaced by empty text. Its column name goes to
	 * optionalSelectColumns for brackets before FROM in a SELECT, otherwise to
	 * optionalWhereColumns. For example, "SELECT a, [b,] c FROM t WHERE x = ? [AND y = ?]" on a
	 * table without column y drops the second part and adds y to optionalWhereColumns.
	 */
	public static String removeNonExistingOptionalColumns(final String sql, final ExtendedDataSource storage,
														  final List<String> optionalWhereColumns, final List<String> optionalSelectColumns) throws SQLException {
		if (!sql.contains("[")) return sql;
		final String tableName = SqlUtils.getSqlStatementTableName(sql);
		if (tableName == null) throw new SQLException("Failed extract table name from sql " + sql);
		// Bracket contents are collected in order; the second replaceTags pass must visit the same
		// tags in the same order, because its counter walks this array.
		final String[] optionalParts = getOptionalParts(sql);
		final int numberOfOptionalSelectColumns = countOptionalSelectColumns(sql);
		final MemoryResultSetMetaData metaData = storage.getTableMetaData(tableName);
		for (int i = 0; i < optionalParts.length; i++) {
			final String columnName = getColumnName(optionalParts[i]);
			if (!metaData.containsColumn(columnName)) {
				optionalParts[i] = "";
				// Parts are counted left to right, so the first numberOfOptionalSelectColumns of
				// them belong to the select list.
				final List<String> columnNames = i < numberOfOptionalSelectColumns ? optionalSelectColumns : optionalWhereColumns;
				columnNames.add(columnName);
			}
		}
		try {
			// A one-element array serves as a mutable counter, because the lambda may only capture
			// effectively final locals.
			final int[] index = new int[]{0};
			return TextUtils.replaceTags(sql, '[', ']', text -> optionalParts[index[0]++]);
		} catch (final ParseException e) {
			throw new SQLException(e.getMessage());
		}
	}

	/**
	 * Counts '[' before the first "FROM", or in the whole string when FROM is absent. Only
	 * statements starting with upper-case "SELECT" have select-list parts.
	 */
	private static int countOptionalSelectColumns(final String sql) {
		if (!sql.startsWith("SELECT")) return 0;
		final int indexOfFrom = MathUtils.defaultIfNegative(sql.indexOf("FROM"), sql::length);
		return TextUtils.countChar(sql.substring(0, indexOfFrom), '[');
	}

	/**
	 * Reduces an optional part to its column name by cutting at the first comparison operator,
	 * BETWEEN or IN, then stripping a leading comma, AND or OR, and a trailing comma. So "AND y =
	 * ?" gives "y" and "b," gives "b". Keywords are matched case-sensitively.
	 */
	private static String getColumnName(String s) {
		if (s.contains("=")) s = TextUtils.leftFrom(s, '=');
		assert s != null;
		if (s.contains("<>")) s = TextUtils.leftFrom(s, '<');
		assert s != null;
		if (s.contains("<")) s = TextUtils.leftFrom(s, '<');
		assert s != null;
		if (s.contains(">")) s = TextUtils.leftFrom(s, '>');
		assert s != null;
		if (s.contains("BETWEEN")) s = s.substring(0, s.indexOf("BETWEEN"));
		if (s.contains("IN")) s = s.substring(0, s.indexOf("IN"));
		s = s.trim();
		if (s.startsWith(",")) s = s.substring(1);
		if (s.startsWith("AND")) s = s.substring("AND".length());
		if (s.startsWith("OR")) s = s.substring("OR".length());
		if (s.endsWith(",")) s = s.substring(0, s.length() - 1);
		return s.trim();
	}

	/**
	 * The translator returns each tag's text unchanged. Only its side effect of recording the text
	 * is used, and the rewritten string is discarded.
	 */
	private static String[] getOptionalParts(final String sql) throws SQLException {
		final ArrayList<String> optionalParts = new ArrayList<>();
		final Translator translator = text -> {
			optionalParts.add(text);
			return text;
		};
		try {
			TextUtils.replaceTags(sql, '[', ']', translator);
		} catch (final ParseException e) {
			throw new SQLException(e.getMessage());
		}
		return Clasz.strings.newArrayFrom(optionalParts);
	}

	/**
	 * Appends one ? per comma in the whole statement plus one, so "INSERT INTO t (a, b, c)" gets a
	 * VALUES list of three placeholders. A statement that already has VALUES after its first ')'
	 * is returned unchanged; with no ')' the whole string is searched.
	 */
	public static String addInsertValuesPartWhenMissing(final String sql) {
		if (!sql.startsWith("INSERT")) return sql;
		if (sql.substring(Math.max(0, sql.indexOf(")"))).contains("VALUES")) return sql;
		final int n = TextUtils.countChar(sql, ',') + 1;
		final String[] ar = new String[n];
		Arrays.fill(ar, "?");
		return sql + " VALUES (" + TextUtils.join(ar, ',', '\0') + ')';
	}

	/**
	 * The CSV file is read with the platform default charset, converted to dBase in memory, and
	 * read back through a DBaseFileReader in GMT. The result becomes a table named by
	 * dbaseFileName in a new single-connection HyperExtendedDataSource.
	 */
	public static ExtendedDataSource createMemoryDatabaseFromCsvFile(final File file, final String dbaseFileName) throws Exception {
		final HyperExtendedDataSource storage = new HyperExtendedDataSource.Builder()
				.setConnectionCount(1)
				.setCreateIfNotExist(true).create();
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		DBaseUtils.convertCsvToDBase(file, Charset.defaultCharset(), out, "dummy.dbz", DBaseUtils.DEFAULT_CHARSET);
		final DBaseFileReader reader =
				new DBaseFileReader(new ByteArrayInputStream(out.toByteArray()), "dummy.dbz", Charset.defaultCharset(), TimeZoneUtils.GMT);
		createTableFromDbaseFile(reader, dbaseFileName, storage);
		return storage;
	}

	/**
	 * Creates the table from the dBase result set metadata, then inserts every row. The INSERT
	 * names the reader's columns without a VALUES part, and copyRow fills its parameters by name.
	 */
	public static void createTableFromDbaseFile(final DBaseFileReader reader,
												final String newTableName, final ExtendedDataSource storage) throws Exception {
		try (final ExtendedResultSet set = new DBaseResultSet(reader)) {
			createTable(newTableName, storage, set.getMetaData());
			final String fieldNames = TextUtils.join(Clasz.strings.newArrayFromMapped(reader::getColumn, reader.getColumns(),
					column -> column.getName()), ", ");

			storage.execute("INSERT INTO " + newTableName + " (" + fieldNames + ')',
					(BiConsumer) (c, s) -> {
						final ExtendedConnection connection = (ExtendedConnection) c;
						final ExtendedPreparedStatement statement = (ExtendedPreparedStatement) s;
						// Rows are read through a MemoryResultSet built over the dBase set.
						// executeBatchWhenBufferFull runs after each addBatch, and a final
						// executeBatch sends the rest before one commit for the whole load.
						final MemoryResultSet destinationSet = new MemoryResultSet(set);
						while (destinationSet.next()) {
							final List<Closeable> streams = new ArrayList<>();
							copyRow(destinationSet, statement, streams);
							statement.addBatch();
							statement.executeBatchWhenBufferFull();
						}
						statement.executeBatch();
						connection.commit();
					});
		}
	}

	/**
	 * Generates CREATE TABLE DDL from the metadata with SqlScriptWriter. The script is read from
	 * the StringWriter only after the writer is flushed and closed, and is then run through
	 * storage.commit.
	 */
	private static void createTable(final String newTableName,
									final ExtendedDataSource storage, final ResultSetMetaData metaData) throws SQLException {
		final StringWriter sqlWriter = new StringWriter();
		try (final SqlScriptWriter scriptWriter = new SqlScriptWriter(sqlWriter)) {
			scriptWriter.writeCreateTable(metaData, newTableName);
			scriptWriter.flush();
		}
		storage.commit(sqlWriter.toString());
	}

	/**
	 * Estimates a column's size in bytes. Negative results mean no fixed size: -1 for
	 * variable-length text and structured types, -2 for binary and LOB types. DISK adds one byte
	 * for a nullable column, so a nullable CHAR(10) is 1 + (1 + 10) = 12 on DISK. Unknown type
	 * codes throw a RuntimeException.
	 */
	public static int getFieldSize(final ResultSetMetaData meta,
								   final int columnIndex, final SizeMethod method) throws SQLException {
		final int type = meta.getColumnType(columnIndex);
		final int nullSize = method == SizeMethod.DISK && meta.isNullable(columnIndex) == ResultSetMetaData.columnNullable ? 1 : 0;

		switch (type) {
			case Types.LONGNVARCHAR:
			case Types.NVARCHAR:
			case Types.LONGVARCHAR:
			case Types.VARCHAR:
				// Variable-length text counts as fixed only when its precision is 1.
				if (meta.getPrecision(columnIndex) == 1) return nullSize + sizeOfString(1, method);
				else return -1;

			case Types.NCHAR:
			case Types.CHAR:
				return nullSize + sizeOfString(meta.getPrecision(columnIndex), method);

			case Types.ROWID:
			case Types.BIGINT:
			case Types.DECIMAL:
			case Types.DOUBLE:
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
			case Types.REF_CURSOR:
			case Types.TIME_WITH_TIMEZONE:
			case Types.TIMESTAMP_WITH_TIMEZONE:
				return nullSize + 8;

			case Types.BIT:
			case Types.NULL:
			case Types.SMALLINT:
			case Types.BOOLEAN:
				return nullSize + 1;

			case Types.TINYINT:
				return nullSize + 2;

			case Types.VARBINARY:
			case Types.BINARY:
			case Types.BLOB:
			case Types.CLOB:
			case Types.NCLOB:
				return -2;

			case Types.NUMERIC:
			case Types.FLOAT:
			case Types.REAL:
				// A precision above 10 takes 8 bytes, otherwise 4; a non-nullable NUMERIC(12) is 8
				// on DISK.
				return nullSize + (meta.getPrecision(columnIndex) > 10 ? 8 : 4);

			case Types.INTEGER:
				return nullSize + 4;

			case Types.DATALINK:
			case Types.OTHER:
			case Types.JAVA_OBJECT:
			case Types.DISTINCT:
			case Types.STRUCT:
			case Types.ARRAY:
			case Types.REF:
			case Types.SQLXML:
				return -1;

			default:
				throw new RuntimeException("Unknown type " + type);
		}
	}

	/**
	 * DISK counts the precision plus one byte; MEMORY adds 4 to MemorySizeUtils.sizeOfString.
	 */
	private static int sizeOfString(final int precision, final SizeMethod method) {
		if (method == SizeMethod.MEMORY) return 4 + (int) MemorySizeUtils.sizeOfString(precision);
		else return 1 + precision;
	}

	/**
	 * Returns the names, not labels, of the columns that have no fixed size under the given
	 * method.
	 */
	public static String[] getDynamicLengthColumns(final ResultSetMetaData metaData, final SizeMethod method) throws SQLException {
		final List<String> names = new ArrayList<>();
		final int n = metaData.getColumnCount();
		for (int i = 1; i <= n; i++)
			if (getFieldSize(metaData, i, method) < 0)
				names.add(metaData.getColumnName(i));
		return Clasz.strings.newArrayFrom(names);
	}

	/**
	 * Byte estimate for a LOB of the given length: 8 when empty, 58 plus the length below 100, the
	 * length times 1.5 plus 8 below one page, otherwise whole pages plus 8. For example, 50 gives
	 * 108, 1000 gives 1508, 4096 gives 4104, and 5000 rounds to 2 pages, giving 8200.
	 */
	public static int getLobSize(final int dataLength) {
		if (dataLength == 0) return 8;
		if (dataLength < 100) return 58 + dataLength;
		if (dataLength < DEFAULT_LOB_PAGE_SIZE)
			return dataLength * 3 / 2 + 8;
		final int n = dataLength % DEFAULT_LOB_PAGE_SIZE == 0 ?
				dataLength / DEFAULT_LOB_PAGE_SIZE :
				dataLength / DEFAULT_LOB_PAGE_SIZE + 1;
		return n * DEFAULT_LOB_PAGE_SIZE + 8;
	}

	/**
	 * Sums the sizes of the fixed-size columns; dynamic columns contribute nothing.
	 */
	public static long getFixedColumnsRowSize(final MemoryResultSetMetaData meta, final SizeMethod method) throws SQLException {
		long size = 0;
		final int n = meta.getColumnCount();
		for (int i = 1; i <= n; i++) {
			final int fieldSize = SqlUtils.getFieldSize(meta, i, method);
			if (fieldSize < 0) continue;
			size += fieldSize;
		}
		return size;
	}

	/**
	 * Upper bound on a row's size, where Long.MAX_VALUE means unbounded. That value is returned
	 * for any non-text dynamic column, or for text with precision 0 or above 100000. Bounded
	 * dynamic text adds MemorySizeUtils.sizeOfString(precision) whichever method is chosen,
	 * without the null byte.
	 */
	public static long getMaxRowSize(final MemoryResultSetMetaData meta, final SizeMethod method) throws SQLException {
		long size = 0;
		final int n = meta.getColumnCount();
		for (int i = 1; i <= n; i++) {
			final int columnType = meta.getColumnType(i);

			final int fieldSize = SqlUtils.getFieldSize(meta, i, method);
			if (fieldSize >= 0) {
				size += fieldSize;
				continue;
			}

			if (!isTextColumn(columnType)) return Long.MAX_VALUE;
			final int precision = meta.getPrecision(i);
			if (precision > 100000) return Long.MAX_VALUE;
			if (precision == 0) return Long.MAX_VALUE;
			size += MemorySizeUtils.sizeOfString(precision);
		}
		return size;
	}

	/**
	 * Copies one column of the current row into a named parameter, choosing the setter by the
	 * source column's type. The checks run in order, so NUMERIC with scale 0 is taken as a long
	 * before the general numeric branch sends DECIMAL, DOUBLE, REAL and scaled NUMERIC through
	 * double.
	 */
	public static void copyField(final ExtendedResultSet set, final String columnName, final ExtendedPreparedStatement statement,
								 final String parameterName, final List<Closeable> streams) throws SQLException {
		final ResultSetMetaData metaData = set.getMetaData();
		final int sourceColumnIndex = set.findColumn(columnName);
		final int type = metaData.getColumnType(sourceColumnIndex);

		try {

			if (isTextColumn(type)) {
				final String s = set.getString(columnName);
				statement.setString(parameterName, s);
				return;
			}

			if (isTimestampColumn(type)) {
				// Long.MIN_VALUE is the default passed to getTimeStampAsMillis, and whatever comes
				// back is forwarded to setTimestamp as is.
				final long ts = set.getTimeStampAsMillis(columnName, Long.MIN_VALUE);
				statement.setTimestamp(parameterName, ts);
				return;
			}

			if (isIntegerColumn(type) || type == Types.NUMERIC && metaData.getScale(sourceColumnIndex) == 0) {
				final long value = set.getLong(columnName);
				// wasNull must be read right after the getter, because a primitive 0 cannot be
				// told apart from SQL NULL.
				if (set.wasNull())
					setNull(statement, type, parameterName);
				else
					statement.setLong(parameterName, value);
				return;
			}

			if (type == Types.FLOAT) {
				final float value = set.getFloat(columnName);
				if (set.wasNull())
					setNull(statement, Types.FLOAT, parameterName);
				else
					statement.setFloat(parameterName, value);
				return;
			}

			if (isNumericColumn(type)) {
				final double value = set.getDouble(columnName);
				if (set.wasNull())
					setNull(statement, type, parameterName);
				else
					statement.setDouble(parameterName, value);
				return;
			}

			if (isBinaryColumn(type)) {
				final BlobInputStream stream = set.getBinaryStream(columnName);
				if (stream == null) {
					// For a null stream, the NULL type comes from the target parameter's metadata,
					// not from the source column.
					final int parameterSqlType = statement.getParameterMetaData().getParameterType(statement.findParameter(parameterName));
					setNull(statement, parameterSqlType, parameterName);
				} else {
					// Open streams are added to the caller's list so they can be closed once the
					// statement has consumed them.
					streams.add(stream);
					statement.setBinaryStream(parameterName, stream);
				}
				return;
			}

			throw new UnsupportedOperationException("Unknown column type " + type + " for " + parameterName);

		} catch (final SQLRecoverableException e) {
			// SQLRecoverableException passes through unchanged so retry loops still recognize it.
			// Other SQLExceptions are wrapped with the parameter and table name, and
			// UnsupportedOperationException is not caught.
			throw e;
		} catch (final SQLException e) {
			throw new SQLException("Error while copying " + parameterName + " for table " + statement.getTableName() + ' ' + e.getMessage(), e);
		}
	}

	/**
	 * Adapts the argument order to ExtendedPreparedStatement.setNull(name, type).
	 */
	private static void setNull(final ExtendedPreparedStatement statement,
								final int type, final String columnName) throws SQLException {
		statement.setNull(columnName, type);
	}

	/**
	 * Fills every parameter whose column exists in the set and leaves the others as they were. A
	 * _2 or _3 suffix maps to the base column, so "start_2" reads "start", letting one column feed
	 * several placeholders.
	 */
	public static void copyRow(final MemoryResultSet set, final ExtendedPreparedStatement statement,
							   final List<Closeable> streams) throws SQLException {
		final UnmodifiableList<String> parameterNames = statement.getParameterNames();
		for (int i = 0, n = parameterNames.size(); i < n; i++) {
			final String parameterName = parameterNames.get(i);
			final String columnName = parameterName.endsWith("_2") || parameterName.endsWith("_3") ?
					parameterName.substring(0, parameterName.length() - 2) :
					parameterName;
			if (set.getMetaData().containsColumn(columnName))
				copyField(set, columnName, statement, parameterName, streams);
		}
	}

	/**
	 * Wraps each element's string form in single quotes and joins them with commas: [1, "a"] gives
	 * '1','a', and an empty array gives an empty string.
	 */
	public static String toCommaSeparatedString(final Object[] identifiers) {
		final StringBuilder builder = new StringBuilder(10);
		boolean notFirst = false;
		for (final Object identifier : identifiers) {
			if (notFirst) builder.append(',');
			else notFirst = true;
			builder.append('\'').append(identifier).append('\'');
		}
		return builder.toString();
	}

	/**
	 * Selects the size model for getFieldSize: DISK counts a null byte for nullable columns and 1
	 * + precision for strings, while MEMORY uses MemorySizeUtils string sizes.
	 */
	public enum SizeMethod {DISK, MEMORY}
}
