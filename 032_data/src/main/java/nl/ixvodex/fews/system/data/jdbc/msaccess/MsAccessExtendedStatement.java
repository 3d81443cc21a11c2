/*
 * Runs parameterised INSERT statements on an MS Access connection by writing them, where possible,
 * through the insert row of an updatable result set. The constructor turns a plain "INSERT INTO t
 * (c1, ...) VALUES (?, ...)" into "SELECT c1, ... FROM t". The setters then store each parameter
 * with a type code and an estimated length instead of binding it. On execute or executeUpdate the
 * stored values go into the insert row of a cached result set, unless their total length is over
 * 262144; in that case they are replayed as ordinary bindings on the native prepared statement.
 * Every other statement, and any insert that doesn't fit the pattern, passes straight to
 * DefaultExtendedStatement, and batches run row by row as they are added.
 */
package nl.ixvodex.fews.system.data.jdbc.msaccess;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Arrays;

import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IntArrayList;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.sql.ClosedStatement;
import nl.ixvodex.util.sql.DefaultExtendedConnection;
import nl.ixvodex.util.sql.DefaultExtendedStatement;
import nl.ixvodex.util.sql.SQLUniqueConstraintViolationException;
import nl.ixvodex.util.sql.StatementKey;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Holds insert-row state that outlives one execution: the cached SELECT statement and its result
 * set stay open until close and are tied to the native connection current when they were made.
 */
public class MsAccessExtendedStatement extends DefaultExtendedStatement {
	private static final Logger log = Logger.getLogger(MsAccessExtendedStatement.class);


	/**
	 * Native connection that the cached insert objects belong to; isReconnected compares it by
	 * identity, so a new native object after a reconnect makes the cache stale.
	 */
	private Connection oldNativeConnection= null;
	/**
	 * Prepared from insertSql; since that SELECT text doesn't start with INSERT INTO, this nested
	 * statement keeps its own insertSql null and acts as a plain statement.
	 */
	private MsAccessExtendedStatement insertPreparedStatement=null;
	private MsAccessExtendedResultSet insertResultSet=null;
	/**
	 * SELECT over the insert's columns, or null when this is not a rewritable insert; null sends
	 * every setter and execute to the superclass.
	 */
	private String insertSql = null;
	private Object[] parameterValues;
	/**
	 * One entry per '?' placeholder: a type code from the constants below, or -1 while that
	 * parameter is unset.
	 */
	private int[] parameterTypes;
	private int[] parameterSqlTypes;
	/**
	 * True while the insert result set's cursor is on its insert row, so moveToInsertRow is not
	 * repeated and close knows to cancel a half-filled row.
	 */
	private boolean atInsertRow=false;
	/**
	 * Update counts of rows already run by addBatch; created on the first addBatch, so null means
	 * no batch was ever added.
	 */
	private IntArrayList executeBatchResult = null;

	/**
	 * Type codes stored per parameter; updateStatement and updateResultSet switch on them to
	 * replay a value through the matching setter or update method.
	 */
	private static final int BYTE = 0;
	private static final int BIG_DECIMAL = 1;
	private static final int ARRAY = 2;
	private static final int BLOB = 3;
	private static final int CLOB = 4;
	private static final int DATE = 5;
	private static final int REF = 6;
	private static final int TIME = 7;
	private static final int TIMESTAMP = 8;
	private static final int DOUBLE = 9;
	private static final int FLOAT = 10;
	private static final int INTEGER = 11;
	private static final int NULL = 12;
	private static final int LONG = 13;
	private static final int SHORT = 14;
	private static final int BOOLEAN = 15;
	private static final int BYTES = 16;
	private static final int ASCII_STREAM = 17;
	private static final int BINARY_STREAM = 18;
	private static final int CHARACTER_STREAM = 19;
	private static final int OBJECT = 20;
	private static final int STRING = 21;


	public MsAccessExtendedStatement(DefaultExtendedConnection  connection, StatementKey key) throws SQLException {
		super(connection, key);
		// Taken before checkInsertSql so the first isReconnected check compares against the
		// connection this statement was created on.
		oldNativeConnection= connection.getNativeConnection();

		checkInsertSql();

	}
	
