/*
 * Estimates how much disk space each table takes and logs per-table and per-column figures next to
 * the size the data source reports for itself. run walks every table name, adds up what runTable
 * returns and skips any table that raises SQLException. runTable multiplies fixed column sizes by
 * the row count. When some columns have variable length, it scans every row once and sums their
 * octet lengths.
 */
package nl.ixvodex.sql;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;

public final class DatabaseTableSpaceAnalyser {

	private static final Logger log = Logger.getLogger(DatabaseTableSpaceAnalyser.class);

	private DatabaseTableSpaceAnalyser() {
	}

	public static void run(final ExtendedDataSource source) {
		try {
			final long size = source.getSize();
			long total = 0;
			for (final String tableName : SqlUtils.getTableNames(source)) {
				try {
					total += runTable(source, tableName);
				} catch (SQLException ignored) {
					// tables that cannot be analysed are skipped
				}
			}
			log.info("Calculated database size " + ByteSize.toString(total));
			// When getSize returns -1, only the calculated total is logged.
			if (size != -1)
				log.info("Actual database size " + ByteSize.toString(size));
		} catch (SQLException e) {
			log.error(e.getMessage(), e);
		}
	}

	public static long runTable(final ExtendedDataSource source, final String tableName) throws SQLException {
		final int rowCount = source.getInt("SELECT COUNT(1) FROM " + tableName);
		if (rowCount == 0) {
			log.info("Table " + tableName + " :  0 rows ");
			return 0;
		}
		final MemoryResultSetMetaData tableMetaData = source.getTableMetaData(tableName);
		final long[] columnSizes = new long[tableMetaData.getColumnCount()];
		boolean hasDynamicColumns = false;
		for (int i = 0; i < columnSizes.length; i++) {
			final int fieldSize = SqlUtils.getFieldSize(tableMetaData, i + 1, SqlUtils.SizeMethod.DISK);
			// A negative field size marks a column whose size depends on its data; it is left at
			// zero here and filled by the row scan below.
			if (fieldSize < 0) {
				hasDynamicColumns = true;
				continue;
			}
			// The long cast keeps the product from overflowing int, e.g. 8 bytes times 500,000,000
			// rows gives 4,000,000,000.
			columnSizes[i] = (long) fieldSize * rowCount;
		}
		if (hasDynamicColumns)
		source.executeQuery(
				"SELECT " + TextUtils.join(SqlUtils.getDynamicLengthColumns(source.getTableMetaData(tableName), SqlUtils.SizeMethod.DISK),
						column -> "OCTET_LENGTH(" + column.toLowerCase() + ')', ',', '\0') + " FROM " + tableName, set -> {
					final int columnCount = tableMetaData.getColumnCount();
					for (int i = 0; i < columnCount; i++) {
						if (SqlUtils.getFieldSize(tableMetaData, i + 1, SqlUtils.SizeMethod.DISK) >= 0) continue;
						columnSizes[i] = 0;
					}
					set.forEach(() -> {
						// parameterIndex moves only on variable-length columns, so it relies on
						// getDynamicLengthColumns listing them in this same column order.
						int parameterIndex = 1;
						final int columnTotal = tableMetaData.getColumnCount();
						for (int columnIndex = 0; columnIndex < columnTotal; columnIndex++) {
							final int fieldSize = SqlUtils.getFieldSize(tableMetaData, columnIndex + 1, SqlUtils.SizeMethod.DISK);
							if (fieldSize >= 0) continue;
							// -2 marks a large object, whose octet length getLobSize turns into
							// its stored size; other lengths count at least one byte, so an empty
							// value still adds 1.
							if (fieldSize == -2) {
								columnSizes[columnIndex] += SqlUtils.getLobSize(set.getInt(parameterIndex++));
							} else {
								columnSizes[columnIndex] += Math.max(1, set.getInt(parameterIndex++));
							}
						}
					});
				});
		final long sum = LongArrayUtils.sum(columnSizes);
		final List<String> list = new ArrayList<>();
		list.clear();
		list.add("Table " + tableName + " : " + rowCount + " rows " + ByteSize.toString(sum));
		for (int i = 0; i < columnSizes.length; i++)
			list.add(tableMetaData.getColumnName(i + 1) + ' ' + ByteSize.toString(columnSizes[i]));

		log.info(TextUtils.join(list, ';', '\0'));

		return sum;
	}

}
