/*
 * Estimates the bytes each table of a database takes and logs per-table, per-column and total
 * figures, next to the data source's own size. run(ExtendedDataSource) opens a connection, and
 * run(Connection, long) calls runTable once per table name and adds up the results. runTable first
 * reads column types to split columns into fixed-size and variable-size ones, then scans every row
 * and reads only the variable-size columns. getFieldSize chooses the case for each column, and
 * getLobLength with getLobSize prices blob and clob values.
 */
package nl.ixvodex.util.sql;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;

public class DatabaseTableSpaceAnalyser {

	private static final Logger log = Logger.getLogger( DatabaseTableSpaceAnalyser.class );

	private DatabaseTableSpaceAnalyser(){}

	/**
	 * The size is read before the connection opens. SQLException is logged and not rethrown, but
	 * an IllegalArgumentException from getFieldSize passes through to the caller.
	 */
	public static void run( final ExtendedDataSource dataSource ){

		try {
			long size = dataSource.getSize();
			final ExtendedConnection connection = dataSource.getConnection();
			try {
				run(connection, size);
			} finally {
				// Runs even when the analysis throws, so the connection is released on every path.
				connection.close();
			}
		} catch (SQLException e) {
			log.error( e.getMessage(), e );
		}
	}

	/**
	 * The total is the sum of runTable over all tables. An actualFileSize of -1 skips the second
	 * log line.
	 */
	public static void run( final Connection connection, long actualFileSize ) throws SQLException {
		long databaseSize = 0L;
		String[] tableNames = SqlUtils.getTableNames(connection);
		for (int i = 0, tableNamesLength = tableNames.length; i < tableNamesLength; i++) {
			String tableName = tableNames[i];
			databaseSize += runTable(connection, tableName);
		}
		// Integer division, so 1500 bytes logs as 1 kB.
		log.info("Calculated database size :" + (databaseSize / 1024)  +" kB" );
		if (actualFileSize != -1) {
			log.info("Actual database size :" + (actualFileSize / 1024)  +" kB" );
		}
	}

	/**
	 * Two queries per table: one only for metadata, one that scans all rows. Returns the estimated
	 * byte total for the table.
	 */
	public static long runTable( final Connection connection, final String tableName ) throws SQLException {

		/* Get the column types from a first query */
		PreparedStatement statement = connection.prepareStatement( "SELECT * FROM " + tableName );
		List<String> msg = new ArrayList<String>();
		final List<String> dynamicColumns = new ArrayList<String>();
		final int columnCount;
		final int[] fieldSizes;
		final String[] columnNames;
		try {
			final ResultSet resultSet = statement.executeQuery();
			try {
				final ResultSetMetaData metaData = resultSet.getMetaData();
				columnCount = metaData.getColumnCount();
				fieldSizes = new int[ columnCount ];
				columnNames = new String[ columnCount ];
				for( int i = 0; i < columnCount; i++ ) {
					final int columnType = metaData.getColumnType( i + 1 );
					final String columnName = metaData.getColumnName( i + 1 );
					columnNames[i] = columnName;
					final int fieldSize = getFieldSize( columnType );
					fieldSizes[i] = fieldSize;
					// A negative size marks a column whose value must be read per row; fixed
					// columns are never fetched.
					if( fieldSize < 0 ) dynamicColumns.add( columnName );
				}
			} finally {
				resultSet.close();
			}
		} finally {
			statement.close();
		}

		/* Query the values of the dynamic length columns and count the rows */
		long[] totalColumnSizes = new long[ columnCount ];
		int rowCount = 0;

		// With only fixed columns, for example all INTEGER, the query becomes SELECT 1 FROM t,
		// which still returns one row per table row for counting.
		if( dynamicColumns.isEmpty() ) dynamicColumns.add( "1" ); // For counting the number of rows, we still need something to return
		statement = connection.prepareStatement( "SELECT " + TextUtils.join( dynamicColumns, ',' ) + " FROM " + tableName );
		try {
			final ResultSet dynamicResultSet = statement.executeQuery();
			try {
				while( dynamicResultSet.next() ) {
					// Loops over every column, not just the selected ones; fixed columns add their
					// constant size for each row without reading a value.
					for( int i = 0; i < columnCount; i++ ) {
						final int fixedColumnSize = fieldSizes[i];
						if (fixedColumnSize == -2 ) {
							int length = getLobLength( dynamicResultSet, columnNames[i] );
							totalColumnSizes[i] += getLobSize( length );
						} else if( fixedColumnSize == -1 ) {
							final String text = dynamicResultSet.getString( columnNames[i] );
							// One byte on top of the text length, so null costs 1 and "abc" costs
							// 4.
							totalColumnSizes[i] += 1 + ( text == null ? 0 : text.length() );
						} else {
							totalColumnSizes[i] += fixedColumnSize;
						}
					}
					rowCount++;
				}
			} finally {
				dynamicResultSet.close();
			}
		} finally {
			statement.close();
		}

		long databaseSize = LongArrayUtils.sum(totalColumnSizes );

		msg.clear();
		msg.add( "Table " + tableName + " : " + rowCount + " rows : " + (databaseSize / 1024)  +" kB" );
		// The per-column breakdown is logged only for tables that have rows.
		if (rowCount != 0) {
			for (int i = 0; i < totalColumnSizes.length; i++) {
				msg.add(columnNames[i] + " : " + (totalColumnSizes[i] / 1024 ) + " kB");
			}
		}
		log.info( TextUtils.join( msg, ' ', '\0' ) );
		return databaseSize;
	}