	@Override
	protected MsAccessExtendedResultSet createExtendedResultSet() throws SQLException {
		return new  MsAccessExtendedResultSet( this);
	}

	/**
	 * Decides insert mode. Example: "INSERT INTO t (a, b) VALUES (?, ?)" gives table "t", fields
	 * "a, b" and two '?' values, so insertSql becomes "SELECT a, b FROM t" and three arrays of
	 * length 2 are made. No VALUES, no bracket, unequal column and value counts, or any value
	 * other than '?' returns early and leaves insertSql null.
	 */
	private void checkInsertSql() throws SQLException {
		String sql = key.getSql();
		if (sql == null)
			return;
		if (!sql.startsWith("INSERT INTO") && !sql.startsWith("insert into"))
			return;

		// The case check runs on the raw SQL but parsing runs on the preprocessed text, whose
		// first 11 characters are dropped by length alone.
		sql = connection.getDataSource().getSqlPreprocessor().process(sql);

		// remove column- and value list: "insert into table (c1, c2, ...) value(?, ?, ..." from sql string and field- and
		// value list
		// and table name
		int posValues = sql.lastIndexOf("VALUES");
		// Only all-upper or all-lower VALUES is found, and lastIndexOf takes its last occurrence.
		if (posValues == -1)
			posValues = sql.lastIndexOf("values");
		if (posValues == -1)
			return;
		String sql1 = sql.substring("INSERT INTO".length(), posValues);
		String sql2 = sql.substring(posValues);

		int posBracketOpen = sql1.indexOf('(');
		if (posBracketOpen == -1)
			return;
		// Everything before the first '(' is the table name, so the column list must be in
		// brackets.
		String tableName = sql1.substring(0, posBracketOpen).trim();

		String fieldsSql = TextUtils.getTextBetweenChars(sql1, '(', ')');
		String valuesSql = TextUtils.getTextBetweenChars(sql2, '(', ')');

		String[] fields = TextUtils.split(fieldsSql, ',');
		String[] values = TextUtils.split(valuesSql, ',');
		if (fields.length != values.length)
			return;

		int valueCount = 0;
		for (String value : values) {
			if (!value.trim().equals("?"))
				return;
			valueCount++;
		}

		insertSql = "SELECT " + fieldsSql + " FROM " + tableName;
		parameterValues = new Object[valueCount];
		parameterTypes = new int[valueCount];
		parameterSqlTypes = new int[valueCount];
		// -1 marks each parameter unset; executeInsertStatement refuses to run while any entry is
		// still -1.
		Arrays.fill(parameterTypes, -1);
	}

	/**
	 * Runs one stored insert. The stored values are not reset afterwards, so a second execute
	 * without new setter calls inserts the same values again.
	 */
	private void executeInsertStatement() throws SQLException {
		for (int i = 0; i < parameterValues.length; i++)
			if (parameterTypes[i] == -1)
				throw new SQLException("Parameter " + (i + 1) + " not set for prepared statement:" + super.getKey().getSql());

		// if the total parameter length is large, do not use the temporary
		// insert statement because it will take too much memory.
		if (LongArrayUtils.sum(parameterLengths) > 262144L) {
			// execute prepared statement
			String insertSql = this.insertSql;
			// Example: a String of 300000 characters is recorded with length 300000, over 262144,
			// so this path is taken. Clearing insertSql makes each replayed setter and execute()
			// go to the superclass; the finally restores it even if binding or execution fails.
			try {
				this.insertSql = null;

				for (int i = 0; i < parameterValues.length; i++)
					updateStatement(i + 1, parameterTypes[i], parameterLengths[i], parameterValues[i]);
				// With insertSql null, this execute() takes the superclass branch, not the
				// insert-row one.
				execute();
			}
			finally {
				this.insertSql = insertSql;
			}
			return;
		}

		// reset insert statement when the connection was re-established
		if (isReconnected()) {
			// After a reconnect the cached objects belong to the old native connection; they are
			// dropped, not closed, and rebuilt below.
			insertPreparedStatement = null;
			insertResultSet = null;
			oldNativeConnection = connection.getNativeConnection();
			atInsertRow = false;
		}

		// Forward-only and updatable so the query result accepts moveToInsertRow and insertRow;
		// statement and result set are made once and reused by later inserts.
		if (insertPreparedStatement == null)
			insertPreparedStatement = (MsAccessExtendedStatement) connection.prepareStatement(insertSql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);

		if (insertResultSet == null)
			insertResultSet = (MsAccessExtendedResultSet) insertPreparedStatement.executeQuery();

		// insert row for which the prepared statement parameters are known
		ResultSet rs = insertResultSet;

		// Skipped when an earlier call left the cursor on the insert row, for example after an
		// update step threw.
		if (!atInsertRow) {
			rs.moveToInsertRow();
			atInsertRow = true;
		}

		// Columns are 1-based in the SELECT list's order, which is the insert's placeholder order.
		for (int i = 0; i < parameterValues.length; i++)
			updateResultSet(insertResultSet, i + 1, parameterTypes[i], parameterLengths[i], parameterValues[i]);
		rs.insertRow();
		// Cleared after insertRow, so the next call runs moveToInsertRow again.
		atInsertRow = false;
	}


