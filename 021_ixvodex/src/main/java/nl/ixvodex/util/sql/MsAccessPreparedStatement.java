/*
 * Turns INSERT statements whose VALUES list holds only placeholders into row inserts through an
 * updatable result set, and passes every other statement to the superclass. The constructors call
 * checkInsertSql, which sets insertSql to a SELECT over the same table and fields only when the
 * INSERT qualifies; the setters and execute methods then branch on whether insertSql is null. On
 * the insert path each setter buffers a type tag and value. Each execute replays them onto the
 * insert row of a cached result set, then calls insertRow. The cached statement and result set are
 * reused across executions and dropped when the connection's native connection object changes.
 */
package nl.ixvodex.util.sql;

import com.inzoom.ado.Properties;
import com.inzoom.jdbcado.JdbcAdoPackageScopeAccessor;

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
import java.util.Calendar;
import java.util.TimeZone;

import nl.ixvodex.util.TextUtils;

public class MsAccessPreparedStatement extends DefaultPreparedStatement
{
	/**
	 * Native connection that the cached insert objects were created on; compared by reference in
	 * isReconnected to detect a reconnect.
	 */
	private Connection nativeConnection = null;
	private ExtendedConnection connection;
	/**
	 * Statement for insertSql, prepared forward-only and updatable; it survives close() and is
	 * released only by closePermanent or a reconnect.
	 */
	private MsAccessPreparedStatement insertPreparedStatement = null;
	/**
	 * Result set opened from insertPreparedStatement and kept positioned for inserts between
	 * executions; close() releases it.
	 */
	private MsAccessResultSetPlus insertResultSet = null;
	/**
	 * Non-null only when checkInsertSql accepted the statement; every setter and execute method
	 * switches to the buffering path on it.
	 */
	private String insertSql = null;
	/**
	 * The three parameter arrays are indexed by JDBC parameter index minus one; a type of -1 means
	 * the parameter has not been set since construction.
	 */
	private Object[] parameterValues;
	private int[] parameterTypes;
	private int[] parameterLengths;
	/**
	 * True while insertResultSet sits on its insert row, so moveToInsertRow is not repeated;
	 * cleared after a successful insertRow.
	 */
	private boolean atInsertRow = false;

	/**
	 * Type tags stored in parameterTypes and dispatched in executeInsertStatement; they must stay
	 * distinct from the unset marker -1.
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

	/**
	 * Leaves insertSql null, so the statement runs normally, on any early return: the prefix is
	 * not exactly uppercase or lowercase INSERT INTO, there is no VALUES or no opening bracket,
	 * the counts differ, or a value is not a lone ?. Needs connection already assigned, because it
	 * calls the connection's SQL preprocessor.
	 */
	private void checkInsertSql(String sql) throws SQLException
	{
		if (!sql.startsWith("INSERT INTO") && !sql.startsWith("insert into"))
			return;
		sql = connection.getSqlPreprocessor().process(sql);
		// Takes the last occurrence, trying uppercase VALUES first and lowercase only if none is
		// found.
		int posValues = sql.lastIndexOf("VALUES");
		if (posValues == -1)
			posValues = sql.lastIndexOf("values");
		if (posValues == -1)
			return;
		// sql1 runs from just after the INSERT INTO keyword up to VALUES, so it holds the table
		// name and the bracketed field list.
		String sql1 = sql.substring("INSERT INTO".length(), posValues);
		String sql2 = sql.substring(posValues);
		int posBracketOpen = sql1.indexOf('(');
		if (posBracketOpen == -1)
			return;
		String tableName = sql1.substring(0, posBracketOpen).trim();
		String fieldsSql = TextUtils.getTextBetweenChars(sql1, '(', ')');
		String valuesSql = TextUtils.getTextBetweenChars(sql2, '(', ')');
		String[] fields = TextUtils.splitString(fieldsSql,',');
		String[] values = TextUtils.splitString(valuesSql,',');
		// A field list and a value list of different lengths cannot be matched column by column,
		// so the statement is left to the superclass.
		if (fields.length != values.length)
			return;
		int valueCount = 0;
		for (int i = 0; i < values.length; i++)
		{
			// A literal or expression in any position disqualifies the statement, since only
			// placeholders can be filled from the buffered parameters.
			if (!values[i].trim().equals("?"))
				return;
			valueCount++;
		}
		//It is an insert sql statement that lends itself as a candidate for an optimized implementation
		insertSql = "SELECT "+fieldsSql+" FROM "+tableName;
		// Example: INSERT INTO orders (id, name) VALUES (?, ?) gives insertSql SELECT id, name
		// FROM orders and arrays of length 2.
		parameterValues = new Object[valueCount];
		parameterTypes = new int[valueCount];
		parameterLengths = new int[valueCount];
		Arrays.fill(parameterTypes, -1);
	}

