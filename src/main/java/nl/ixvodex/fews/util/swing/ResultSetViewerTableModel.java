/*
 * Exposes a scrollable JDBC result set as a Swing table model without copying rows. The
 * constructor checks that the set is scrollable, reads column names, SQL types and display classes
 * from the metadata once, and counts rows by jumping to the last row. Each getValueAt then moves
 * the shared cursor to the requested row and converts the column according to its SQL type. Values
 * are therefore read from the live result set, and the row count drops to zero once the set is
 * closed.
 */
package nl.ixvodex.fews.util.swing;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FormattedDate;

/**
 * TableModel which reads the data from a JDBC ResultSet.
 *
 */
public class ResultSetViewerTableModel extends AbstractTableModel
{
	// Private Members
	private final ExtendedResultSet resultSet;
	/**
	 * Wraps DATE, TIME and TIMESTAMP values in FormattedDate.
	 */
	private final FastDateFormat dateFormat;
	private final String[] columnNames;
	/**
	 * Parallel to columnTypes by zero-based column index; for NUMERIC columns it also decides
	 * which getter reads the value.
	 */
	private final Class<?>[] columnClasses;
	private final int[] columnTypes;
	/**
	 * Fixed at construction from the cursor position of the last row.
	 */
	private final int rowCount;

	/**
	 * Creates the table model with a given scrollable ResultSet. Scrollable result sets should
	 * be in one of the following mode:  ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.TYPE_SCROLL_INSENSTIVE.
	 *
	 * @param resultSet	The scrollable ResultSet
	 * @param dateFormat Date format used when displaying dates
	 * @throws IllegalArgumentException If the ResultSet is not scrollbale
	 */
	public ResultSetViewerTableModel(final ExtendedResultSet resultSet, FastDateFormat dateFormat) throws SQLException
	{
		// Set Members
		this.dateFormat = dateFormat;

		// Check ResultSet Type
		final int type = resultSet == ExtendedResultSet.NONE ? ResultSet.TYPE_SCROLL_INSENSITIVE : resultSet.getType();
		// The NONE result set is treated as scroll-insensitive and passes this check without being
		// asked for its type.
		if(!(type == ResultSet.TYPE_SCROLL_INSENSITIVE || type == ResultSet.TYPE_SCROLL_SENSITIVE))
		{
			throw new IllegalArgumentException("!(type == ResultSet.TYPE_SCROLL_INSENSITIVE || type == ResultSet.TYPE_SCROLL_SENSITIVE)");
		}

		// Init Members
		this.resultSet = resultSet;
		final ResultSetMetaData metaData = this.resultSet.getMetaData();
		this.columnNames = getColumnNames(metaData);
		this.columnTypes = getColumnTypes(metaData);
		this.columnClasses = getColumnClasses(metaData, columnTypes);
		// last() leaves the cursor on the final row, whose 1-based number equals the row count,
		// e.g. 25 rows give 25; an empty set returns false, which gives 0.
		this.rowCount = resultSet.last() ? this.resultSet.getRow() : 0;
	}

	protected int[] getColumnTypes()
	{
		return columnTypes;
	}

	public Class<?>[] getColumnClasses()
	{
		return columnClasses;
	}

	public FastDateFormat getDateFormat()
	{
		return dateFormat;
	}

	public ResultSet getResultSet()
	{
		return resultSet;
	}

	private static String[] getColumnNames(ResultSetMetaData rsMetaData) throws SQLException
	{
		final ArrayList<String> columnNames = new ArrayList<String>();
		final int colCount = rsMetaData.getColumnCount();
		for(int i = 0; i < colCount; i++)
		{
			// JDBC columns are 1-based, so index i reads column i + 1.
			columnNames.add(rsMetaData.getColumnName(i + 1));
		}
		return columnNames.toArray(new String[columnNames.size()]);
	}

	private static Class<?>[] getColumnClasses(ResultSetMetaData rsMetaData, int[] columnTypes) throws SQLException
	{
		final Class<?>[] columnClasses = new Class[columnTypes.length];
		for(int i = 0, len = columnClasses.length; i < len; i++)
		{
			// Passes the zero-based index; getClassForColumnType adds 1 itself for the scale and
			// precision lookups.
			columnClasses[i] = getClassForColumnType(rsMetaData, columnTypes[i], i);
		}
		return columnClasses;
	}

	private static int[] getColumnTypes(ResultSetMetaData rsMetaData) throws SQLException
	{
		final int[] columnTypes = new int[rsMetaData.getColumnCount()];
		for(int i = 0, len = columnTypes.length; i < len; i++)
		{
			columnTypes[i] = rsMetaData.getColumnType(i + 1);
		}
		return columnTypes;
	}

	public String[] getColumnNames()
	{
		return columnNames;
	}

	public String getColumnName(int columnIndex)
	{
		return columnNames[columnIndex];
	}

	private boolean isClosed()
	{
		// A closed set, or one whose state cannot be read, counts as closed, which makes
		// getRowCount return 0.
		try {
			return resultSet.isClosed();
		} catch (SQLException e) {
		}
		
		return true;
	}
	
