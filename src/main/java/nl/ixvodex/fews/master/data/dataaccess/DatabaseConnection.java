/*
 * Wraps one JDBC connection so that callers run SQL through a single entry point, with
 * dialect-specific work handed to a FieldAccesser built from that connection. Nested transactions
 * are kept on a stack of savepoints: beginTransaction pushes, and commit or endTransaction pop.
 * Queries and updates all pass through doRunPreparedStatement or doRunPreparedQuery, which bind
 * parameters, execute, free binding resources and close statements they created themselves. Every
 * SQLException is turned by databaseError into a fatal "connection lost" error or a recoverable
 * "database error", depending on a connection probe. A parameter wrapped in a one-element Object[]
 * is treated as an output parameter, and its value is written back after a callable statement
 * runs.
 */
package nl.ixvodex.fews.master.data.dataaccess;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCFatalException;
import nl.ixvodex.fews.master.common.root.MCUnavailableException;
import nl.ixvodex.fews.master.common.util.Interval;

import org.apache.log4j.Logger;

public class DatabaseConnection
{
	/**
	 * Shared by every instance; used only for the debug query trace and the closed-connection
	 * messages in endTransaction.
	 */
	private static final Logger log = Logger.getLogger(DatabaseConnection.class);

	/**
	 * Passed by the overloads that take no parameters, so bindParams sees a zero-length array
	 * instead of null.
	 */
	private static final Object[] EMPTY_PARAMS = new Object[0];
	/**
	 * Used when the caller gives no fetch size; it is applied to statements from prepareStatement
	 * only.
	 */
	private static final int DEFAULT_RESULTSET_FETCHSIZE = 25;

	/**
	 * Custom type codes used by SqlNull constants and by getSqlType; SQL_TYPE_INTERVAL is returned
	 * for Interval values.
	 */
	static final int SQL_TYPE_TIMESTAMP = -100;
	static final int SQL_TYPE_INTERVAL = -104;

	/**
	 * Typed null markers, because a bare Java null carries no JDBC type; getSqlType rejects null
	 * and reads the code from these instead.
	 */
	public static final SqlNull NULL_STRING = new SqlNull(Types.VARCHAR);
	public static final SqlNull NULL_INTEGER = new SqlNull(Types.INTEGER);
	public static final SqlNull NULL_LONG = new SqlNull(Types.BIGINT);
	public static final SqlNull NULL_DOUBLE = new SqlNull(Types.DOUBLE);
	public static final SqlNull NULL_INTERVAL = new SqlNull(SQL_TYPE_INTERVAL);
	public static final SqlNull NULL_DATE = new SqlNull(Types.TIMESTAMP);
	public static final SqlNull NULL_BLOB = new SqlNull(Types.BLOB);
	public static final SqlNull NULL_CLOB = new SqlNull(Types.CLOB);
	/**
	 * Integer constants 0 and 1, so that getSqlType maps a value passed this way to Types.INTEGER.
	 */
	public static final Integer FALSE = 0;
	public static final Integer TRUE = 1;

	private final Connection jdbcConnection;
	private final FieldAccesser fieldAccesser;

	/**
	 * One entry per open beginTransaction; an entry is null when the database has no savepoints or
	 * when commit has replaced it, and endTransaction then skips the partial rollback.
	 */
	private final Stack<Savepoint> savepoints = new Stack<Savepoint>();

	private final int resultSetFetchSize;

	/**
	 * Auto-commit mode chosen at construction, restored by endTransaction once the outermost
	 * transaction ends.
	 */
	private final boolean autoCommit;

	/**
	 * Equality and hash code depend only on the type code, so two SqlNull objects with the same
	 * code, such as two VARCHAR markers, are equal.
	 */
	public static class SqlNull
	{
		private final int sqlType;

		SqlNull(int sqlType)
		{
			this.sqlType = sqlType;
		}

		/**
		 * Declares MCException although it only returns the field, which is why equals, hashCode
		 * and toString wrap that checked exception in an IllegalArgumentException.
		 */
		int getSqlType() throws MCException
		{
			return sqlType;
		}