	/**
	 * Replays a stored parameter as a real binding on this statement; it is only called while
	 * insertSql is null, so each setter here reaches the superclass. Primitive cases unbox the
	 * stored wrapper, and a type code outside 0..21 ends in a RuntimeException.
	 */
	private void updateStatement(final int parameterIndex, final int parameterType, final long parameterLength, final Object x) throws SQLException {
		switch (parameterType) {
			case BYTE:
				setByte(parameterIndex, (Byte) x);
				return;

			case BIG_DECIMAL:
				setBigDecimal(parameterIndex, (BigDecimal) x);
				return;

			case ARRAY:
				setArray(parameterIndex, (Array) x);
				return;

			case BLOB:
				setBlob(parameterIndex, (Blob) x);
				return;

			case CLOB:
				setClob(parameterIndex, (Clob) x);
				return;

			case DATE:
				setDate(parameterIndex, (Date) x);
				return;

            case REF:
            	setRef(parameterIndex, (Ref) x);
                return;

			case TIME:
				setTime(parameterIndex, (Time) x);
				return;

			case TIMESTAMP:
				setTimestamp(parameterIndex, (Timestamp) x);
				return;

            case DOUBLE:
            	setDouble(parameterIndex, (Double) x);
                return;

            case FLOAT:
            	setFloat(parameterIndex, (Float) x);
                return;

            case INTEGER:
            	setInt(parameterIndex, (Integer)x);
                return;

            case NULL:
            	// NULL uses the SQL type that setNull saved beside the value.
            	setNull(parameterIndex, parameterSqlTypes[parameterIndex - 1]);
                return;

            case LONG:
            	setLong(parameterIndex, (Long)x);
                return;

            case SHORT:
            	setShort(parameterIndex, (Short)x);
                return;

            case BOOLEAN:
            	setBoolean(parameterIndex, (Boolean)x);
                return;

			case BYTES:
				setBytes(parameterIndex, (byte[]) x);
				return;

			case ASCII_STREAM:
				setAsciiStream(parameterIndex, (InputStream) x, parameterLength);
				return;

			case BINARY_STREAM:
				setBinaryStream(parameterIndex,(InputStream) x, parameterLength);
				return;

			case CHARACTER_STREAM:
				setCharacterStream(parameterIndex, (Reader)x, parameterLength);
				return;

			case OBJECT:
				setObject(parameterIndex,x);
				return;

            case STRING:
				String string = (String)x;
				setString(parameterIndex, string);
				return;
		}
		throw new RuntimeException();
	}