	private static int getLobLength(ResultSet resultSet, String columnName) throws SQLException {
		final java.sql.Blob blob = resultSet.getBlob( columnName );
		// A null blob counts as length 0, which getLobSize prices at 8.
		if( blob == null ) return 0;
		try {
			// blob.free runs after the length is read, including on a failed read.
			return (int) blob.length();
		}
		finally {
			blob.free();
		}
	}

	/**
	 * Examples: 0 gives 8, 40 gives 50+40+8=98, 1000 gives 1500+8=1508, and 5000 gives two
	 * 4096-byte pages, 8192+8=8200.
	 */
	private static int getLobSize( final int length ){
		if (length == 0)
			return  8;
		if( length < 100  )
			return 50 + length + 8;
		if( length < 4096  )
			return length * 3 / 2 + 8;
		final int pageSize = 4096;
		// Rounds up to whole pages, so 8192 is exactly 2 pages and 8193 is 3.
		int pageCount = length % pageSize == 0 ? length / pageSize : (length / pageSize) + 1;
		return pageCount * pageSize + 8;
	}

	/**
	 * Byte size per JDBC type: -1 for variable-length values read as strings, -2 for blob and clob
	 * values. Types not listed throw IllegalArgumentException.
	 */
	private static int getFieldSize( final int columnType ) {
		switch( columnType ) {
				case Types.BOOLEAN: 		return 1;
				case Types.NULL: 		return 1;
				case Types.TINYINT: 	return 2;
				case Types.SMALLINT: 	return 2;
				case Types.INTEGER: 	return 4;
				case Types.BIGINT: 		return 8;
				case Types.FLOAT: 		return 4;
				case Types.REAL: 		return 4;
				case Types.DOUBLE: 		return 8;
				case Types.NUMERIC: 	return -1;
				case Types.DECIMAL: 	return 8;
				case Types.CHAR: 		return 1;
				case Types.VARCHAR: 	return -1;
				case Types.LONGVARCHAR:	return -1;
				case Types.DATE: 		return 8;
				case Types.TIME: 		return 8;
				case Types.TIMESTAMP: 	return 8;
				case Types.BINARY: 		return 1;
				case Types.VARBINARY: 	return -1;
				case Types.LONGVARBINARY:return -1;
				case Types.OTHER: 		return -1;
				case Types.JAVA_OBJECT: return -1;
				case Types.DISTINCT: 	return -1;
				case Types.STRUCT: 		return -1;
				case Types.ARRAY: 		return -1;
				case Types.BLOB: 		return -2;
				case Types.CLOB: 		return -2;
				case Types.REF: 		return -1;
				case Types.DATALINK: 	return -1;
				case Types.BIT: 		return 1;
		}
		throw new IllegalArgumentException( "Unknown column type:" + columnType );
	}
}
