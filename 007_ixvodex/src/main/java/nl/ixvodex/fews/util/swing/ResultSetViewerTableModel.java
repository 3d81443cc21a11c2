/*
 * Presents a scrollable JDBC result set as a read-only Swing table model. The constructor reads
 * column names and SQL types from the metadata once and derives a display class per column. It
 * also counts the rows by jumping to the last one. Each cell read then positions the shared cursor
 * with absolute() and converts the column by its SQL type, so the cursor's position before a call
 * never matters. After the set is closed, or if asking whether it is closed fails, the table
 * reports zero rows.
 */
package nl.ixvodex.fews.util.swing;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FormattedDate;

public class ResultSetViewerTableModel extends AbstractTableModel {
    private final ExtendedResultSet resultSet;
    private final FastDateFormat dateFormat;
    private final String[] columnNames;
    private final Class<?>[] columnClasses;
    private final int[] columnTypes;
    private final int rowCount;

    /**
     * Throws IllegalArgumentException when the result set cannot scroll, because random row access
     * in getValueAt needs a scrollable cursor.
     */
    public ResultSetViewerTableModel(ExtendedResultSet rs, FastDateFormat dateFormat) throws SQLException
    {
        this.dateFormat = dateFormat;

        // The NONE constant skips the getType call and is treated as scroll-insensitive, so it
        // always passes the check below.
        int type = rs == ExtendedResultSet.NONE ? ResultSet.TYPE_SCROLL_INSENSITIVE : rs.getType();
        if(type != ResultSet.TYPE_SCROLL_INSENSITIVE && type != ResultSet.TYPE_SCROLL_SENSITIVE) {
            throw new IllegalArgumentException("!(type == ResultSet.TYPE_SCROLL_INSENSITIVE || type == ResultSet.TYPE_SCROLL_SENSITIVE)");
        }

        this.resultSet = rs;

        final ResultSetMetaData rsmd = rs.getMetaData();

        this.columnNames = getColumnNames(rsmd);
        this.columnTypes = getColumnTypes(rsmd);
        // Column classes depend on the types array, so types must be read first.
        this.columnClasses = getColumnClasses(rsmd, this.columnTypes);
        // last() moves the cursor to the final row, and its row number equals the count: for 25
        // rows it returns 25. For an empty set last() is false and the count is 0. The count is
        // not refreshed later.
        this.rowCount = rs.last() ? rs.getRow() : 0;
    }

    protected int[] getColumnTypes() {
        return columnTypes;
    }

    public Class<?>[] getColumnClasses() {
        return columnClasses;
    }

    public FastDateFormat getDateFormat() {
        return dateFormat;
    }

    public ResultSet getResultSet() {
        return resultSet;
    }

    private static String[] getColumnNames(
            ResultSetMetaData rsmd )
            throws SQLException
    {
        List<String> names = new ArrayList<String>();

        // JDBC columns are numbered from 1, so index i reads column i + 1.
        for( int i = 0, n = rsmd.getColumnCount(); i < n; i++ )
        {
            names.add( rsmd.getColumnName( i + 1 ) );
        }
        return names.toArray( new String[ names.size() ] );
    }

    private static Class<?>[] getColumnClasses( ResultSetMetaData rsmd, int[] columnTypes ) throws SQLException
    {
        // The index c is passed on as zero-based and shifted to a JDBC column only where metadata
        // is read.
        Class[] classes = new Class[ columnTypes.length ];
        for( int c = 0, n = classes.length; c < n; c++ )
        {
            classes[ c ] = getClassForColumnType( rsmd, columnTypes[ c ], c  );
        }
        return classes;
    }

    private static int[] getColumnTypes( ResultSetMetaData rsmd ) throws SQLException
    {
        int[] types = new int[ rsmd.getColumnCount() ];
        for( int c = 0, n = types.length; c < n; c++ )
        {
            types[ c ] = rsmd.getColumnType( c + 1);
        }

        return types;
    }

    public String[] getColumnNames() {
        return columnNames;
    }

    @Override
    public String getColumnName(int column) { return columnNames[column]; }

    /**
     * Any SQLException from the check counts as closed, so callers see an empty table rather than
     * an error.
     */
    private boolean isClosed()
    {
        try {
            return this.resultSet.isClosed();
        }
        catch (SQLException e) {
            return true;
        }
    }

