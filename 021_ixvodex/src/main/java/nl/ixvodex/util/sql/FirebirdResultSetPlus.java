/*
 * Buffers column updates in memory and turns them into SQL run on the Firebird connection. Each
 * supported update method records a type tag and a value for one column. insertRow or updateRow
 * then builds an INSERT or UPDATE that covers only the columns that were set, binds the values in
 * column order and executes it. The prepared statement for each kind is cached and rebuilt only
 * when the pattern of set columns and tags changes. Blob reads go through the driver's blob id and
 * the connection's getBlobBytes. moveToInsertRow, moveToCurrentRow, insertRow and updateRow each
 * clear the pending values, so the next row starts with no columns set.
 */
package nl.ixvodex.util.sql;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.TimeZone;

import org.firebirdsql.jdbc.AbstractConnection;
import org.firebirdsql.jdbc.FBBlob;

public class FirebirdResultSetPlus extends DefaultResultSetPlus {
	/**
	 * Offset of the zone from UTC in milliseconds, without daylight saving, as
	 * TimeZone.getRawOffset gives it.
	 */
	private final long timeZoneRawOffset;	
	private ExtendedPreparedStatement insertPreparedStatement = null;
	private ExtendedPreparedStatement updatePreparedStatement = null;
	/**
	 * Primary key names of the table, looked up on the first UPDATE build, with their 1-based
	 * positions in this result set.
	 */
	private String[] primaryKeyColumnNames = null;
	private int[] primaryKeyColumnIndices = null;
	private String insertSql = null;
	private String updateSql = null;
	/**
	 * Pending values per column in 0-based slots, with each column's tag in columnTypes; a tag of
	 * -1 marks a column not set and keeps it out of the SQL.
	 */
	private Object[] columnValues = null;
	private int[] columnTypes = null;
	/**
	 * True between moveToInsertRow and insertRow or moveToCurrentRow; updateRow refuses to run
	 * while it is set.
	 */
	private boolean atInsertRow = false;
	private int batchByteSize = 0;
	/**
	 * Copies of columnTypes taken when each statement was prepared; Arrays.equals against them
	 * decides reuse. Calling updateInt and later updateLong on the same column therefore changes
	 * the tag and prepares the statement again.
	 */
	private int[] insertPreparedStatementColumnTypes = null;
	private int[] updatePreparedStatementColumnTypes = null;
	/**
	 * Tags stored in columnTypes that choose the setter in setParameter; they only need to be
	 * distinct from each other and from -1.
	 */
	private static final int BYTE = 0;
	private static final int BIG_DECIMAL = 1;
	private static final int BLOB = 3;
	private static final int CLOB = 4;
	private static final int CLOB_AS_STRING = 6;
	private static final int DATE = 5;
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
	private static final int OBJECT = 20;
	private static final int STRING = 21;
	
	FirebirdResultSetPlus(ResultSet resultSet, Statement statement, ExtendedConnection connection, TimeZone timeZone) {
		super(resultSet, statement, connection, true, true, Charset.forName("UTF-8"),timeZone);
		this.timeZoneRawOffset = timeZone.getRawOffset();
		
	}

	/**
	 * Each instance created by the returned factory uses the zone given here.
	 */
	public static ResultSetPlusFactory getFactory(final TimeZone timeZone) {
		return new ResultSetPlusFactory() {
			public DefaultResultSetPlus create(ExtendedConnection connection, ResultSet resultSet, Statement statement) {
				return new FirebirdResultSetPlus(resultSet, statement, connection,timeZone);
			}
		};
	}
	
	/**
	 * Builds the cache on first use, then discards anything set before. The fill matters when the
	 * cache already exists, because it may still hold updates made on the current row.
	 */
	public void moveToInsertRow() throws SQLException {
		atInsertRow = true;
		if (columnValues == null) {
			initColumnValueCache();
		}
		Arrays.fill(columnValues, null);
		Arrays.fill(columnTypes, -1);
	}