	public int getRowCount()
	{
		return isClosed() ? 0 : rowCount;
	}

	public int getColumnCount()
	{
		return columnNames.length;
	}

	public Object getValueAt(int rowIndex, int columnIndex)
	{
		try {
			// absolute is 1-based and returns false for rows outside the set, which yields a null
			// cell.
			if(!resultSet.absolute(rowIndex + 1)) return null;
			return privateGetValueAtIndex(columnIndex);
		} catch(SQLException e) {
			// SQL errors while reading a cell show up as an empty cell instead of propagating to
			// the table.
			return null;
		}
	}

	public Class<?> getColumnClass(int columnIndex)
	{
		return columnClasses[columnIndex];
	}

	public void close()
	{
		try {
			resultSet.close();
		} catch (SQLException e) {
			// A failure to close is rethrown unchecked, wrapping the SQLException.
			throw new IllegalStateException(e);
		}
	}

	private static Class<?> getClassForColumnType(ResultSetMetaData rsMetaData, int type, int column) throws SQLException
	{
		// Maps each SQL type to the class reported by getColumnClass; unlisted types fall back to
		// String.
		switch(type)
		{
			case Types.CHAR:
			case Types.LONGVARCHAR:
			case Types.VARCHAR:
			case Types.NCHAR:
			case Types.NVARCHAR:
			case Types.LONGNVARCHAR:
			case Types.CLOB:
			case Types.NCLOB:
				return String.class;
			case Types.BOOLEAN:
			case Types.BIT:
				return Boolean.class;
			case Types.BIGINT:
				return Long.class;
			case Types.DECIMAL:
			case Types.DOUBLE:
			case Types.REAL:
				return Double.class;
			case Types.FLOAT:
				return Float.class;
			case Types.NUMERIC:
				// NUMERIC with scale 0 is shown as Integer when its precision fits an int, e.g.
				// NUMERIC(9,0), as Long when wider, e.g. NUMERIC(10,0), otherwise as Double.
				// privateGetValueAtIndex picks its getter from this class, so both places
				// must agree.
				return (rsMetaData.getScale(column + 1) == 0) ? ((rsMetaData.getPrecision(column + 1) > 9) ? Long.class : Integer.class) : Double.class;
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.TINYINT:
				return Integer.class;
			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
				return FormattedDate.class;
			default:
				return String.class;
		}
	}

	protected Object privateGetValueAtIndex(int columnIndex) throws SQLException
	{
		// Reads from the current cursor row, so the cursor must be positioned first, as getValueAt
		// does with absolute.
		int columnType = columnTypes[columnIndex];
		switch(columnType)
		{
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
			case Types.NCHAR:
			case Types.NVARCHAR:
			case Types.LONGNVARCHAR:
			case Types.CLOB:
			case Types.SQLXML:
			case Types.NCLOB:
				return resultSet.getString(columnIndex + 1);

			case Types.BOOLEAN:
			case Types.BIT:
			{
				boolean value = resultSet.getBoolean(columnIndex + 1);
				// getBoolean returns false for SQL NULL, so wasNull separates a real false from a
				// missing value.
				return resultSet.wasNull() ? null : value;
			}
				
			case Types.NUMERIC:
			{
				if(columnClasses[columnIndex] == Integer.class)
				{
					// The second argument is the value this code reads as missing and turns into
					// null; the long, double and float cases below follow the same pattern.
					int value = resultSet.getInt(columnIndex + 1, Integer.MIN_VALUE);
					return value == Integer.MIN_VALUE ? null : value;
				}
				else if(columnClasses[columnIndex] == Long.class)
				{
					long value = resultSet.getLong(columnIndex + 1, Long.MIN_VALUE);
					return value == Long.MIN_VALUE ? null : value;
				}
				else
				{
					double value = resultSet.getDouble(columnIndex + 1, Double.NaN);
					return Double.isNaN(value) ? null : value;
				}
			}

			case Types.BIGINT:
			{
				long value = resultSet.getLong(columnIndex + 1, Long.MIN_VALUE);
				return value == Long.MIN_VALUE ? null : value;
			}

			case Types.TINYINT:
			case Types.INTEGER:
			case Types.SMALLINT:
			{
				int value = resultSet.getInt(columnIndex + 1, Integer.MIN_VALUE);
				return value == Integer.MIN_VALUE ? null : value;
			}

			case Types.DECIMAL:
			case Types.DOUBLE:
			case Types.REAL:
			{
				double value = resultSet.getDouble(columnIndex + 1, Double.NaN);
				return Double.isNaN(value) ? null : value;
			}

			case Types.FLOAT:
			{
				float value = resultSet.getFloat(columnIndex + 1, Float.NaN);
				return Float.isNaN(value) ? null : value;
			}

			case Types.DATE:
			case Types.TIME:
			case Types.TIMESTAMP:
			{
				Timestamp value = resultSet.getTimestamp(columnIndex + 1);
				// The timestamp is passed on as epoch milliseconds together with the model's date
				// format.
				return value == null ? null : new FormattedDate(dateFormat, value.getTime());
			}

			default:
				// Types not listed, such as binary columns, show up as null.
				return null;
		}
	}
}