		@Override
		public boolean equals(Object o)
		{
			if (!(o instanceof SqlNull)) {
				// A non-SqlNull argument falls back to identity comparison, which is always false
				// here.
				return super.equals(o);
			}
			SqlNull sqlNull = (SqlNull) o;
			try {
				return getSqlType() == sqlNull.getSqlType();
			}
			catch (MCException e) {
				RuntimeException runTimeException = new IllegalArgumentException();
				runTimeException.initCause(e);
				throw runTimeException;
			}
		}

		@Override
		public int hashCode()
		{
			try {
				return getSqlType();
			}
			catch (MCException e) {
				RuntimeException runTimeException = new IllegalArgumentException();
				runTimeException.initCause(e);
				throw runTimeException;
			}
		}

		@Override
		public String toString()
		{
			try {
				return "NULL (" + Integer.toString(getSqlType()) + ")";
			}
			catch (MCException e) {
				RuntimeException runTimeException = new IllegalArgumentException();
				runTimeException.initCause(e);
				throw runTimeException;
			}
		}
	}

	/**
	 * Uses the default factory with both options null, which gives a fetch size of 25 and
	 * auto-commit on.
	 */
	public DatabaseConnection(Connection jdbcConnection) throws MCException
	{
		this(jdbcConnection, new FieldAccesserFactory(), null, null);
	}

	/**
	 * Constructs a new DatabaseConnection.
	 */
	public DatabaseConnection(Connection jdbcConnection, Integer resultSetFetchSize, Boolean autoCommitOn)
			throws MCException
	{
		this(jdbcConnection, new FieldAccesserFactory(), resultSetFetchSize, autoCommitOn);
	}

	public DatabaseConnection(Connection jdbcConnection, FieldAccesserFactory fieldAccesserFactory,
								  Integer resultSetFetchSize, Boolean autoCommit) throws MCException
	{
		// The connection is stored and used for every later call; a failure in setAutoCommit
		// leaves the object unbuilt.
		this.jdbcConnection = jdbcConnection;
		// A null argument means auto-commit on; only an explicit false turns it off.
		this.autoCommit = autoCommit == null || autoCommit;
		try {
			jdbcConnection.setAutoCommit(this.autoCommit);
		}
		catch (SQLException e) {
			throw databaseError(e, true);
		}
		catch (Throwable e) {
			throw new MCFatalException("Unexpected error", e);
		}
		// Created after auto-commit is set, from the same JDBC connection, and consulted for all
		// dialect-dependent SQL and binding.
		fieldAccesser = fieldAccesserFactory.createFieldAccesser(jdbcConnection);
		this.resultSetFetchSize = resultSetFetchSize == null ? DEFAULT_RESULTSET_FETCHSIZE : resultSetFetchSize;
	}

	/**
	 * Gets whether we are in a transaction.
	 */
	public boolean isInTransaction() throws MCException
	{
		return !savepoints.empty();
	}

	/**
	 * Begins a database transaction. If a transaction is already in progress it is transparently reused.
	 */
	public void beginTransaction() throws MCException
	{
		try {
			// Only the outermost begin switches auto-commit off; nested begins just add a
			// savepoint on the already open transaction.
			if (savepoints.empty()) {
				jdbcConnection.setAutoCommit(false);
			}
			// A savepoint lets endTransaction undo a nested level alone; when the database lacks
			// them a null entry still records the nesting depth.
			savepoints.push(fieldAccesser.savepointsSupportedInDB() ? jdbcConnection.setSavepoint() : null);
		}
		catch (SQLException e) {
			throw databaseError(e, true);
		}
		catch (Throwable e) {
			throw new MCFatalException("Unexpected error", e);
		}
	}

	/**
	 * Commits a database transaction. If transactions are nested this is transparently ignored.
	 * <p>
	 * commit is a final read/write action, whereas endTransaction can be safely called just after reading data.
	 */
	public void commit() throws MCException
	{
		if (!isInTransaction()) {
			throw new IllegalStateException("Attempt to commit when not in a transaction");
		}
		try {
			// The entry is popped and a null pushed back, so depth is unchanged and the caller
			// must still call endTransaction. Example: after two begins the stack is [s1,s2]; an
			// inner commit leaves [s1,null] and commits nothing; the outer commit pops s1, finds
			// the stack empty, commits, and leaves [null].
			savepoints.pop();
			if (savepoints.empty()) {
				jdbcConnection.commit();
			}
			// Replacing the savepoint with null keeps the following endTransaction from rolling
			// back to a savepoint after a commit.
			savepoints.push(null);
		}
		catch (SQLException e) {
			throw databaseError(e, true);
		}
		catch (Throwable e) {
			throw new MCFatalException("Unexpected error", e);
		}
	}