	/**
	 * Same replay as updateStatement but onto the insert row of rs; NULL needs no SQL type here.
	 */
	private static void updateResultSet(final ResultSet rs, final int parameterIndex, final int parameterType, final long parameterLength, final Object x) throws SQLException {
		switch (parameterType) {
			case BYTE:
				rs.updateByte(parameterIndex, (Byte)x);
				return;

			case BIG_DECIMAL:
				rs.updateBigDecimal(parameterIndex, (BigDecimal) x);
				return;

			case ARRAY:
				rs.updateArray(parameterIndex, (Array) x);
				return;

			case BLOB:
				rs.updateBlob(parameterIndex, (Blob) x);
				return;

			case CLOB:
				rs.updateClob(parameterIndex, (Clob) x);
				return;

			case DATE:
				rs.updateDate(parameterIndex, (Date) x);
				return;

			case REF:
				rs.updateRef(parameterIndex, (Ref) x);
				return;

			case TIME:
				rs.updateTime(parameterIndex, (Time) x);
				return;

			case TIMESTAMP:
				rs.updateTimestamp(parameterIndex, (Timestamp) x);
				return;

			case DOUBLE:
				rs.updateDouble(parameterIndex, (Double) x);
				return;

			case FLOAT:
				rs.updateFloat(parameterIndex, (Float) x);
				return;

			case INTEGER:
				rs.updateInt(parameterIndex, (Integer) x);
				return;

			case NULL:
				rs.updateNull(parameterIndex);
				return;

			case LONG:
				rs.updateLong(parameterIndex, (Long) x);
				return;

			case SHORT:
				rs.updateShort(parameterIndex, (Short) x);
				return;

			case BOOLEAN:
				rs.updateBoolean(parameterIndex, (Boolean) x);
				return;

			case BYTES:
				rs.updateBytes(parameterIndex, (byte[]) x);
				return;

			case ASCII_STREAM:
				rs.updateAsciiStream(parameterIndex, (InputStream) x, parameterLength);
				return;

			case BINARY_STREAM:
				// The binary stream length is narrowed to int for this overload.
				rs.updateBinaryStream(parameterIndex, (InputStream) x, (int)(long) parameterLength);
				return;

			case CHARACTER_STREAM:
				rs.updateCharacterStream(parameterIndex, (Reader)x, parameterLength);
				return;

			case OBJECT:
				rs.updateObject(parameterIndex,x);
				return;

			case STRING:
				String string = (String)x;
				rs.updateString(parameterIndex, string);
				return;
		}
		throw new RuntimeException();
	}

	/**
	 * True once the connection returns a different native connection object than
	 * oldNativeConnection.
	 */
	private boolean isReconnected() {
		return oldNativeConnection != connection.getNativeConnection();
	}


	/**
	 * Records a value in both this class's arrays and the superclass's at index parameterIndex -
	 * 1. The length is the size estimate summed against the 262144 limit. An index past the number
	 * of placeholders throws SQLException.
	 */
	private void setParameter(int type, int parameterIndex, Object value, int length) throws SQLException {
		if (parameterIndex > parameterValues.length)
			throw new SQLException("Specified parameter index " + parameterIndex + " not in prepared statement sql:" + value + ':' + super.getKey().getSql());

		int i = parameterIndex - 1;
		parameterTypes[i] = type;
		parameterValues[i] = value;
		parameterLengths[i] = length;

		// also set in the super class
		super.parameterTypes[i] = type;
		super.parameterObjects[i] = value;
		super.parameterLengths[i] = length;
	}

	/**
	 * Closes the cached insert objects first, then the statement itself; a second close returns at
	 * once.
	 */
	@Override public void close() {
		// clean up insert statement just before closing of prepared statement with insert
		if (super.isClosed())
			return;

		// Skipped after a reconnect, since these objects belong to the old native connection.
		if (insertResultSet != null && !isReconnected()) {
			if (atInsertRow) {
				try {
					insertResultSet.cancelInsertRow();
				}
				catch (SQLException e)
				{
					// If the pending insert row can't be cancelled, the connection is marked dead
					// instead of the error being thrown; close throws nothing.
					getConnection().markDead();
				}
				atInsertRow = false;
			}
			insertResultSet.close();
			insertResultSet = null;
		}

		if (insertPreparedStatement != null && !isReconnected()) {
			insertPreparedStatement.close();
			insertPreparedStatement = null;
		}
		super.close();
	}

