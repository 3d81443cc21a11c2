/*
 * Builds in-memory JDBC result sets from rows given as String arrays or byte arrays, with column
 * metadata taken from Field descriptors. buildResultSet creates the metadata through
 * createMetaData, then inserts each row by converting every cell with updateFieldValue according
 * to the column's SQL type. Finally it leaves the cursor before the first row. The catalog name
 * given to the constructor is written into the metadata of every column.
 */
package nl.ixvodex.fews.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.sql.RowSetMetaData;
import javax.sql.rowset.RowSetMetaDataImpl;

import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.TextUtils;

/**
 * Utility methods for building results.
 * <p/>
 *
 */
@SuppressWarnings({"HardcodedLineSeparator"})
public class ResultUtils {

    // Copied into each column's metadata; it may be null.
    private String catalogName = null;

    public ResultUtils(final String catalogName) {
        this.catalogName = catalogName;
    }

    // All overloads delegate to the array form, and omitting the table name means null.
    protected RowSetMetaData createMetaData(final ArrayList<Field> columns) throws SQLException {
        return createMetaData(columns.toArray(new Field[columns.size()]), null);
    }

    protected RowSetMetaData createMetaData(final ArrayList<Field> columns, String tableName)
            throws SQLException {
        return createMetaData(columns.toArray(new Field[columns.size()]), tableName);
    }


    protected RowSetMetaData createMetaData(final Field[] columns)
            throws SQLException {
        return createMetaData(columns, null);
    }

    protected RowSetMetaData createMetaData(final Field[] columns, final String tableName)
            throws SQLException {
        final RowSetMetaData metaData = new RowSetMetaDataImpl();
        // JDBC metadata columns are 1-based, hence i + 1 throughout. The label is copied from the
        // name, every column is marked searchable, and the schema is the empty string.
        metaData.setColumnCount(columns.length);

        for (int i = 0; i < columns.length; i++) {
            metaData.setColumnName(i + 1, columns[i].getName());
            metaData.setColumnLabel(i + 1, metaData.getColumnName(i + 1));
            metaData.setColumnType(i + 1, columns[i].getSqlType());
            metaData.setColumnTypeName(i + 1, columns[i].getJavaType());
            metaData.setTableName(i + 1, tableName);
            metaData.setSearchable(i + 1, true);
            metaData.setColumnDisplaySize(i + 1, columns[i].getDisplaySize());
            metaData.setCatalogName(i + 1, catalogName);
            metaData.setSchemaName(i + 1, "");
        }
        return new RowSetMetaDataWrapper(metaData);
    }

    protected static void updateFieldValue(final Field field, final byte[] value, final MemoryResultSet rs,
                                           final int colIx) throws SQLException {
        // LONGVARBINARY bytes are stored exactly as given. Any other type is decoded with the
        // platform default charset and parsed as text. For example, the bytes of "42" in an
        // INTEGER column become 42.
        if (field.getSqlType() == Types.LONGVARBINARY) {
            rs.updateBytes(colIx, value);
            return;
        }
        updateFieldValue(field, new String(value), rs, colIx);
    }

    @SuppressWarnings({"BooleanConstructorCall"})
    protected static void updateFieldValue(final Field field, final String value, final MemoryResultSet rs,
                                           final int colIx) throws SQLException {
        // Parse failures surface as NumberFormatException or IllegalArgumentException, not
        // SQLException, and so does an unsupported type. BOOLEAN is true only for "true" in any
        // case. Any other text, including null, gives false.
        switch (field.getSqlType()) {
            case Types.BIGINT:
                rs.updateLong(colIx, Long.parseLong(value));
                break;
            case Types.BOOLEAN:
                rs.updateObject(colIx, Boolean.parseBoolean(value));
                break;
            case Types.CHAR:
                // CHAR is stored as a byte parsed from numeric text: "65" gives 65, while "A"
                // throws.
                rs.updateByte(colIx, Byte.parseByte(value));
                break;
            case Types.DOUBLE:
                rs.updateDouble(colIx, Double.parseDouble(value));
                break;
            case Types.FLOAT:
                rs.updateFloat(colIx, TextUtils.parseFloat(value));
                break;
            case Types.INTEGER:
                rs.updateInt(colIx, Integer.parseInt(value));
                break;
            case Types.LONGVARBINARY:
                // Re-encoded with the default charset; byte[] input is stored as it is above.
                rs.updateBytes(colIx, value.getBytes());
                break;
            case Types.SMALLINT:
                // SMALLINT is parsed as a full int with no range check against the short range.
                rs.updateInt(colIx, Integer.parseInt(value));
                break;
            case Types.TIMESTAMP:
                // Timestamp.valueOf requires the yyyy-[m]m-[d]d hh:mm:ss[.f...] form.
                rs.updateTimestamp(colIx, Timestamp.valueOf(value));
                break;
            case Types.TINYINT:
                rs.updateByte(colIx, Byte.parseByte(value));
                break;
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.VARCHAR:
                rs.updateString(colIx, value);
                break;
            default:
                throw new IllegalArgumentException("Column type: "
                        + field.getSqlType() + " not supported");
        }
    }

    // An empty list yields a result set with metadata and no rows. Each row may be either byte[][]
    // or String[], independently of the others. A row shorter than columns leaves its trailing
    // cells unset, and a longer row throws ArrayIndexOutOfBoundsException.
    protected ResultSet buildResultSet(final Field[] columns, final List tuples) throws SQLException {
        final RowSetMetaData metaData = createMetaData(columns);
        final MemoryResultSet rs = new MemoryResultSet(metaData, "no sql");

        for (int i = 0; i < tuples.size(); i++) {
            rs.moveToInsertRow();

            final Object tuple = tuples.get(i);

            if (tuple instanceof byte[][]) {
                final byte[][] byteTuple = (byte[][]) tuples.get(i);

                for (int j = 0; j < byteTuple.length; j++) {
                    updateFieldValue(columns[j], byteTuple[j], rs, j + 1);
                }
            } else if (tuple instanceof String[]) {
                final String[] stringTuple = (String[]) tuples.get(i);

                for (int j = 0; j < stringTuple.length; j++) {
                    updateFieldValue(columns[j], stringTuple[j], rs, j + 1);
                }
            } else {
                throw new SQLException("Wrong tuple value. Should be either byte[][] or String[]");
            }

            rs.insertRow();
        }

        // Leaves the insert row and rewinds, so the caller's first next() lands on the first
        // inserted row.
        rs.moveToCurrentRow();
        rs.beforeFirst();

        return rs;
    }
}