	/**
	 * Must follow every beginTransaction, whether or not commit was called. It rolls back to this
	 * level's savepoint if one is on top, pops it, and at the outermost level rolls back whatever
	 * was not committed and restores the auto-commit mode from construction.
	 */
	public void endTransaction() throws MCException
	{
		if (!isInTransaction()) {
			throw new IllegalStateException("Attempt to end a non-existent transaction");
		}

		try {
			try {
				// Partial rollback happens only for a real savepoint; a null entry, from commit or
				// from a database without savepoints, skips it.
				if (savepoints.peek() != null) {
					jdbcConnection.rollback(savepoints.peek());
				}
			}
			finally {
				// Runs in a finally block so the stack shrinks even when the savepoint rollback
				// throws; otherwise the depth would stay out of step with the caller's begin and
				// end calls.
				savepoints.pop();
				if (savepoints.empty()) {
					try {
						// A closed connection is logged rather than touched, so cleanup does not
						// raise a second error over an earlier one.
						if (jdbcConnection.isClosed()) {
							log.error("JDBC DatabaseConnection closed, cannot do rollback.");
						}
						else {
							jdbcConnection.rollback();
						}
					}
					finally {
						if (jdbcConnection.isClosed()) {
							log.error("JDBC DatabaseConnection closed, cannot reset autocommit.");
						}
						else {
							jdbcConnection.setAutoCommit(autoCommit);
						}
					}
				}
			}
		}
		catch (SQLException e) {
			throw databaseError(e, true);
		}
		catch (Throwable e) {
			throw new MCFatalException("Unexpected error", e);
		}
	}

	/**
	 * Pre-compile a statement ready to be executed one or more times and creates a JDBC PreparedStatement.
	 * The PreparedStatement should be closed by calling closeStatement.
	 *
	 * @param sql the sql statement (containing optional parameters).
	 * @return the contained JDBC PreparedStatement.
	 */
	public PreparedStatement prepareStatement(String sql) throws MCException
	{
		try {
			// The caller owns the returned statement; the fetch size set here controls how many
			// rows the driver fetches per round trip.
			PreparedStatement statement = jdbcConnection.prepareStatement(sql);
			statement.setFetchSize(resultSetFetchSize);
			return statement;
		}
		catch (SQLException e) {
			throw databaseError(e, true);
		}
		catch (Throwable e) {
			throw new MCFatalException("Unexpected error", e);
		}
	}

	/**
	 * Pre-compile a statement containing a stored procedure call and creates a JDBC CallableStatement.
	 * The CallableStatement should be closed by calling closeStatement.
	 *
	 * @param sql the sql statement (containing optional parameters).
	 * @return the contained JDBC CallableStatement.
	 */
	public CallableStatement prepareCallableStatement(String sql) throws MCException
	{
		try {
			// Unlike prepareStatement, no fetch size is set on callable statements.
			return jdbcConnection.prepareCall(sql);
		}
		catch (SQLException e) {
			throw databaseError(e, true);
		}
		catch (Throwable e) {
			throw new MCFatalException("Unexpected error", e);
		}
	}

	/**
	 * Every failure is routed through databaseError with a connection probe, like the other calls.
	 */
	public void closeStatement(PreparedStatement statement) throws MCException
	{
		try {
			statement.close();
		}
		catch (SQLException e) {
			throw databaseError(e, true);
		}
		catch (Throwable e) {
			throw new MCFatalException("Unexpected error", e);
		}
	}

	public void executeStatement(final String sql) throws MCException
	{
		executeStatement(sql, EMPTY_PARAMS);
	}

	/**
	 * Runs a non-selecting PreparedStatement to update/insert/delete records in
	 * the database.
	 */
	public void executeStatement(final String sql, Object[] params) throws MCException
	{
		// The statement is created here, so privateStatement=true makes doRunPreparedStatement
		// close it afterwards.
		doRunPreparedStatement(prepareStatement(sql), params, true, true);
	}