	// ===================================================================================
	// ===================================================================================
	// Statement methods
	// ===================================================================================
	// ===================================================================================
	@Override public boolean execute() throws SQLException {
		// Non-insert statements use the superclass; insert mode returns false because no result
		// set is produced.
		if (insertSql == null)
			return super.execute();

		// checkWritable and the listener run before any stored value is written.
		checkWritable();
		connection.getDataSource().getExecuteUpdateListener().beforeExecute(this);

		try {
			executeInsertStatement();
            return false;
		}
		catch (SQLException e) {
			// Unique violations are recognised by message text and rethrown as
			// SQLUniqueConstraintViolationException; every failure gets the SQL with its
			// parameters appended.
			if  (isUniqueConstraintViolation(e))
				throw new SQLUniqueConstraintViolationException(ExceptionUtils.getMessage(e)+':'+getSqlWithParameters(),  e);
			throw new SQLException(ExceptionUtils.getMessage(e) + ':' + getSqlWithParameters(), e);
		}
		catch (Exception e) {
			// Non-SQL failures, such as a ClassCastException from a stored value of the wrong
			// type, are wrapped as SQLException too.
			throw new SQLException(ExceptionUtils.getMessage(e) + ':' + getSqlWithParameters(), e);
		}
	}

	@Override
	public int executeUpdate() throws SQLException {
		if (insertSql == null)
			return super.executeUpdate();

		checkWritable();
		connection.getDataSource().getExecuteUpdateListener().beforeExecute(this);

		try {
			executeInsertStatement();
            // Reports one row per call in insert mode, since each call inserts a single row.
            return 1;
		}
		catch (SQLException e) {
			if  (isUniqueConstraintViolation(e))
				throw new SQLUniqueConstraintViolationException(ExceptionUtils.getMessage(e)+':'+getSqlWithParameters(),  e);
			throw new SQLException(ExceptionUtils.getMessage(e) + ':' + getSqlWithParameters(), e);
		}
		catch (Exception e) {
			throw new SQLException(ExceptionUtils.getMessage(e) + ':' + getSqlWithParameters(), e);
		}
	}

	// ===================================================================================
	// ===================================================================================
	// PreparedStatement methods
	// ===================================================================================
	// ===================================================================================
	@Override
	public void setByte(int parameterIndex, byte x) throws SQLException {
		if (insertSql == null) {
			super.setByte(parameterIndex, x);
			return;
		}
		// Lengths are size estimates fed to the 262144 limit: 1 for a byte or boolean, 2 for a
		// short, 4 for an int, 8 for wider numbers and timestamps, the element count for text and
		// bytes.
		setParameter(BYTE, parameterIndex, x, 1);
	}