	private void executeInsertStatement() throws SQLException
	{
		// Refuses to insert while any parameter is still -1; the index in the message is
		// zero-based.
		for (int i = 0; i < parameterValues.length; i++)
			if (parameterTypes[i] == -1)
				throw new SQLException("Parameter "+i+" not set for prepared statement:"+super.getKey().sql);
		// After a reconnect the cached objects belong to the old native connection, so they are
		// dropped without closing; recording the new native connection makes later checks pass
		// until it changes again.
		if (isReconnected())
		{
			insertPreparedStatement = null;
			insertResultSet = null;
			nativeConnection = connection.getNativeConnection();
			atInsertRow = false;
		}
		// The prepared SQL is a SELECT, so the new statement's own insertSql stays null and it
		// executes normally; the cast requires getConnection() to hand out statements of this
		// class.
		if (insertPreparedStatement == null)
			insertPreparedStatement = (MsAccessPreparedStatement)getConnection().prepareStatement(insertSql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
		if (insertResultSet == null)
			insertResultSet = (MsAccessResultSetPlus)insertPreparedStatement.executeQuery();

		ResultSet rs = insertResultSet;
		// After a failed insertRow the flag stays true, so the next execution overwrites the
		// pending insert row instead of moving again.
		if (!atInsertRow)
		{
			rs.moveToInsertRow();
			atInsertRow = true;
		}
		// Column index i+1 lines up with parameter i+1 because insertSql selects the fields in the
		// same order as the placeholders.
		for (int i = 0; i < parameterValues.length; i++)
		{
			Object x = parameterValues[i];
			int parameterIndex = i+1;
			// Each cast relies on the setter having stored the matching wrapper or object type for
			// that tag.
			switch (parameterTypes[i])
			{
				case BYTE:
					rs.updateByte(parameterIndex, ((Byte) x).byteValue());
					break;
				case BIG_DECIMAL:
					rs.updateBigDecimal(parameterIndex, (BigDecimal)x);
					break;
				case ARRAY:
					rs.updateArray(parameterIndex, (Array)x);
					break;
				case BLOB:
					rs.updateBlob(parameterIndex, (Blob)x);
					break;
				case CLOB:
					rs.updateClob(parameterIndex, (Clob)x);
					break;
				case DATE:
					rs.updateDate(parameterIndex, (Date)x);
					break;
				case REF:
					rs.updateRef(parameterIndex, (Ref)x);
					break;
				case TIME:
					rs.updateTime(parameterIndex, (Time)x);
					break;
				case TIMESTAMP:
					rs.updateTimestamp(parameterIndex, (Timestamp)x);
					break;
				case DOUBLE:
					rs.updateDouble(parameterIndex, ((Double) x).doubleValue());
					break;
				case FLOAT:
					rs.updateFloat(parameterIndex, ((Float) x).floatValue());
					break;
				case INTEGER:
					rs.updateInt(parameterIndex, ((Integer) x).intValue());
					break;
				case NULL:
					rs.updateNull(parameterIndex);
					break;
				case LONG:
					rs.updateLong(parameterIndex, ((Long) x).longValue());
					break;
				case SHORT:
					rs.updateShort(parameterIndex, ((Short) x).shortValue());
					break;
				case BOOLEAN:
					rs.updateBoolean(parameterIndex, ((Boolean) x).booleanValue());
					break;
				case BYTES:
					rs.updateBytes(parameterIndex, (byte[])x);
					break;
				case ASCII_STREAM:
					rs.updateAsciiStream(parameterIndex, (InputStream)x, parameterLengths[i]);
					break;
				case BINARY_STREAM:
					rs.updateBinaryStream(parameterIndex, (InputStream)x, parameterLengths[i]);
					break;
				case CHARACTER_STREAM:
					rs.updateCharacterStream(parameterIndex, (Reader)x, parameterLengths[i]);
					break;
				case OBJECT:
					rs.updateObject(parameterIndex, x);
					break;
				case STRING:
					rs.updateString(parameterIndex, (String)x);
					break;
				// Unreachable for values stored by the setters here; -1 was rejected by the check
				// at the top.
				default:
					throw new RuntimeException();
			}
		}

		try
		{
			// atInsertRow is cleared only when insertRow succeeds; the catch rethrows the
			// exception unchanged.
			rs.insertRow();
			atInsertRow = false;
		}
		catch (SQLException e)
		{
			throw e;
		}

	}

	private boolean isReconnected()
	{
		// Reference comparison: any different native connection object counts as a reconnect.
		return nativeConnection != connection.getNativeConnection();
	}

	/**
	 * Checks only the upper bound; buffered values persist across executions, so parameters not
	 * set again are reused by the next insert.
	 */
	private void setParameter(int type, int parameterIndex, Object value) throws SQLException
	{
		if (parameterIndex > parameterValues.length)
			throw new SQLException("Specified parameter index "+parameterIndex+" not in prepared statement sql:"+value+":"+super.getKey().sql);
		int i = parameterIndex-1;
		parameterTypes[i] = type;
		parameterValues[i] = value;
	}

	/**
	 * Same as the three-argument form, but also stores the length passed later to the update
	 * stream call.
	 */
	private void setParameter(int type, int parameterIndex, Object value, int length) throws SQLException
	{
		if (parameterIndex > parameterValues.length)
			throw new SQLException("Specified parameter index "+parameterIndex+" not in prepared statement sql:"+value+":"+super.getKey().sql);
		int i = parameterIndex-1;
		parameterTypes[i] = type;
		parameterValues[i] = value;
		parameterLengths[i] = length;
	}

	/**
	 * Cancels a pending insert row and closes the cached result set, but keeps
	 * insertPreparedStatement for reuse; after a reconnect the stale result set is left alone and
	 * only dropped by the next insert.
	 */
	public void close() throws SQLException
	{
		if (super.isClosed())
			return;
		if (insertResultSet != null && !isReconnected())
		{
			if (atInsertRow)
			{
				insertResultSet.cancelInsertRow();
				atInsertRow = false;
			}
			insertResultSet.close();
			insertResultSet = null;
		}
		super.close();
	}

	/**
	 * Unlike close(), also releases the cached insert statement before the superclass closes
	 * permanently.
	 */
	void closePermanent() throws SQLException
	{
		if (insertPreparedStatement != null)
			insertPreparedStatement.close();
		insertPreparedStatement = null;
		super.closePermanent();
	}

	/**
	 * The execute update listener is notified before the insert, as for other updates; false tells
	 * the caller there is no result set.
	 */
	public boolean execute() throws SQLException
	{
		if (insertSql == null)
			return super.execute();
		connection.getExecuteUpdateListener().beforeExecute(this);
		executeInsertStatement();
		return false;
	}

	/**
	 * Returns 1 because each call inserts exactly one row when insertRow succeeds.
	 */
	public int executeUpdate() throws SQLException
	{
		if (insertSql == null)
			return super.executeUpdate();
		connection.getExecuteUpdateListener().beforeExecute(this);
		executeInsertStatement();
		return 1;
	}

	/**
	 * Each setter below has the same shape: the superclass call when insertSql is null, otherwise
	 * a buffered value with its tag, or an SQLException for forms the insert path does not handle.
	 */
	public void setByte(int parameterIndex, byte x) throws SQLException
	{
		if (insertSql == null)
			super.setByte(parameterIndex, x);
		else
			setParameter(BYTE, parameterIndex, new Byte(x));
	}

	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException
	{
		if (insertSql == null)
			super.setBigDecimal(parameterIndex, x);
		else
			setParameter(BIG_DECIMAL, parameterIndex, x);
	}

	public void setURL(int parameterIndex, URL x) throws SQLException
	{
		if (insertSql == null)
			super.setURL(parameterIndex, x);
		else
			throw new SQLException("NOT SUPPORTED");
	}

	public void setArray(int i, Array x) throws SQLException
	{
		if (insertSql == null)
			super.setArray(i, x);
		else
			setParameter(ARRAY, i, x);
	}

	public void setBlob(int i, Blob x) throws SQLException
	{
		if (insertSql == null)
			super.setBlob(i, x);
		else
			setParameter(BLOB, i, x);
	}

	public void setClob(int i, Clob x) throws SQLException
	{
		if (insertSql == null)
			super.setClob(i, x);
		else
			setParameter(CLOB, i, x);
	}

	public void setDate(int parameterIndex, Date x) throws SQLException
	{
		if (insertSql == null)
			super.setDate(parameterIndex, x);
		else
			setParameter(DATE, parameterIndex, x);
	}

	public void setRef(int i, Ref x) throws SQLException
	{
		if (insertSql == null)
			super.setRef(i, x);
		else
			setParameter(REF, i, x);
	}

	public void setTime(int parameterIndex, Time x) throws SQLException
	{
		if (insertSql == null)
			super.setTime(parameterIndex, x);
		else
			setParameter(TIME, parameterIndex, x);
	}

	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException
	{
		if (insertSql == null)
			super.setTimestamp(parameterIndex, x);
		else
			setParameter(TIMESTAMP, parameterIndex, x);
	}

	/**
	 * On the insert path the Calendar is ignored and the value is stored as a plain DATE; the TIME
	 * and TIMESTAMP forms below do the same.
	 */
	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException
	{
		if (insertSql == null)
			super.setDate(parameterIndex, x, cal);
		else
			setParameter(DATE, parameterIndex, x);
	}

	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException
	{
		if (insertSql == null)
			super.setTime(parameterIndex, x, cal);
		else
			setParameter(TIME, parameterIndex, x);
	}

	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException
	{
		if (insertSql == null)
			super.setTimestamp(parameterIndex, x, cal);
		else
			setParameter(TIMESTAMP, parameterIndex, x);
	}

	public void setDouble(int parameterIndex, double x) throws SQLException
	{
		if (insertSql == null)
			super.setDouble(parameterIndex, x);
		else
			setParameter(DOUBLE, parameterIndex, new Double(x));
	}

	public void setFloat(int parameterIndex, float x) throws SQLException
	{
		if (insertSql == null)
			super.setFloat(parameterIndex, x);
		else
			setParameter(FLOAT, parameterIndex, new Float(x));
	}

	public void setInt(int parameterIndex, int x) throws SQLException
	{
		if (insertSql == null)
			super.setInt(parameterIndex, x);
		else
			setParameter(INTEGER, parameterIndex, new Integer(x));
	}

	/**
	 * sqlType is discarded on the insert path; updateNull needs only the column index.
	 */
	public void setNull(int parameterIndex, int sqlType) throws SQLException
	{
		if (insertSql == null)
			super.setNull(parameterIndex, sqlType);
		else
			setParameter(NULL, parameterIndex, null);
	}

	public void setLong(int parameterIndex, long x) throws SQLException
	{
		if (insertSql == null)
			super.setLong(parameterIndex, x);
		else
			setParameter(LONG, parameterIndex, new Long(x));
	}

	public void setShort(int parameterIndex, short x) throws SQLException
	{
		if (insertSql == null)
			super.setShort(parameterIndex, x);
		else
			setParameter(SHORT, parameterIndex, new Short(x));
	}

	public void setBoolean(int parameterIndex, boolean x) throws SQLException
	{
		if (insertSql == null)
			super.setBoolean(parameterIndex, x);
		else
			setParameter(BOOLEAN, parameterIndex, new Boolean(x));
	}

	public void setBytes(int parameterIndex, byte[] x) throws SQLException
	{
		if (insertSql == null)
			super.setBytes(parameterIndex, x);
		else
		{
			// Passes the byte count to setBlobSize before buffering, using 0 for a null array.
			setBlobSize(x == null ? 0 : x.length);
			setParameter(BYTES, parameterIndex, x);
		}
	}

	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException
	{
		if (insertSql == null)
			super.setAsciiStream(parameterIndex, x, length);
		else
			setParameter(ASCII_STREAM, parameterIndex, x, length);
	}

	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException
	{
		if (insertSql == null)
			super.setBinaryStream(parameterIndex, x, length);
		else
			setParameter(BINARY_STREAM, parameterIndex, x, length);
	}

	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException
	{
		if (insertSql == null)
			super.setUnicodeStream(parameterIndex, x, length);
		else
			throw new SQLException("NOT SUPPORTED");
	}

	public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException
	{
		if (insertSql == null)
			super.setCharacterStream(parameterIndex, reader, length);
		else
			setParameter(CHARACTER_STREAM, parameterIndex, reader, length);
	}

	public void setObject(int parameterIndex, Object x) throws SQLException
	{
		if (insertSql == null)
			super.setObject(parameterIndex, x);
		else
			setParameter(OBJECT, parameterIndex, x);
	}

	/**
	 * Typed setObject forms are rejected on the insert path because only the untyped updateObject
	 * call is replayed.
	 */
	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException
	{
		if (insertSql == null)
			super.setObject(parameterIndex, x, targetSqlType);
		else
			throw new SQLException("NOT SUPPORTED");
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType, int scale) throws SQLException
	{
		if (insertSql == null)
			super.setObject(parameterIndex, x, targetSqlType, scale);
		else
			throw new SQLException("NOT SUPPORTED");
	}

	public void setNull(int paramIndex, int sqlType, String typeName) throws SQLException
	{
		if (insertSql == null)
			super.setNull(paramIndex, sqlType, typeName);
		else
			throw new SQLException("NOT SUPPORTED");
	}

	public void setString(int parameterIndex, String x) throws SQLException
	{
		if (insertSql == null)
			super.setString(parameterIndex, x);
		else
			setParameter(STRING, parameterIndex, x);
	}

	/**
	 * connection is assigned before checkInsertSql runs, since that method reads the connection's
	 * SQL preprocessor.
	 */
	public MsAccessPreparedStatement(ExtendedConnection connection,PreparedStatementFactory.CloseEventListener closeEventListener, StatementKey key) throws SQLException
	{
		super(connection,closeEventListener,key,false,false,null);
		this.connection = connection;
		checkInsertSql(key.sql);
	}

	public MsAccessPreparedStatement(ExtendedConnection connection, PreparedStatementFactory.CloseEventListener closeEventListener, final TimeZone timeZone, StatementKey key) throws SQLException
	{
		super(connection,closeEventListener,timeZone,key,false,false,null);
		this.connection = connection;
		checkInsertSql(key.sql);
	}

	/**
	 * Builds a factory whose create method returns statements of this class without a time zone;
	 * any Throwable during construction is rethrown unchanged through rethrow.
	 */
	public static PreparedStatementFactory getFactory()
	{
		try {
			return new PreparedStatementFactory() {
				public ExtendedPreparedStatement create(ExtendedConnection connnection, CloseEventListener closeEventListener, StatementKey key) throws SQLException
				{
					return new MsAccessPreparedStatement(connnection,closeEventListener,key);
				}
			};
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * The returned factory captures timeZone and passes it to every statement it creates.
	 */
	public static PreparedStatementFactory getFactory(final TimeZone timeZone)
	{
		try {
			return new PreparedStatementFactory() {
				public ExtendedPreparedStatement create(ExtendedConnection connnection, CloseEventListener closeEventListener, StatementKey key) throws SQLException
				{
					return new MsAccessPreparedStatement(connnection,closeEventListener,timeZone,key);
				}
			};
		} catch (Throwable t) {
			throw rethrow(t);
		}

	}

	/**
	 * Reads the ADO command property Append-Only Rowset of the native statement through the
	 * package scope accessor.
	 */
	public boolean isCreatingInsertOnlyResultSet() throws SQLException
	{
		Properties properties = JdbcAdoPackageScopeAccessor.getCommand(super.getNativeStatement()).getProperties();
		return properties.getItem("Append-Only Rowset").getBoolean();
	}

	/**
	 * Sets the same Append-Only Rowset property on the native statement's ADO command.
	 */
	public void setCreatingInsertOnlyResultSet(boolean appendOnly) throws SQLException
	{
		Properties properties = JdbcAdoPackageScopeAccessor.getCommand(super.getNativeStatement()).getProperties();
		properties.getItem("Append-Only Rowset").setBoolean(appendOnly);
	}

	// Rethrows any throwable unchanged without having to declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The cast to T is erased, so the original throwable propagates as is; the
		// RuntimeException return type lets callers write throw rethrow(t).
		throw (T) thrown;
	}
}
