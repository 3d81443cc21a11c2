/*
 * Collects JDBC updateXxx calls on a Firebird result set into per-column value and type arrays,
 * then turns them into generated INSERT or UPDATE statements. A type code of -1 marks a column as
 * untouched, and only touched columns appear in the SQL, in column order. insertRow and updateRow
 * each keep one prepared statement and reuse it while the set of type codes matches the snapshot
 * taken when its SQL was built. For UPDATE, the WHERE clause is built from the table's primary
 * keys, bound from the current row's values. moveToInsertRow, moveToCurrentRow and both write
 * methods clear the pending values; close closes the cached statements.
 */
package nl.ixvodex.libx.firebird;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Arrays;

import nl.ixvodex.util.sql.DefaultExtendedResultSet;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.SqlUtils;

import org.firebirdsql.jdbc.FBBlob;

public class FirebirdExtendedResultSet extends DefaultExtendedResultSet {

    /**
     * Each cached statement is reused for as long as columnTypes matches the snapshot array of the
     * same kind, and is closed when its SQL is regenerated or the result set closes.
     */
    private ExtendedPreparedStatement insertPreparedStatement = null;
    private ExtendedPreparedStatement updatePreparedStatement = null;
    /**
     * Loaded on the first updateRow and kept for the life of this result set; the indices are
     * 1-based result set column positions from findColumn.
     */
    private String[] primaryKeyColumnNames = null;
    private int[] primaryKeyColumnIndices = null;

    /**
     * Pending values indexed by column position minus one; a type code of -1 means the column was
     * not updated, and both arrays are created lazily by initColumnValueCache.
     */
    private Object[] columnValues = null;
    private int[] columnTypes = null;
    private boolean atInsertRow = false;
    private String insertSql = null;
    private String updateSql = null;
    /**
     * Copies of columnTypes taken when the SQL was generated, so using another update method on
     * the same column (updateInt, then updateLong) also forces new SQL.
     */
    private int[] insertPreparedStatementColumnTypes = null;
    private int[] updatePreparedStatementColumnTypes = null;

    //constants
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

    public FirebirdExtendedResultSet(FirebirdExtendedStatement statement) throws SQLException {
        super(statement);
    }

    /**
     * Every pending value is cleared, so an insert starts with no columns set.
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
     * Array sizes come from the metadata column count; the snapshot arrays start as all zeros, the
     * BYTE code, which is why the insertSql and updateSql null checks decide the first SQL
     * generation.
     */
    private void initColumnValueCache() throws SQLException {
        int columnCount = getMetaData().getColumnCount();
        columnValues = new Object[columnCount];
        columnTypes = new int[columnCount];
        insertPreparedStatementColumnTypes = new int[columnCount];
        updatePreparedStatementColumnTypes = new int[columnCount];
        Arrays.fill(columnValues, null);
        Arrays.fill(columnTypes, -1);
    }

    /**
     * Table name comes from column 1's metadata and column names are lowercased; with ID, NAME,
     * AGE and only NAME and AGE set this gives "INSERT INTO t (name, age) VALUES (?, ?)", and with
     * nothing set it gives "() VALUES ()".
     */
    private String generateInsertSql() throws SQLException {
        StringBuilder res = new StringBuilder(100);
        ResultSetMetaData metaData = getMetaData();
        res.append("INSERT INTO ").
                append(metaData.getTableName(1)).
                append(" (");
        //Add columns on which values are set
        boolean addComma = false;
        for (int i = 0, n = metaData.getColumnCount(); i < n; i++) {
            if (columnTypes[i] != (-1)) {
                if (addComma) {
                    res.append(", ");
                }
                res.append(metaData.getColumnName(i + 1).toLowerCase());
                addComma = true;
            }
        }
        res.append(") VALUES (");
        //append array of ?
        addComma = false;
        // Walks the columns in the same order as the name loop, so the n-th placeholder belongs to
        // the n-th set column, the order setParameters binds in.
        for (int i = 0, n = metaData.getColumnCount(); i < n; i++) {
            if (columnTypes[i] != (-1)) {
                if (addComma) {
                    res.append(", ");
                }
                res.append('?');
                addComma = true;
            }
        }
        res.append(')');
        return res.toString();
    }