	@Override
	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
		if (insertSql == null) {
			super.setBigDecimal(parameterIndex, x);
			return;
		}
		setParameter(BIG_DECIMAL, parameterIndex, x, 8);
	}

	@Override
	public void setURL(int parameterIndex, URL x) throws SQLException {
		if (insertSql == null) {
			super.setURL(parameterIndex, x);
			return;
		}
		// URLs are refused in insert mode, as are unicode streams, typed setObject and setNull
		// with a type name.
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public void setArray(int i, Array x) throws SQLException {
		if (insertSql == null) {
			super.setArray(i, x);
			return;
		}
		setParameter(ARRAY, i, x, 1000000); // don't know the length of the array, set length above limit
	}

	@Override
	public void setBlob(int i, Blob x) throws SQLException {
		if (insertSql == null) {
			super.setBlob(i, x);
			return;
	    }
		// Blob and clob lengths are narrowed to int; a null value counts as 0.
		setParameter(BLOB, i, x, (int)(x == null ? 0 : x.length()));
	}

	@Override
	public void setClob(int i, Clob x) throws SQLException {
		if (insertSql == null) {
			super.setClob(i, x);
			return;
	    }
		setParameter(CLOB, i, x, (int)(x == null ? 0 : x.length()));
	}

	@Override public void setRef(int i, java.sql.Ref x) throws SQLException {
		if (insertSql == null) {
			super.setRef(i, x);
			return;
	    }
		setParameter(REF, i, x, 4);
	}

	@Override
	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
		// The supported-period check applies in both modes and comes before any rounding.
		if (x != null && !connection.getDataSource().getSupportedTimeStampPeriod().contains(x.getTime()))
			throw new SQLException(x + " not supported");

		if (insertSql == null) {
			super.setTimestamp(parameterIndex, x);
		}
		else {
			if (x != null) {
				long time = x.getTime();
				// Rounding applies only in insert mode; a new Timestamp is built from the possibly
				// rounded milliseconds, so the caller's object is left as it was.
				if (connection.getDataSource().isRoundTimeToSeconds())
					time = DateUtils.roundTimeToWholeSeconds(time);
				x = new  Timestamp(time);
			}
			setParameter(TIMESTAMP, parameterIndex, x, 8);
		}
	}

	@Override
	public void setDouble(int parameterIndex, double x) throws SQLException {
		if (insertSql== null)
		{
			super.setDouble(parameterIndex, x);
			return;
		}
		setParameter(DOUBLE, parameterIndex, new Double(x), 8);
	}

	@Override
	public void setFloat(int parameterIndex, float x) throws SQLException {
		if (insertSql== null)
		{
			super.setFloat(parameterIndex, x);
			return;
		}
		setParameter(FLOAT, parameterIndex, new Float(x), 8);
	}

	@Override
	public void setInt(int parameterIndex, int x) throws SQLException {
		if (insertSql == null) {
			super.setInt(parameterIndex, x);
			return;
	    }
		setParameter(INTEGER, parameterIndex, x, 4);
	}
	
	@Override public void setNull(int parameterIndex, int sqlType) throws SQLException {
		if (insertSql== null)
		{
			super.setNull(parameterIndex, sqlType);
			return;
		}

		// The SQL type is kept for the large-row path; the insert row receives updateNull.
		setParameter(NULL, parameterIndex, null, 0);
		parameterSqlTypes[parameterIndex - 1] = sqlType;
	}

	@Override
	public void setLong(int parameterIndex, long x) throws SQLException {
		if (insertSql== null)
		{
			super.setLong(parameterIndex, x);
			return;
		}
		setParameter(LONG, parameterIndex, new Long(x), 8);
	}

	@Override
	public void setShort(int parameterIndex, short x) throws SQLException {
		if (insertSql== null)
		{
			super.setShort(parameterIndex, x);
			return;
		}
		setParameter(SHORT, parameterIndex, new Short(x), 2);
	}

	@Override
	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		if (insertSql== null)
		{
			super.setBoolean(parameterIndex, x);
			return;
		}
		setParameter(BOOLEAN, parameterIndex, x, 1);
	}

	@Override
	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		if (insertSql== null)
		{
			super.setBytes(parameterIndex, x);
			return;
		}
		int length = x == null ? 0 : x.length;
		setParameter(BYTES, parameterIndex, x, length);
	}

	@Override
	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
		if (insertSql== null)
		{
			super.setAsciiStream(parameterIndex, x, length);
			return;
		}
		setParameter(ASCII_STREAM, parameterIndex, x, length);
	}

	@Override
	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
		if (insertSql== null)
		{
			super.setBinaryStream(parameterIndex, x, length);
			return;
		}
		setParameter(BINARY_STREAM, parameterIndex, x, length);
	}

	@Override
	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException	{
		if (insertSql == null) {
			super.setUnicodeStream(parameterIndex, x, length);
			return;
		}
		throw new SQLException("NOT SUPPORTED");
	}


	@Override
	public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException	{
		if (insertSql== null)
		{
			super.setCharacterStream(parameterIndex, reader, length);
			return;
		}
		setParameter(CHARACTER_STREAM, parameterIndex, reader, length);
	}

	@Override
	public void setObject(int parameterIndex, Object x) throws SQLException	{
		if (insertSql== null)
		{
			super.setObject(parameterIndex, x);
			return;
		}
		// The object's size is unknown, so 1000000 forces the prepared-statement path, as for
		// arrays.
		setParameter(OBJECT, parameterIndex, x, 1000000);
	}

	@Override
	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException	{
		if (insertSql== null)
		{
			super.setObject(parameterIndex, x, targetSqlType);
			return;
		}
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException	{
		if (insertSql== null)
		{
			super.setObject(parameterIndex, x, targetSqlType, scale);
			return;
		}
		throw new SQLException("NOT SUPPORTED");
	}

	@Override
	public void setNull(int paramIndex, int sqlType, String typeName) throws SQLException	{
		if (insertSql== null)
		{
			super.setNull(paramIndex, sqlType, typeName);
			return;
		}
		throw new SQLException("NOT SUPPORTED");
	}

	@Override public void setString(int parameterIndex, String x) throws SQLException {
		if (insertSql== null)
		{
			super.setString(parameterIndex, x);
			return;
		}
		// The length counts chars, not bytes; null counts as 0.
		setParameter(STRING, parameterIndex, x, x == null ? 0 : x.length());
	}

	// ===================================================================================
	// ===================================================================================
	// PreparedStatement / Statement batch methods
	// ===================================================================================
	// ===================================================================================
	@Override
	public int[] executeBatch() throws SQLException {
		// Null until the first addBatch, so an empty array is returned.
		if (executeBatchResult==null)
			return IntArrayUtils.EMPTY_ARRAY;
		// addBatch executes each statement immediately; the collected update counts
		// are returned here as an array of primitive integers
		if (executeBatchResult.isEmpty())
			return IntArrayUtils.EMPTY_ARRAY;
		int[] res = executeBatchResult.toArray();
		// Cleared so the next executeBatch returns only counts added since.
		executeBatchResult.clear();
		return  res;
	}

	@Override
	public int[] executeBatchWhenBufferFull() throws SQLException {
		if (executeBatchResult==null)
			return null;

		// Returns null until at least 100 counts are collected; from 100 on they are handed over
		// and cleared through executeBatch.
		if (executeBatchResult.size()<100)
			return null;

		return executeBatch();
	}

	@Override
	public void addBatch() throws SQLException {
		if (executeBatchResult==null)
			executeBatchResult = new IntArrayList();
		// Runs the row now; if executeUpdate throws, earlier counts stay and none is recorded for
		// this row.
		executeBatchResult.add(executeUpdate());
	}

	@Override
	public void addBatch(String sql) throws SQLException {
		if (executeBatchResult==null)
			executeBatchResult = new IntArrayList();
		executeBatchResult.add(executeUpdate(sql));
	}

	@Override
	public void clearBatch() throws SQLException {
		// Checked first, even when no batch exists.
		checkResultSetClosed();
		if (executeBatchResult==null)
			return;
		executeBatchResult.clear();
	}



	// =================================================================================
	protected boolean isUniqueConstraintViolation(SQLException e){
		String message = e.getMessage();
		if (message == null)
			return false;
		// Matched on message text; a null message means no violation.
		return message.contains("they would create duplicate values");
	}


	/**
	 * Closes the native statement once; ClosedStatement.INSTANCE marks that this was done, so a
	 * repeat call only logs an error.
	 */
	protected void closePermanent() {
		if (nativeStatement==ClosedStatement.INSTANCE) {
			if (log.isEnabledFor(Level.ERROR))
				log.error("closePermanent already called");
			return;
		}
		try {nativeStatement.close();	} catch (Exception e) {
			if (!connection.isDead())
				if (log.isDebugEnabled()) {
					// Close failures are logged at debug only while the connection is alive, and
					// not when the message contains "ComPtr is 0".
					if (!e.getMessage().contains("ComPtr is 0"))
						log.debug(e.getMessage(), e);
				}
		}
		finally {
			// Set in finally so the marker is in place even if close threw.
			nativeStatement=ClosedStatement.INSTANCE;
		}
	}
	
	

}