	public void executeStatementAsCallable(final String sql, Object[] params) throws MCException
	{
		doRunPreparedStatement(prepareCallableStatement(sql), params, true, true);
	}

	/**
	 * The caller keeps ownership of the statement, so it can be run again with new parameters;
	 * checkConnection decides whether a failure probes the connection.
	 */
	public void executePreparedStatement(PreparedStatement statement, Object[] params, boolean checkConnection) throws MCException
	{
		doRunPreparedStatement(statement, params, false, checkConnection);
	}

	/**
	 * Runs a PreparedStatement to update/insert/delete records in the database.
	 */
	private void doRunPreparedStatement(PreparedStatement statement, Object[] params,
										   boolean privateStatement, boolean checkConnection) throws MCException
	{
		try {
			List<Object> cleanupResources = new ArrayList<Object>();
			try {
				bindParams(statement, params, cleanupResources);
				statement.executeUpdate();
				if (statement instanceof CallableStatement) {
					unbindOutParams((CallableStatement)statement, params);
				}
			}
			finally {
				// Resources collected while binding are freed after execution, whether execution
				// succeeds or throws.
				fieldAccesser.cleanupParams(cleanupResources);
			}
		}
		catch (SQLException e) {
			throw databaseError(e, checkConnection);
		}
		catch (Throwable e) {
			throw new MCFatalException("Unexpected error", e);
		}
		finally {
			// Runs after the error translation, so a statement created here is closed on every
			// path; caller-owned statements stay open.
			if (privateStatement) {
				closeStatement(statement);
			}
		}
	}

	public RecordSet executeQuery(final String sql, Object[] params) throws MCException
	{
		// Each parameter is written as " {value} ", so two parameters 7 and "a" log as " {7}  {a}
		// ".
		StringBuilder bufParams = new StringBuilder();
		for (int i = 0, n = params.length; i < n; i++) {
			String param = params[i].toString();
			bufParams.append(" {");
			bufParams.append(param);
			bufParams.append("} ");
		}

		if (log.isDebugEnabled()) {
			log.debug("running query: \"" + sql + "\" with parameters ["+bufParams.toString()+"]");
		}
		return doRunPreparedQuery(prepareStatement(sql), params, true);
	}

	public RecordSet executeQueryForUpdate(final String sql, Object[] params) throws MCException
	{
		// The dialect adds its row-locking clause; the debug log below shows the unmodified SQL.
		String modifiedSQL = fieldAccesser.addForUpdate(sql);
		StringBuilder bufParams = new StringBuilder();
		for (int i = 0, n = params.length; i < n; i++) {
			String param = params[i].toString();
			bufParams.append(" {");
			bufParams.append(param);
			bufParams.append("} ");
		}

		if (log.isDebugEnabled()) {
			log.debug("running query: \"" + sql + "\" with parameters ["+bufParams.toString()+"]");
		}
		return doRunPreparedQuery(prepareStatement(modifiedSQL), params, true);
	}

	/**
	 * Runs a query limited to the given number of rows.
	 */
	public RecordSet executeQueryRownumLimit(final String sql, Object[] params, Integer rownum) throws MCException
	{
		// Starts as the original SQL so the variable is set even if the accesser throws.
		String modifiedSQL = sql;
		try {
			modifiedSQL = fieldAccesser.addRownumLimit(sql, rownum);

			StringBuilder bufParams = new StringBuilder();
			for (int i = 0, n = params.length; i < n; i++) {
				String param = params[i].toString();
				bufParams.append(" {");
				bufParams.append(param);
				bufParams.append("} ");
			}

			if (log.isDebugEnabled()) {
				log.debug("running query: \"" + sql + "\" with parameters [" + bufParams.toString() + "]");
			}
		}
		catch (UnsupportedOperationException e) {
			throw new MCFatalException("Rownum limit not supported by FieldAccesser.", e);
		}
		return doRunPreparedQuery(prepareStatement(modifiedSQL), params, true);
	}