    /**
     * With NAME set and primary key ID this builds "UPDATE t SET name = ? WHERE id = ?"; SET
     * placeholders come first, then one per key column joined by AND.
     */
    private String generateUpdateSql() throws SQLException {
        StringBuilder res = new StringBuilder(100);
        ResultSetMetaData metaData = getMetaData();
        String tableName = metaData.getTableName(1);
        if (primaryKeyColumnNames == null) {
            primaryKeyColumnNames = SqlUtils.getPrimaryKeys(connection, tableName);
            primaryKeyColumnIndices = new int[primaryKeyColumnNames.length];
            for (int i = 0; i < primaryKeyColumnNames.length; i++) {
                String columnName = primaryKeyColumnNames[i];
                // Each primary key column must be one of this result set's columns, because its
                // 1-based index is used later to read the key value.
                primaryKeyColumnIndices[i] = findColumn(columnName);
            }
        }
        res.append("UPDATE ").append(tableName).append(" SET ");
        boolean addComma = false;
        for (int i = 0, n = metaData.getColumnCount(); i < n; i++) {
            if (columnTypes[i] != (-1)) {
                if (addComma) {
                    res.append(", ");
                }
                res.append(metaData.getColumnName(i + 1).toLowerCase() + " = ?");
                addComma = true;
            }
        }
        res.append(" WHERE ");
        //append primary keys
        addComma = false;
        for (int i = 0; i < primaryKeyColumnNames.length; i++) {
            String columnName = primaryKeyColumnNames[i];
            if (addComma) {
                res.append(" AND ");
            }
            res.append(columnName.toLowerCase() + " = ?");
            addComma = true;
        }
        return res.toString();
    }

    public void insertRow() throws SQLException {
        if (!atInsertRow) {
            throw new SQLException("not at insert row");
        }
        //make sure a fresh preparedstatement is used when necessary
        if (insertSql == null ||  //otherwise, the following comparison makes no sense ;-)
                !Arrays.equals(columnTypes, insertPreparedStatementColumnTypes)) {
            insertSql = generateInsertSql();
            if (insertPreparedStatement != null) {
                insertPreparedStatement.close();
            }
            insertPreparedStatement = null;
            // The snapshot is taken after generation, so the next call compares against the
            // columns this SQL was built for.
            System.arraycopy(columnTypes, 0, insertPreparedStatementColumnTypes, 0, columnTypes.length);
        }
        //get preparedstatement
        if (insertPreparedStatement == null) {
            insertPreparedStatement = connection.prepareStatement(insertSql);
        }
        //set parameters
        setParameters(insertPreparedStatement);
        //cleanup cache
        Arrays.fill(columnTypes, -1);
        Arrays.fill(columnValues, null);

        insertPreparedStatement.execute();
        //reset atInsertRow
        atInsertRow = false;
    }

    /**
     * Same caching scheme as insertRow, but the WHERE parameters are bound from the current row's
     * primary key values.
     */
    public void updateRow() throws SQLException {
        if (atInsertRow) {
            throw new SQLException("can not update at insert row");
        }
        //make sure a fresh preparedstatement is used when necessary
        if (updateSql == null ||  //otherwise, the following comparison makes no sense ;-)
                !Arrays.equals(columnTypes, updatePreparedStatementColumnTypes)) {
            if (updatePreparedStatement != null) {
                updatePreparedStatement.close();
            }
            updatePreparedStatement = null;
            updateSql = generateUpdateSql();
            System.arraycopy(columnTypes, 0, updatePreparedStatementColumnTypes, 0, columnTypes.length);
        }
        //get preparedstatement
        if (updatePreparedStatement == null) {
            updatePreparedStatement = connection.prepareStatement(updateSql);
        }
        //set parameters
        setParameters(updatePreparedStatement);
        // Must run after setParameters and before columnTypes is cleared, because it counts the
        // set columns to find the first WHERE parameter index.
        setPrimaryKeys(updatePreparedStatement);
        //cleanup modification cache
        if (columnTypes != null) {
            Arrays.fill(columnTypes, -1);
            Arrays.fill(columnValues, null);
        }
        updatePreparedStatement.execute();
    }