	/**
	 * Sizes all four arrays from the metadata column count. The snapshot arrays start as zeros,
	 * but they are not compared before a statement exists because the null check on the statement
	 * comes first.
	 */
	private void initColumnValueCache() throws SQLException {
		int columnCount = getMetaData().getColumnCount();
		columnValues = new Object[columnCount];
		columnTypes = new int[columnCount];
		insertPreparedStatementColumnTypes=new int[columnCount];
		updatePreparedStatementColumnTypes=new int[columnCount];
		Arrays.fill(columnValues, null);
		Arrays.fill(columnTypes, -1);
	}

	/**
	 * Targets the table of the first result column and lists, in column order, only columns whose
	 * tag is not -1, lower-cased. With columns 1 and 3 of (ID, NAME, AGE) set, the result is
	 * INSERT INTO T (id, age) VALUES (?, ?), where T is what getTableName(1) returns.
	 */
	private String getInstertSql() throws SQLException {
		StringBuffer res = new StringBuffer(100);
		ResultSetMetaData metaData=getMetaData();
		res.append("INSERT INTO ");
		res.append(metaData.getTableName(1));
		res.append(" (");
		boolean addComma = false;
		int n = metaData.getColumnCount();
		for (int i = 0; i < n; i++) {
			if (columnTypes[i] != -1) {
				if (addComma) {
					res.append(", ");
				}
				res.append(metaData.getColumnName(i + 1).toLowerCase());
				addComma = true;
			}
		}
		// The placeholder loop uses the same test as the column loop, so the number of
		// placeholders matches the column list.
		res.append(") VALUES (");
		addComma = false;
		n = metaData.getColumnCount();
		for (int i = 0; i < n; i++) {
			if (columnTypes[i] != -1) {
				if (addComma) {
					res.append(", ");
				}
				res.append("?");
				addComma = true;
			}
		}
		res.append(")");
		return res.toString();
	}

	/**
	 * On the first call, fetches the key names and resolves each to its position with findColumn,
	 * so every key column must be part of this result set; later calls reuse them. With NAME and
	 * AGE set and key ID, the result is UPDATE T SET name = ?, age = ? WHERE id = ?.
	 */
	private String getUpdateSql() throws SQLException {
		StringBuffer res = new StringBuffer(100);
		ResultSetMetaData metaData=getMetaData();
		String tableName=metaData.getTableName(1);
		if (primaryKeyColumnNames == null) {
			primaryKeyColumnNames = SqlUtils.getPrimaryKeys(getConnection(), tableName);
			primaryKeyColumnIndices = new int[primaryKeyColumnNames.length];
			for (int i = 0; i < primaryKeyColumnNames.length; i++) {
				String columnName = primaryKeyColumnNames[i];
				primaryKeyColumnIndices[i] = findColumn(columnName);
			}
		}
		res.append("UPDATE ");
		res.append(tableName);
		res.append(" SET ");
		boolean addComma = false;
		int n = metaData.getColumnCount();
		for (int i = 0; i < n; i++) {
			if (columnTypes[i] != -1) {
				if (addComma) {
					res.append(", ");
				}
				res.append(metaData.getColumnName(i + 1).toLowerCase() + " = ?");
				addComma = true;
			}
		}
		// Key conditions follow the SET placeholders in the order SqlUtils.getPrimaryKeys returned
		// them, joined by AND.
		res.append(" WHERE ");
		addComma = false;
		for(int i=0;i<primaryKeyColumnNames.length;i++) {
			String columnName=primaryKeyColumnNames[i];
			if (addComma) {
				res.append(" AND ");
			}
			res.append(columnName.toLowerCase() + " = ?");
			addComma = true;	
		}
		return res.toString();
	}
	