	/**
	 * For executing a PreparedStatement.
	 */
	public RecordSet executePreparedQuery(PreparedStatement statement, Object[] params) throws MCException
	{
		return doRunPreparedQuery(statement, params, false);
	}

	/**
	 * Run a selection query that returns a resultset.
	 */
	private RecordSet doRunPreparedQuery(PreparedStatement statement, Object[] params, boolean privateStatement) throws MCException
	{
		RecordSet recordSet = null;

		try {
			List<Object> cleanupResources = new ArrayList<Object>();

			try {
				bindParams(statement, params, cleanupResources);
				// On success the RecordSet is given the statement's result set and the ownership
				// flag, so this method leaves the statement open.
				recordSet = new RecordSet(this, statement.executeQuery(), privateStatement);
			}
			finally {
				fieldAccesser.cleanupParams(cleanupResources);
			}
		}
		catch (SQLException e) {
			throw databaseError(e, true);
		}
		catch (Throwable e) {
			throw new MCFatalException("Unexpected error", e);
		}
		finally {
			// The statement is closed here only when it is private and no RecordSet was built, as
			// after a bind or execute failure.
			if (recordSet == null && privateStatement) {
				closeStatement(statement);
			}
		}

		return recordSet;
	}

	public Object[] executeQueryOneRow(final String sql) throws MCException
	{
		return executeQueryOneRow(sql, EMPTY_PARAMS);
	}

	public Object[] executeQueryOneRow(final String sql, Object[] params) throws MCException
	{
		StringBuilder bufParams = new StringBuilder();
		for (int i = 0, n = params.length; i < n; i++) {
			String param = params[i].toString();
			bufParams.append(" {");
			bufParams.append(param);
			bufParams.append("} ");
		}

		if (log.isDebugEnabled()) {
			log.debug("running query: \"" + sql + "\" with parameters ["+bufParams.toString()+"]");
		}
		return doRunPreparedQueryOneRow(prepareStatement(sql), params, true);
	}

	public Object[] executeQueryOneRowForUpdate(final String sql, Object[] params) throws MCException
	{
		String modifiedSQL = fieldAccesser.addForUpdate(sql);
		StringBuilder bufParams = new StringBuilder();
		for (int i = 0, n = params.length; i < n; i++) {
			String param = params[i].toString();
			bufParams.append(" {");
			bufParams.append(param);
			bufParams.append("} ");
		}

		if (log.isDebugEnabled()) {
			log.debug("running query: \"" + sql + "\" with parameters ["+bufParams.toString()+"]");
		}
		return doRunPreparedQueryOneRow(prepareStatement(modifiedSQL), params, true);
	}

	/**
	 * For executing a statement that is not expected to return more than 1 row.
	 */
	public Object[] executePreparedQueryOneRow(PreparedStatement statement, Object[] params) throws MCException
	{
		return doRunPreparedQueryOneRow(statement, params, false);
	}

	/**
	 * Run a selection query that returns a resultset with one row.
	 */
	private Object[] doRunPreparedQueryOneRow(PreparedStatement statement, Object[] params,
										   boolean privateStatement) throws MCException
	{
		// Always called with a RecordSet built, since doRunPreparedQuery either returns one or
		// throws.
		RecordSet recordSet = doRunPreparedQuery(statement, params, privateStatement);

		Throwable failure = null;
		try {
			Object[] record = null;
			// Zero rows returns null, one row returns that row, and a second row raises
			// IllegalStateException.
			if (recordSet.hasRow()) {
				record = recordSet.getRow();
				recordSet.nextRow();
				if (recordSet.hasRow()) {
					throw new IllegalStateException("Too many records returned");
				}
			}
			return record;
		}
		catch (Throwable error) {
			// The first failure is remembered so that an error while closing is attached to it as
			// suppressed rather than hiding it.
			failure = error;
			throw error;
		}
		finally {
			if (recordSet != null) {
				if (failure != null) {
					try {
						recordSet.close();
					} catch (Throwable closeError) {
						failure.addSuppressed(closeError);
					}
				}
				else {
					// On success a close error propagates by itself.
					recordSet.close();
				}
			}
		}
	}