    /**
     * Parameter indices are 1-based and count set columns only: with columns 2 and 4 set,
     * parameter 1 gets column 2's value and parameter 2 gets column 4's.
     */
    private void setParameters(ExtendedPreparedStatement ps) throws SQLException {
        //columns
        int parameterIndex = 0;
        for (int i = 0; i < columnValues.length; i++) {
            int columnType = columnTypes[i];
            if (columnType != -1) {
                parameterIndex++;
                setParameter(ps, columnType, parameterIndex, columnValues[i]);
            }
        }
    }

    /**
     * Skips past one parameter per set column, then binds one parameter per primary key column in
     * key order.
     */
    private void setPrimaryKeys(ExtendedPreparedStatement ps) throws SQLException {
        int parameterIndex = 0;
        //skip the parameters of the columns that are set
        for (int i = 0; i < columnTypes.length; i++) {
            int columnType = columnTypes[i];
            if (columnType != -1) {
                parameterIndex++;
            }
        }
        //existing or default values for primary keys
        for (int i = 0; i < primaryKeyColumnIndices.length; i++) {
            int columnIndex = primaryKeyColumnIndices[i];
            parameterIndex++;
            // On the insert row the key value comes from the pending arrays; otherwise it is read
            // from the current row with getObject and bound with setObject.
            if (atInsertRow) {
                int columnType = columnTypes[columnIndex - 1];
                Object columnValue = columnValues[columnIndex - 1];
                setParameter(ps, columnType, parameterIndex, columnValue);
            } else {
                ps.setObject(parameterIndex, getObject(columnIndex));
            }
        }
    }

