/*
 * Loads every record of a dBase reader into an in-memory result set when the set is constructed.
 * createMetaData first turns the reader's columns into result-set metadata, which goes to the
 * superclass with the file name. The constructor then walks the records and adds one row for each,
 * converting every field string by its column's SQL type. Read and number-parsing failures are
 * rethrown as SQLException naming the file.
 */
package nl.ixvodex.sql.dbase;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Types;

import javax.sql.rowset.RowSetMetaDataImpl;

import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.io.DBaseColumn;
import nl.ixvodex.util.io.DBaseFileReader;

/**
 * The records of a dBase file as a result set, read into memory when it is made.
 */
public class DBaseResultSet extends MemoryResultSet {

    public DBaseResultSet(DBaseFileReader reader) throws SQLException {
        super(createMetaData(reader), reader.getFileName());
        try {
            while (reader.next()) {
                // Each record is staged in the insert row and appended by insertRow only after all
                // its columns are set.
                moveToInsertRow();
                for (int i = 0; i < reader.getColumns(); i++) {
                    final DBaseColumn column = reader.getColumn(i);
                    // JDBC column indexes are 1-based, so reader column 0 becomes result-set
                    // column 1.
                    final int columnIndex = i + 1;
                    final String value = reader.getString(column);
                    // A null field is stored as SQL NULL and skips type conversion.
                    if (value == null) {
                        updateNull(columnIndex);
                        continue;
                    }
                    switch (DBaseFileReader.getSqlType(column)) {
                        case Types.INTEGER:
                            updateInt(columnIndex, Integer.parseInt(value));
                            break;
                        case Types.DOUBLE:
                            updateDouble(columnIndex, Double.parseDouble(value));
                            break;
                        case Types.TIMESTAMP:
                            // The timestamp comes from reader.getDate, not from the string value.
                            updateTimestamp(columnIndex, reader.getDate(column));
                            break;
                        case Types.BOOLEAN:
                            // True when the first character is Y, y, T or t; for example "N" or
                            // "F" gives false.
                            updateBoolean(columnIndex, "YyTt".indexOf(value.charAt(0)) != -1);
                            break;
                        default:
                            updateString(columnIndex, value);
                    }
                }
                insertRow();
            }
        } catch (IOException | NumberFormatException e) {
            throw new SQLException("Can not read " + reader.getFileName() + ": " + e.getMessage(), e);
        }
    }

    private static RowSetMetaDataImpl createMetaData(DBaseFileReader reader) throws SQLException {
        final RowSetMetaDataImpl metaData = new RowSetMetaDataImpl();
        final int count = reader.getColumns();
        metaData.setColumnCount(count);
        for (int i = 0; i < count; i++) {
            final DBaseColumn column = reader.getColumn(i);
            final int columnIndex = i + 1;
            final int type = DBaseFileReader.getSqlType(column);
            metaData.setColumnName(columnIndex, column.getName());
            metaData.setColumnLabel(columnIndex, column.getName());
            metaData.setColumnType(columnIndex, type);
            // Any type other than these four is named VARCHAR, matching the constructor's default
            // string branch.
            metaData.setColumnTypeName(columnIndex, type == Types.INTEGER ? "INTEGER" : type == Types.DOUBLE ? "DOUBLE"
                    : type == Types.TIMESTAMP ? "TIMESTAMP" : type == Types.BOOLEAN ? "BOOLEAN" : "VARCHAR");
            metaData.setColumnDisplaySize(columnIndex, DBaseFileReader.getLength(column));
            metaData.setPrecision(columnIndex, DBaseFileReader.getLength(column));
            metaData.setScale(columnIndex, DBaseFileReader.getDecimalCount(column));
            // Every column is marked nullable because any field may read as null.
            metaData.setNullable(columnIndex, RowSetMetaDataImpl.columnNullable);
        }
        return metaData;
    }
}