	/**
	 * @return a string representation of this
	 */
	@Override
	public String toString()
	{
		try {
			// Reads the connection metadata three times; an SQLException becomes an unchecked
			// IllegalArgumentException because toString cannot throw checked exceptions.
			return this.getClass().getName() +
					":\n\tDatabase URL: " + jdbcConnection.getMetaData().getURL() +
					"\n\tDriver name: " + jdbcConnection.getMetaData().getDriverName() +
					", version: " + jdbcConnection.getMetaData().getDriverVersion();
		}
		catch (SQLException e) {
			throw new IllegalArgumentException("Failed to query enclosed database connection");
		}
	}

	/**
	 * Detection works by substring: it is true only when the wrapped cause is an SQLException
	 * whose message contains the accesser's duplicate-key text. A dialect that returns null for
	 * that text never reports duplicates.
	 */
	public boolean isExceptionDuplicateRecord(MCException mcException)
	{
		if (fieldAccesser.getDuplicateExceptionString() == null) {
			return false;
		}
		Throwable rootCause = mcException.getCause();
		if (rootCause instanceof SQLException) {
			return mcException.getCause().getMessage().indexOf(fieldAccesser.getDuplicateExceptionString()) != -1;
		}
		else {
			return false;
		}
	}

	void bindParams(PreparedStatement statement, Object[] params, List<Object> cleanupList) throws MCException
	{
		// Declared outside the loop so the catch blocks know which parameter was being bound when
		// binding failed.
		int i = 0;

		try {
			// Clears values left from an earlier run of a reused, caller-owned statement.
			statement.clearParameters();

			for (int n = params.length; i<n; i++) {
				// A parameter passed as an Object[] holder is bound as an output parameter using
				// element 0; JDBC positions start at 1, hence 1 + i.
				final boolean outputParam = params[i] instanceof Object[];
				final Object param = (outputParam ? ((Object[])params[i])[0] : params[i]);
				fieldAccesser.bindParam(statement, 1 + i, param, outputParam, cleanupList);
			}
		}
		catch (SQLException e) {
			// Names the failing value, unwrapped from its holder, in the error; with no parameters
			// the text is empty.
			throw databaseError((i < params.length ? (params[i] instanceof Object[] ? ((Object[])params[i])[0] : params[i]) : "") + "", e, true);
		}
		catch (Throwable e) {
			throw new MCFatalException("Unexpected error" + (i < params.length ? (params[i] instanceof Object[] ? ((Object[])params[i])[0] : params[i]) : ""), e);
		}
	}

	void unbindOutParams(CallableStatement statement, Object[] params) throws MCException
	{
		try {
			for (int i = 0, n=params.length; i<n; i++) {
				// Only holder arrays are touched; the value read back replaces element 0, so the
				// caller reads the result from the same array it passed in.
				if (params[i] instanceof Object[]) {
					Object[] paramRef = (Object[])params[i];
					paramRef[0] =  fieldAccesser.unbindOutParam(statement, 1 + i, paramRef[0]);
				}
			}
		}
		catch (SQLException e) {
			throw databaseError(e, true);
		}
		catch (Throwable e) {
			throw new MCFatalException("Unexpected error", e);
		}
	}

	/**
	 * Builds one array per current row, sized by the column count, with element i holding column
	 * i+1.
	 */
	Object[] extractFields(ResultSet resultSet) throws MCException
	{
		try {
			Object[] fields = new Object[resultSet.getMetaData().getColumnCount()];
			for (int i = 0, n = fields.length; i<n; i++) {
				final Object field = fieldAccesser.extractField(resultSet, 1 + i);
				// Strings are interned so a value repeated across many rows shares one instance.
				fields[i] = (field instanceof String ? ((String)field).intern() : field);
			}
			return fields;
		}
		catch (SQLException e) {
			throw databaseError(e, true);
		}
		catch (Throwable e) {
			throw new MCFatalException("Unexpected error", e);
		}
	}

	/**
	 * Passes an empty message to the three-argument form.
	 */
	MCException databaseError(Throwable throwable, boolean checkConnection) throws MCException
	{
		return databaseError("", throwable, checkConnection);
	}