	/**
	 * Reuses the cached INSERT while the tag pattern is unchanged; otherwise it closes the cached
	 * INSERT and prepares a new one, snapshotting columnTypes. Values are bound before the cache
	 * is cleared because setParameters reads them. If execute throws, the pending values are
	 * already gone but atInsertRow stays true.
	 */
	public void insertRow() throws SQLException {
		if (!atInsertRow) {
			throw new SQLException("not at insert row");
		}
		if((insertPreparedStatement == null)||(!Arrays.equals(columnTypes, insertPreparedStatementColumnTypes))) {
			if(insertPreparedStatement!=null) {
				insertPreparedStatement.close();
			}
			insertPreparedStatement = getConnection().prepareStatement(getInstertSql());
			System.arraycopy(columnTypes,0,insertPreparedStatementColumnTypes,0,columnTypes.length);
		}
		setParameters(insertPreparedStatement);
		Arrays.fill(columnTypes, -1);
		Arrays.fill(columnValues, null);
		insertPreparedStatement.execute();
		atInsertRow = false;
	}

	public void updateRow() throws SQLException {
		if (atInsertRow) {
			throw new SQLException("can not update at insert row");
		}
		if((updatePreparedStatement == null)||(!Arrays.equals(columnTypes, updatePreparedStatementColumnTypes))) {
			if(updatePreparedStatement!=null) {
				updatePreparedStatement.close();
			}
			// The snapshot is taken after prepare, so the comparison above tracks the SQL that was
			// actually prepared.
			updatePreparedStatement = getConnection().prepareStatement(getUpdateSql());
			System.arraycopy(columnTypes,0,updatePreparedStatementColumnTypes,0,columnTypes.length);
		}		
		setParameters(updatePreparedStatement);
		// Must run before the clear: setPrimaryKeys counts the set columns to find where the WHERE
		// placeholders start, and after a clear it would bind the keys from index 1, over the SET
		// values.
		setPrimaryKeys(updatePreparedStatement);
		if (columnTypes != null) {
			Arrays.fill(columnTypes, -1);
			Arrays.fill(columnValues, null);
		}
		updatePreparedStatement.execute();
	}
	
	/**
	 * Numbers placeholders from 1 over the set columns only, in the same order as the SQL
	 * builders. With columns 2 and 5 set, they bind as parameters 1 and 2.
	 */
	private void setParameters(ExtendedPreparedStatement ps) throws SQLException {
		int parameterIndex = 0;
		for (int i = 0; i < columnValues.length; i++) {
			int columnType=columnTypes[i];
			if (columnType!=-1) {
				parameterIndex++;
				setParameter(ps, columnType, parameterIndex, columnValues[i]);
			}
		}
	}
	
	private void setPrimaryKeys(ExtendedPreparedStatement ps) throws SQLException {
		// the WHERE parameters follow the SET parameters
		int parameterIndex=0;
		// Counting the set columns gives the last SET index; with three set columns the first key
		// binds at 4.
		for (int i = 0; i < columnTypes.length; i++) {
			int columnType=columnTypes[i];
			if (columnType!=-1) {
				parameterIndex++;
			}
		}
		for(int i=0;i<primaryKeyColumnIndices.length;i++) {
			int  columnIndex=primaryKeyColumnIndices[i];
			parameterIndex++;
			if (atInsertRow) {	
				int columnType=columnTypes[columnIndex-1];
				Object columnValue=columnValues[columnIndex-1];
				setParameter(ps,columnType,parameterIndex,columnValue);
			}
			else {
				// On the current row, the key value comes from getObject on the row as read, not
				// from a pending update, so an update that changes a key column still matches the
				// old row.
				ps.setObject(parameterIndex,this.getObject(columnIndex));
			}
		}
	}
	