    @Override
    public int getRowCount() {
        return isClosed() ? 0 : rowCount;
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        try {
            // Swing rows are zero-based and JDBC rows one-based, so row 0 is absolute(1). A row
            // outside the set, or any SQLException, yields an empty cell (null).
            if( !this.resultSet.absolute( rowIndex + 1 ) )
            {
                return null;
            }

            return privateGetValueAtIndex(columnIndex);
        }
        catch (SQLException e) {
            return null;
        }
    }

    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        return columnClasses[columnIndex];
    }


    /**
     * Once closed, isClosed reports true and getRowCount drops to 0.
     */
    public void close()
    {
        this.resultSet.close();
    }



    /**
     * Decides the class Swing uses to render and sort each column. Binary, large-object and
     * structured types map to String, and dates and times map to FormattedDate to match the
     * objects that privateGetValueAtIndex builds. Types not listed fall to String.
     */
    private static Class<?> getClassForColumnType( ResultSetMetaData metaData,
          int columnType,
          int column ) throws SQLException
    {
        switch ( columnType )
        {
            case Types.ARRAY:
                return String.class;
            case Types.BIGINT:
                return Long.class;
            case Types.BINARY
                    :
                return String.class;
            case Types.BIT:
                return Boolean.class;
            case Types.BLOB:
                return String.class;
            case Types.BOOLEAN:
                return Boolean.class;
            case Types.CHAR:
                return String.class;
            case Types.CLOB:
                return String.class;
            case Types.DATALINK:
                return String.class;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                return FormattedDate.class;
            case Types.DECIMAL:
            case Types.DOUBLE:
            case Types.REAL:
                return Double.class;
            case Types.DISTINCT:
                return String.class;
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.TINYINT:
                return Integer.class;
            case Types.JAVA_OBJECT:
                return String.class;
            case Types.LONGNVARCHAR:
                return String.class;
            case Types.LONGVARBINARY:
                return String.class;
            case Types.LONGVARCHAR:
                return String.class;
            case Types.NCHAR:
                return String.class;
            case Types.NUMERIC:
                // For example, NUMERIC(10,0) becomes Integer and NUMERIC(10,2) becomes Double.
                // privateGetValueAtIndex checks this choice so that values match the declared
                // class.
                if( metaData.getScale( column + 1 ) == 0 )
                {
                    // Decimals with 0 scale are really integers.
                    return Integer.class;
                }
                else
                {
                    return Double.class;
                }
            case Types.NULL:
                return String.class;
            case Types.OTHER:
                return String.class;
            case Types.FLOAT:
                return Float.class;
            case Types.STRUCT:
                return String.class;
            case Types.VARBINARY:
                return String.class;
            case Types.VARCHAR:
                return String.class;
            default:
                return String.class;
        }
    }

    /**
     * Reads one column of the row the cursor is on and returns null for SQL NULL. ARRAY and any
     * type without a case here also give null.
     */
    protected Object privateGetValueAtIndex(int columnIndex) throws SQLException
    {
        switch ( this.columnTypes[columnIndex] )
        {
            case Types.ARRAY : return null;
            case Types.BIGINT:
            {
                // The default passed to the two-argument getter doubles as a marker: a result
                // equal to Long.MIN_VALUE is shown as an empty cell.
                long v = this.resultSet.getLong(columnIndex + 1, Long.MIN_VALUE);
                return v == Long.MIN_VALUE ? null : v;
            }
            case Types.BIT:
            {
                boolean b = this.resultSet.getBoolean(columnIndex + 1);
                // wasNull must be checked right after the read, because getBoolean reports false
                // for NULL.
                return this.resultSet.wasNull()? null : b;
            }
            case Types.BOOLEAN:
            {
                boolean b = this.resultSet.getBoolean(columnIndex + 1);
                return this.resultSet.wasNull()? null : b;
            }
            case Types.CHAR:
                return this.resultSet.getString(columnIndex + 1);
            case Types.CLOB:
                return this.resultSet.getString(columnIndex + 1);
            case Types.NCLOB:
                return this.resultSet.getString(columnIndex + 1);
            case Types.SQLXML:
                return this.resultSet.getString(columnIndex + 1);
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
            {
                final Timestamp timestamp = this.resultSet.getTimestamp(columnIndex + 1);
                // Dates, times and timestamps all become a FormattedDate holding epoch
                // milliseconds and this model's date format.
                return timestamp == null ? null :  new FormattedDate(dateFormat, timestamp.getTime());
            }
            case Types.DECIMAL:
            case Types.DOUBLE:
            case Types.REAL:
            {
                double x = this.resultSet.getDouble(columnIndex + 1);
                // A NaN result is shown as an empty cell instead of "NaN".
                return Double.isNaN(x) ? null : x;
            }
            case Types.INTEGER:
            case Types.SMALLINT:
            case Types.TINYINT:
            {
                // As with BIGINT, a result equal to Integer.MIN_VALUE is treated as no value.
                int v = this.resultSet.getInt(columnIndex + 1, Integer.MIN_VALUE);
                return v == Integer.MIN_VALUE ? null : v;
            }
            case Types.LONGNVARCHAR:
                return this.resultSet.getString(columnIndex + 1);
            case Types.LONGVARCHAR:
                return this.resultSet.getString(columnIndex + 1);
            case Types.NCHAR:
                return this.resultSet.getString(columnIndex + 1);
            case Types.NVARCHAR:
                return this.resultSet.getString(columnIndex + 1);
            case Types.NUMERIC:
            {
                // Follows the scale-based choice made in getClassForColumnType, so the cell's
                // object matches getColumnClass.
                if (columnClasses[columnIndex  ]==Integer.class){
                    int v =  this.resultSet.getInt(columnIndex + 1, Integer.MIN_VALUE);
                    return v == Integer.MIN_VALUE ? null :((Integer) v);
                } 
                else {
                    double x = this.resultSet.getDouble(columnIndex + 1);
                    return Double.isNaN(x) ? null : x;
                }
            }
            case Types.FLOAT:
            {
                float f = this.resultSet.getFloat(columnIndex + 1);
                return Float.isNaN(f) ? null : f;
            }
            case Types.VARCHAR:
                return this.resultSet.getString(columnIndex + 1);
        }

        return null;
    }

}