	/**
	 * Check JDBC DatabaseConnection and return proper MCException
	 * @param message to append with the exception
	 * @param throwable to add
	 * @param checkConnection to check the connection
	 * @return MCException
	 */
	MCException databaseError(String message, Throwable throwable, boolean checkConnection) throws MCException
	{
		// The connection is probed with the driver's validity check. If it reports the connection
		// invalid, or the probe itself fails with an SQLException, the error is reported as a lost
		// connection (fatal). Otherwise it is reported as a database error (unavailable). The exception is
		// returned, not thrown, so callers write "throw databaseError(...)".
		if (checkConnection) {
			try {
				if (!jdbcConnection.isValid(0)) {
					return new MCFatalException("Database connection lost " + message, throwable);
				}
			}
			catch (AbstractMethodError e) {
				// A driver without isValid (jTDS) is probed with a query on no table instead.
				try (PreparedStatement preparedStatement = jdbcConnection.prepareStatement("SELECT 1")) {
					preparedStatement.execute();
				}
				catch (SQLException e2) {
					return new MCFatalException("Database connection lost " + message, throwable);
				}
			}
			catch (SQLException e) {
				return new MCFatalException("Database connection lost " + message, throwable);
			}
			catch (Throwable e) {
				// A failure of the probe other than SQLException or AbstractMethodError is thrown
				// directly rather than returned.
				throw new MCFatalException("Unexpected error " + message, e);
			}
		}
		// Reached when checkConnection is false or the probe finds the connection valid.
		return new MCUnavailableException("Database error " + message, throwable);
	}

	/**
	 * Gets the JDBC SQL type code for a given SQL parameter value. Parameter is either a field (scalar) or a fake
	 * SqlNull entity carrying the desired SQL type code itself (NULL).
	 */
	static int getSqlType(Object theField) throws MCException
	{
		if (theField == null) {
			throw new IllegalArgumentException("Argument theField == null");
		}
		if (theField instanceof SqlNull) {
			return ((SqlNull)theField).getSqlType();
		}
		if (theField instanceof String) {
			return Types.VARCHAR;
		}
		if (theField instanceof Integer) {
			return Types.INTEGER;
		}
		if (theField instanceof Double) {
			return Types.DOUBLE;
		}
		if (theField instanceof java.util.Date) {
			return Types.TIMESTAMP;
		}
		if (theField instanceof Interval) {
			return SQL_TYPE_INTERVAL;
		}
		if (theField instanceof byte[]) {
			return Types.BLOB;
		}
		if (theField instanceof char[]) {
			return Types.CLOB;
		}
		throw new IllegalArgumentException("Invalid SQL parameter type: " + theField.getClass().getName());
	}

	public String getStringConcatenationSymbol()
	{
		return fieldAccesser.getStringConcatenationSymbol();
	}

	public String getUpperClobColumnStatement(String columnName)
	{
		return fieldAccesser.getUpperClobColumnStatement(columnName);
	}

	/**
	 * The dialect builds the paging SQL as text from start and pageSize; nothing runs here.
	 */
	public String getSortedPage(String[] columns, String tableName, String whereStatement, String orderByColumn, int start, int pageSize)
	{
		return fieldAccesser.getSortedPage(columns, tableName, whereStatement, orderByColumn, start, pageSize);
	}

	public String getBlobSizeColumnStatement(String columnName) {
		return fieldAccesser.getBlobSizeColumnStatement(columnName);
	}

	public String getBlobKBSizeColumnStatement(String columnName) {
		return fieldAccesser.getBlobKBSizeColumnStatement(columnName);
	}

	public String getBlobMBSizeColumnStatement(String columnName) {
		return fieldAccesser.getBlobMBSizeColumnStatement(columnName);
	}

	/**
	 * Executes a SELECT statement, and return a RecordSet.
	 */
	public RecordSet executeQuery(String sql) throws MCException
	{
		return executeQuery(sql, EMPTY_PARAMS);
	}

	/**
	 * Passes checkConnection=false, so an SQLException here always becomes an
	 * MCUnavailableException without probing the connection.
	 */
	public Date getDatabaseTime() throws MCException
	{
		try {
			return fieldAccesser.getDatabaseTime();
		}
		catch (SQLException e) {
			throw databaseError(e, false);
		}
		catch (Throwable e) {
			throw new MCFatalException("Unexpected error", e);
		}
	}
}