    /**
     * A null value is bound through setObject whatever its code; otherwise the value's class must
     * match the code or the cast throws ClassCastException, and an unknown code throws
     * RuntimeException.
     */
    private static void setParameter(ExtendedPreparedStatement ps, int columnType,
                                     int parameterIndex, Object x) throws SQLException {
        if (x == null) {
            ps.setObject(parameterIndex, null);
            return;
        }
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
                ps.setClobWithString(parameterIndex, (String) x);
                break;
            case TIME:
                ps.setTime(parameterIndex, (Time) x);
                break;
            case TIMESTAMP:
                ps.setTimestamp(parameterIndex, (Timestamp) x);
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
            case NULL:
                ps.setObject(parameterIndex, null);
                break;
            case LONG:
                ps.setLong(parameterIndex, (Long) x);
                break;
            case SHORT:
                ps.setShort(parameterIndex, (Short) x);
                break;
            case BOOLEAN:
                ps.setBoolean(parameterIndex, (Boolean) x);
                break;
            case BYTES:
                ps.setBytes(parameterIndex, (byte[])x);
                break;
            case OBJECT:
                ps.setObject(parameterIndex, x);
                break;
            case STRING:
                ps.setString(parameterIndex, (String) x);
                break;
            default:
                throw new RuntimeException();
        }
    }

    /**
     * Drops all pending values without writing anything, then leaves the insert row.
     */
    public void moveToCurrentRow() throws SQLException {
        if (columnTypes != null) {
            Arrays.fill(columnTypes, -1);
            Arrays.fill(columnValues, null);
        }
        atInsertRow = false;
    }

    /**
     * A SQL NULL blob reports size 0 instead of throwing.
     */
    public long getBlobSize(int columnIndex) throws SQLException {
        Blob blob= getBlob(columnIndex);
        if (blob == null) return 0;
        return blob.length();
    }

        /**
         * Uses the superclass blob, which must be the Firebird driver's FBBlob or the cast fails;
         * returns -1 for a NULL blob, otherwise the driver's blob id.
         */
        public long getBlobHandle(int columnIndex) throws SQLException {
        FBBlob blob= (FBBlob)super.getBlob(columnIndex);
        if (blob == null) return -1;
        return blob.getBlobId();
    }

    //JDBC update methods
    public void updateArray(int columnIndex, Array x) throws SQLException {
        // The methods that throw here reject the call at once and record nothing, so pending
        // values from other columns are kept.
        throw new SQLException("not supported by firebird");
    }

    public void updateAsciiStream(int columnIndex, InputStream x,
                                  int length) throws SQLException {
        throw new SQLException("not supported by firebird");
    }

    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        throw new SQLException("not supported by firebird");
    }

    public void updateBinaryStream(int columnIndex, InputStream x,
                                   int length) throws SQLException {
        throw new SQLException("not supported by firebird");
    }

    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        throw new SQLException("not supported by firebird");
    }
    public void updateBlobWithBytes(int columnIndex, byte[] value) throws SQLException {
        // Stored with the BYTES code, so it is bound with setBytes exactly like updateBytes.
        setColumnValue(BYTES, columnIndex, value);
    }

    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        // Primitives are boxed to fit the Object array; setParameter casts them back to the same
        // wrapper type.
        setColumnValue(BOOLEAN, columnIndex, new Boolean(x));
    }

    public void updateByte(int columnIndex, byte x) throws SQLException {
        setColumnValue(BYTE, columnIndex, new Byte(x));
    }

    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        setColumnValue(BYTES, columnIndex, x);
    }

    public void updateCharacterStream(int columnIndex, Reader x,
                                      int length) throws SQLException {
        throw new SQLException("not supported by firebird");
    }

    public void updateClob(int columnIndex, Clob x) throws SQLException {
        throw new SQLException("not supported by firebird");
    }

    public void updateDate(int columnIndex, Date x) throws SQLException {
        setColumnValue(DATE, columnIndex, x);
    }

    public void updateDouble(int columnIndex, double x) throws SQLException {
        setColumnValue(DOUBLE, columnIndex, new Double(x));
    }

    public void updateFloat(int columnIndex, float x) throws SQLException {
        setColumnValue(FLOAT, columnIndex, new Float(x));
    }

    public void updateInt(int columnIndex, int x) throws SQLException {
        setColumnValue(INTEGER, columnIndex, new Integer(x));
    }

    public void updateLong(int columnIndex, long x) throws SQLException {
        setColumnValue(LONG, columnIndex, new Long(x));
    }

    public void updateNull(int columnIndex) throws SQLException {
        // Marks the column as set, so it appears in the generated SQL and is bound as NULL.
        setColumnValue(NULL, columnIndex, null);
    }

    public void updateObject(int columnIndex, Object x) throws SQLException {
        setColumnValue(OBJECT, columnIndex, x);
    }

    public void updateObject(int columnIndex, Object x, int scale) throws SQLException {
        throw new SQLException("not supported by firebird");
    }

    public void updateRef(int columnIndex, Ref x) throws SQLException {
        throw new SQLException("not supported by firebird");
    }

    public void updateShort(int columnIndex, short x) throws SQLException {
        setColumnValue(SHORT, columnIndex, new Short(x));
    }

    public void updateString(int columnIndex, String x) throws SQLException {
        setColumnValue(STRING, columnIndex, x);
    }

    public void updateTime(int columnIndex, Time x) throws SQLException {
        setColumnValue(TIME, columnIndex, x);
    }

    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        setColumnValue(TIMESTAMP, columnIndex, x);
    }

    public void updateTimestamp(int columnIndex, long time) throws SQLException {
        // The long is taken as epoch milliseconds and wrapped in a Timestamp before being stored.
        updateTimestamp(columnIndex, new Timestamp(time));
    }

    public void updateClobWithString(int columnIndex, String value) throws SQLException {
        // Stored with CLOB_AS_STRING so it is bound through setClobWithString, not setString.
        setColumnValue(CLOB_AS_STRING, columnIndex, value);
    }

    //overridden result set getters
    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        // Reads straight from the native result set, setting the inherited wasNullValid flag
        // first.
        wasNullValid = true;
        return nativeResultSet.getTimestamp(columnIndex);
    }

    //Private Stuff

    private void setColumnValue(int type, int columnIndex, Object value) throws SQLException {
        // Lazily sizes the cache here too, so update methods work without a prior moveToInsertRow;
        // a later call for the same column replaces the earlier value and type.
        if (columnValues == null) {
            initColumnValueCache();
        }
        if (columnIndex > columnValues.length) {
            throw new SQLException("columnIndex " + columnIndex + " > column count " + columnValues.length
                    + value + ':' + statement.getSql());
        }
        int i = columnIndex - 1;
        columnTypes[i] = type;
        columnValues[i] = value;
    }

    public void close() throws SQLException {
        // Cached statements are closed before the superclass closes, and the fields are nulled so
        // they are not reused.
        if (insertPreparedStatement != null) insertPreparedStatement.close();
        if (updatePreparedStatement != null) updatePreparedStatement.close();
        insertPreparedStatement = null;
        updatePreparedStatement = null;
        super.close();
    }
}