	/**
	 * A null value binds SQL NULL through setObject whatever the tag. Otherwise the tag picks the
	 * typed setter and casts the value to the wrapper the matching update method stored. An
	 * unknown tag throws RuntimeException.
	 */
	private void setParameter(ExtendedPreparedStatement ps, int columnType, int parameterIndex, Object x) throws SQLException {
		if (x == null) {
			ps.setObject(parameterIndex, null);
		}
		else {
			switch (columnType) {
				case BYTE:
					ps.setByte(parameterIndex, (Byte) x);
					break;
				case BIG_DECIMAL:
					ps.setBigDecimal(parameterIndex, (BigDecimal) x);
					break;
				case BLOB:
					ps.setBlob(parameterIndex, (Blob) x);
					break;
				case CLOB:
					ps.setClob(parameterIndex, (Clob) x);
					break;
				case DATE:
					ps.setDate(parameterIndex, (Date) x);
					break;
				case CLOB_AS_STRING:
					// Text blob values go through the wrapper's setClobWithString rather than
					// setClob.
					ps.setClobWithString(parameterIndex, (String) x);
					break;
				case DOUBLE:
					ps.setDouble(parameterIndex, (Double) x);
					break;
				case FLOAT:
					ps.setFloat(parameterIndex, (Float) x);
					break;
				case INTEGER:
					ps.setInt(parameterIndex, (Integer) x);
					break;
				case LONG:
					ps.setLong(parameterIndex, (Long) x);
					break;
				case NULL:
					ps.setObject(parameterIndex, null);
					break;
				case SHORT:
					ps.setShort(parameterIndex, (Short) x);
					break;
				case BOOLEAN:
					ps.setBoolean(parameterIndex, (Boolean) x);
					break;
				case BYTES:
					ps.setBytes(parameterIndex, (byte[]) x);
					break;
				case OBJECT:
					ps.setObject(parameterIndex, x);
					break;
				case STRING:
					ps.setString(parameterIndex, (String) x);
					break;
				case TIME:
					ps.setTime(parameterIndex, (Time) x);
					break;
				case TIMESTAMP:
					ps.setTimestamp(parameterIndex, (Timestamp) x);
					break;
				default:
					throw new RuntimeException();
			}
		}
	}
	
	/**
	 * Drops pending updates and leaves the insert row. If no update was ever made the arrays are
	 * still null, so the clearing is skipped.
	 */
	public void moveToCurrentRow() throws SQLException {
		if (columnTypes != null) {
			Arrays.fill(columnTypes, -1);
			Arrays.fill(columnValues, null);
		}
		atInsertRow = false;
	}

	/**
	 * Returns null when getBlobHandle reports -1 for SQL NULL; otherwise it reads all bytes by
	 * blob id through the connection.
	 */
	public byte[] getBlobAsBytes(int columnIndex) throws SQLException {
		long blobHandle = getBlobHandle(columnIndex);
		if (blobHandle == -1) return null;
		return getConnection().getBlobBytes(blobHandle);
	}

	public byte[] getBlobAsBytes(String columnName) throws SQLException {
		long blobHandle = getBlobHandle(columnName);
		if (blobHandle == -1) return null;
		return getConnection().getBlobBytes(blobHandle);
	}

	/**
	 * Returns 0 both for SQL NULL and for an empty blob. The cast requires the driver to return
	 * its FBBlob.
	 */
	public long getBlobSize(int columnIndex) throws SQLException {
		FBBlob blob = (FBBlob) getBlob(columnIndex);
		if (blob == null) return 0;
		return blob.length();
	}

	public long getBlobSize(String columnName) throws SQLException {
		FBBlob blob = (FBBlob) getBlob(columnName);
		if (blob == null) return 0;
		return blob.length();
	}

	public boolean isBlobHandleSupported() throws SQLException {
		return true;
	}

	/**
	 * Returns the driver's blob id, or -1 for SQL NULL, reading through super.getBlob.
	 */
	public long getBlobHandle(int columnIndex) throws SQLException {
		FBBlob blob = (FBBlob) super.getBlob(columnIndex);
		if (blob == null) return -1;
		return blob.getBlobId();
	}

	public long getBlobHandle(String columnName) throws SQLException {
		FBBlob blob = (FBBlob) super.getBlob(columnName);
		if (blob == null) return -1;
		return blob.getBlobId();
	}

	/**
	 * Array, stream, BigDecimal, Blob, Clob and Ref updates, and every updateObject form except
	 * the plain index one, are rejected with SQLException; only the tagged setters are buffered.
	 */
	public void updateArray(int columnIndex, Array x) throws SQLException {
		throw new SQLException("not supported by firebird");
	}

	public void updateArray(String columnName, Array x) throws SQLException {
		throw new SQLException("not supported by firebird");
	}

	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
		throw new SQLException("not supported by firebird");
	}

	public void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException {
		throw new SQLException("not supported by firebird");
	}

	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
		throw new SQLException("not supported by firebird");
	}

	public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException {
		throw new SQLException("not supported by firebird");
	}

	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
		throw new SQLException("not supported by firebird");
	}

	public void updateBinaryStream(String columnName, InputStream x, int length) throws SQLException {
		throw new SQLException("not supported by firebird");
	}

	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		throw new SQLException("not supported by firebird");
	}
	
	public void updateBlob(String columnName, Blob x) throws SQLException {
		throw new SQLException("not supported by firebird");
	}

	/**
	 * Blob bytes are buffered under the plain BYTES tag, so they bind through setBytes exactly
	 * like updateBytes.
	 */
	public void updateBlobWithBytes(int columnIndex,byte[] value) throws SQLException {
		setColumnValue(BYTES,columnIndex,value);
	}

	public void updateBlobWithBytes(String columnName, byte[] value) throws SQLException {
		setColumnValue(BYTES,columnName,value);
	}

	
	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		setColumnValue(BOOLEAN,columnIndex,new Boolean(x));
	}

	public void updateBoolean(String columnName, boolean x) throws SQLException {
		setColumnValue(BOOLEAN,columnName,new Boolean(x));
	}

	public void updateByte(int columnIndex, byte x) throws SQLException {
		setColumnValue(BYTE,columnIndex,new Byte(x));
	}

	public void updateByte(String columnName, byte x) throws SQLException {
		setColumnValue(BYTE,columnName,new Byte(x));
	}

	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		setColumnValue(BYTES,columnIndex,x);
	}

	public void updateBytes(String columnName, byte[] x) throws SQLException {
		setColumnValue(BYTES,columnName,x);
	}

	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
		throw new SQLException("not supported by firebird");
	}

	public void updateCharacterStream(String columnName, Reader reader, int length) throws SQLException {
		throw new SQLException("not supported by firebird");
	}

	public void updateClob(int columnIndex, Clob x) throws SQLException {
		throw new SQLException("not supported by firebird");
	}

	public void updateClob(String columnName, Clob x) throws SQLException {
		throw new SQLException("not supported by firebird");
	}

	public void updateDate(int columnIndex, Date x) throws SQLException {
		setColumnValue(DATE,columnIndex,x);	
	}

	public void updateDate(String columnName, Date x) throws SQLException {
		setColumnValue(DATE,columnName,x);	
	}

	public void updateDouble(int columnIndex, double x) throws SQLException {
		setColumnValue(DOUBLE,columnIndex,new Double(x));
	}

	public void updateDouble(String columnName, double x) throws SQLException {
		setColumnValue(DOUBLE,columnName,new Double(x));
	}

	public void updateFloat(int columnIndex, float x) throws SQLException {
		setColumnValue(FLOAT,columnIndex,new Float(x));	
	}

	public void updateFloat(String columnName, float x) throws SQLException {
		setColumnValue(FLOAT,columnName,new Float(x));	
	}

	public void updateInt(int columnIndex, int x) throws SQLException {
		setColumnValue(INTEGER,columnIndex,new Integer(x));	
	}

	public void updateInt(String columnName, int x) throws SQLException {
		setColumnValue(INTEGER,columnName,new Integer(x));	
	}

	public void updateLong(int columnIndex, long x) throws SQLException {
		setColumnValue(LONG,columnIndex,new Long(x));	
	}

	public void updateLong(String columnName, long x) throws SQLException {
		setColumnValue(LONG,columnName,new Long(x));	
	}

	/**
	 * The column is still listed in the SQL and binds SQL NULL.
	 */
	public void updateNull(int columnIndex) throws SQLException {
		setColumnValue(NULL,columnIndex,null);
	}

	public void updateNull(String columnName) throws SQLException {
		setColumnValue(NULL,columnName,null);
	}

	/**
	 * The value is later bound with setObject without any conversion here.
	 */
	public void updateObject(int columnIndex, Object x) throws SQLException {
		setColumnValue(OBJECT,columnIndex,x);
	}

	public void updateObject(int columnIndex, Object x, int scale) throws SQLException {
		throw new SQLException("not supported by firebird");
	}

	public void updateObject(String columnName, Object x) throws SQLException {
		throw new SQLException("not supported by firebird");
	}

	public void updateObject(String columnName, Object x, int scale) throws SQLException {
		throw new SQLException("not supported by firebird");
	}

	public void updateRef(int columnIndex, Ref x) throws SQLException {
		throw new SQLException("not supported by firebird");
	}

	public void updateRef(String columnName, Ref x) throws SQLException {
		throw new SQLException("not supported by firebird");
	}

	public void updateShort(int columnIndex, short x) throws SQLException {
		setColumnValue(SHORT,columnIndex,new Short(x));	
	}

	public void updateShort(String columnName, short x) throws SQLException {
		setColumnValue(SHORT,columnName,new Short(x));	
	}

	public void updateString(int columnIndex, String x) throws SQLException {
		setColumnValue(STRING,columnIndex,x);	
	}

	public void updateString(String columnName, String x) throws SQLException {
		setColumnValue(STRING,columnName,x);	
	}

	public void updateTime(int columnIndex, Time x) throws SQLException {
		setColumnValue(TIME,columnIndex,x);	
	}

	public void updateTime(String columnName, Time x) throws SQLException {
		setColumnValue(TIME,columnName,x);	
	}

	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
		setColumnValue(TIMESTAMP,columnIndex,x);
	}

	public void updateTimestamp(String columnName, Timestamp x) throws SQLException {
		setColumnValue(TIMESTAMP,columnName,x);
	}
	
	/**
	 * Takes milliseconds since the epoch, wraps them in a Timestamp and buffers it like any other
	 * timestamp.
	 */
	public void updateTimestamp(int columnIndex,long time) throws SQLException {
		updateTimestamp(columnIndex,new Timestamp(time));
	}

	public void updateTimestamp(String columnName,long time) throws SQLException {
		updateTimestamp(columnName,new Timestamp(time));
	}
	
	/**
	 * Buffers text meant for a text blob column, later bound with setClobWithString.
	 */
	public void updateClobWithString(int columnIndex,String value) throws SQLException {
		setColumnValue(CLOB_AS_STRING,columnIndex,value);
	}

	public void updateClobWithString(String columnName,String value) throws SQLException {
		setColumnValue(CLOB_AS_STRING,columnName,value);
	}
	
	/**
	 * Builds the cache on first use, so updates on the current row need no earlier call. A 1-based
	 * index maps to slot index minus one, and a later update to the same column replaces both its
	 * tag and its value.
	 */
	private void setColumnValue(int type, int columnIndex, Object value) throws SQLException {
		if (columnValues == null) {
			initColumnValueCache();
		}
		if (columnIndex>columnValues.length) {
			throw new SQLException("columnIndex "+columnIndex+" > column count " +columnValues.length + value +":"+getSql());	
		}
		int i=columnIndex-1;
		columnTypes[i]=type;
		columnValues[i]=value;
	}

	private void setColumnValue(int type, String columnName, Object value) throws SQLException {
		// findColumn turns the name into the 1-based index that the index form expects.
		int columnIndex=findColumn(columnName);
		setColumnValue(type,columnIndex,value);
	}
	
	/**
	 * Closes the two cached statements.
	 */
	public void close() throws SQLException {
		if (insertPreparedStatement!=null) {
			insertPreparedStatement.close();
		}
		if (updatePreparedStatement!=null) {
			updatePreparedStatement.close();
		}
		AbstractConnection fbConnection=(AbstractConnection)getConnection().getNativeConnection();
	}
	
	private String getSql() {
		return "";
	}
    
}
