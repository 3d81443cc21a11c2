/*
 * Copies every column attribute of a JDBC ResultSetMetaData into parallel per-column arrays when
 * constructed, so later reads are answered from memory and never reach the source. The constructor
 * walks source columns 1..n. It keeps only the columns the filter accepts, packs them to the front
 * of each array, and then records how many it kept as columnCount. Every getter checks its index
 * against that count and reads slot column - 1. The filter methods build a new instance from this
 * one, so their predicates see this instance's 1-based indices. A case-insensitive set built from
 * the kept labels backs containsColumn.
 */
package nl.ixvodex.sql;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.IdentityKeyProvider;
import nl.ixvodex.util.ReadOnlyHashSet;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TriFunction;
import nl.ixvodex.util.function.IntConsumer;
import nl.ixvodex.util.function.IntPredicate;
import nl.ixvodex.util.function.Predicate;

@SuppressWarnings("WeakerAccess,SameParameterValue")
public final class MemoryResultSetMetaData implements ResultSetMetaData, IdentityKeyProvider {

	/** Unique identity of this object */
	private final long identityKey = IdentityKey.next();
	/** Column count of this meta data */
	private final int columnCount;

	// Value arrays with the value for each column
	private final int[] nullable;
	private final boolean[] autoIncrements;
	private final boolean[] caseSensitives;
	private final boolean[] searchable;
	private final boolean[] currencies;
	private final boolean[] signed;
	private final int[] columnDisplaySizes;
	private final String[] columnLabels;
	private final String[] columnNames;
	private final String[] schemaNames;
	private final int[] precisions;
	private final int[] scales;
	private final String[] tableNames;
	private final String[] catalogNames;
	private final int[] columnTypes;
	private final String[] columnTypeNames;
	private final boolean[] readOnly;
	private final boolean[] writable;
	private final boolean[] definitelyWritable;
	private final String[] columnClassNames;
	/**
	 * Filled from the kept labels with a case-insensitive hash; containsColumn probes it.
	 */
	private final ReadOnlyHashSet<String> columnLabelsSet;

	/**
	 * Returns the argument unchanged when it is already an in-memory copy, so repeated calls do
	 * not copy again. Any other implementation is snapshotted with all of its columns.
	 */
	public static MemoryResultSetMetaData ensureInMemory(final ResultSetMetaData metaData) throws SQLException {
		return metaData instanceof MemoryResultSetMetaData ? (MemoryResultSetMetaData) metaData : new MemoryResultSetMetaData(metaData);
	}

	/**
	 * Keeps every column, gives no default table name and passes TriFunction.NULL as the type
	 * overrider.
	 */
	public MemoryResultSetMetaData(final ResultSetMetaData metaData) throws SQLException {
		this(metaData, i -> true, null, TriFunction.NULL);
	}

	/**
	 * @param metaData            the underlying meta data to read from database
	 * @param filter              in case only columns from the result are required for memory
	 * @param defaultTableName    default table name for calculated fields
	 * @param columnTypeOverrider If a column type is returned, it overrides the column type of the underlying meta data. Return null to use the column type of the
	 *                            underlying meta data. First argument of this function is the table name, second is the metadata and third is the column index.
	 * @throws SQLException When the underlying metadata throws one
	 */
	public MemoryResultSetMetaData(final ResultSetMetaData metaData, final IntPredicate<SQLException> filter,
	                               final String defaultTableName, final TriFunction<String, ResultSetMetaData, Integer, Integer, SQLException> columnTypeOverrider)
		throws SQLException {

		// Check arguments
		Arguments.require.notNull(metaData).notNull(filter);

		// Create new arrays with the value for each column
		final int nColumns = metaData.getColumnCount();
		// The arrays are sized to the source column count up front because which columns the
		// filter keeps is only known inside the loop. When the filter rejects columns, the
		// trailing slots keep their default values.
		nullable = new int[nColumns];
		autoIncrements = new boolean[nColumns];
		caseSensitives = new boolean[nColumns];
		searchable = new boolean[nColumns];
		currencies = new boolean[nColumns];
		signed = new boolean[nColumns];
		columnDisplaySizes = new int[nColumns];
		columnLabels = new String[nColumns];
		columnNames = new String[nColumns];
		schemaNames = new String[nColumns];
		precisions = new int[nColumns];
		scales = new int[nColumns];
		tableNames = new String[nColumns];
		catalogNames = new String[nColumns];
		columnTypes = new int[nColumns];
		columnTypeNames = new String[nColumns];
		readOnly = new boolean[nColumns];
		writable = new boolean[nColumns];
		definitelyWritable = new boolean[nColumns];
		columnClassNames = new String[nColumns];

		// Detected by the simple class name of the source metadata. For that class
		// getColumnClassName is not called below, and the placeholder "unknown" is stored instead.
		final boolean msJet = metaData.getClass().getSimpleName().equals("MSJetResultSetMetaData");

		// Loop over columns
		int j = 0;
		// i walks the source's 1-based columns, while j counts kept columns and is the slot
		// written next. For example, with 4 source columns and a filter rejecting column 2, source
		// columns 1, 3 and 4 land in slots 0, 1 and 2, and j ends at 3.
		for (int i = 1; i <= nColumns; ++i) {

			// Get column label
			String label = metaData.getColumnLabel(i);

			// Remove anything after '#' from the column label in the result set
			if (label != null) {
				// The label is cut at its first '#', so "amount#2" becomes "amount". A null label
				// stays null, and the cut label is stored even when the filter later rejects the
				// column.
				int pos = label.indexOf('#');
				if (pos != -1) {
					label = label.substring(0, pos);
				}
			}

			// Check for filter
			if (filter.test(i)) {

				// Get column meta data and add to arrays
				columnLabels[j] = label;
				nullable[j] = metaData.isNullable(i);
				autoIncrements[j] = metaData.isAutoIncrement(i);
				caseSensitives[j] = metaData.isCaseSensitive(i);
				searchable[j] = metaData.isSearchable(i);
				currencies[j] = metaData.isCurrency(i);
				signed[j] = metaData.isSigned(i);
				readOnly[j] = metaData.isReadOnly(i);
				columnDisplaySizes[j] = metaData.getColumnDisplaySize(i);
				columnNames[j] = metaData.getColumnName(i);
				schemaNames[j] = metaData.getSchemaName(i);
				precisions[j] = metaData.getPrecision(i);
				scales[j] = metaData.getScale(i);
				// A source table name that is null or blank after trimming falls back to
				// defaultTableName, which may itself be null. The resolved name is also what the
				// type overrider receives.
				final String tableName = TextUtils.defaultIfNull(TextUtils.trimToNull(metaData.getTableName(i)), defaultTableName);
				tableNames[j] = tableName;
				catalogNames[j] = metaData.getCatalogName(i);
				// The overrider is asked first and may replace the type the driver reports; see
				// the static getColumnType.
				columnTypes[j] = getColumnType(metaData, i, tableName, columnTypeOverrider);
				columnTypeNames[j] = metaData.getColumnTypeName(i);
				writable[j] = metaData.isWritable(i);
				definitelyWritable[j] = metaData.isDefinitelyWritable(i);
				// the column class name is not requested from MS Jet meta data
				columnClassNames[j] = msJet ? "unknown" :
				                      metaData.getColumnClassName(
					                      i);
				// Only accepted columns advance j, which keeps the kept columns contiguous from
				// slot 0.
				++j;
			}

		}

		// Set column labels set (copy of arrays)
		columnLabelsSet = new ReadOnlyHashSet<>(Clasz.strings.copyOfArrayRange(columnLabels, 0, j), TextUtils::hash32IgnoreCase);

		// Store column count
		columnCount = j;

	}

	/**
	 * Returns the overrider's result when it is non-null, otherwise the source's own getColumnType
	 * for column i. The overrider receives the resolved table name, the source metadata and the
	 * 1-based source index.
	 */
	private static int getColumnType(final ResultSetMetaData metaData, final int i, final String tableName,
	                                 final TriFunction<String, ResultSetMetaData, Integer, Integer, SQLException> columnTypeOverrider) throws SQLException {
		final Integer columnType = columnTypeOverrider.apply(tableName, metaData, i);
		if (columnType != null) {
			return columnType;
		}

		return metaData.getColumnType(i);
	}

	/**
	 * Accepts 1..columnCount; zero, negatives and anything past the kept count throw
	 * IllegalArgumentException. For example, column 3 on an instance with 2 kept columns fails
	 * even though its arrays may be longer.
	 */
	private void checkColumnIndex(final int columnIndex) {
		if (columnIndex <= 0 || columnIndex > columnCount) {
			throw new IllegalArgumentException("columnIndex <= 0 || columnIndex > " + columnCount + ", was " + columnIndex);
		}
	}

	/**
	 * Wrapping is not supported: both unwrap and isWrapperFor throw UnsupportedOperationException
	 * for every interface.
	 */
	@Override
	public <T> T unwrap(final Class<T> iface) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isWrapperFor(final Class<?> iface) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getColumnCount() {
		return columnCount;
	}

	/**
	 * Each getter below validates the 1-based index first and then reads slot column - 1 of its
	 * array.
	 */
	@Override
	public boolean isAutoIncrement(final int column) {
		checkColumnIndex(column);
		return autoIncrements[column - 1];
	}

	@Override
	public boolean isCaseSensitive(final int column) {
		checkColumnIndex(column);
		return caseSensitives[column - 1];
	}

	@Override
	public boolean isSearchable(final int column) {
		checkColumnIndex(column);
		return searchable[column - 1];
	}

	@Override
	public boolean isCurrency(final int column) {
		checkColumnIndex(column);
		return currencies[column - 1];
	}

	@Override
	public int isNullable(final int column) {
		checkColumnIndex(column);
		return nullable[column - 1];
	}

	@Override
	public boolean isSigned(final int column) {
		checkColumnIndex(column);
		return signed[column - 1];
	}

	@Override
	public int getColumnDisplaySize(final int column) {
		checkColumnIndex(column);
		return columnDisplaySizes[column - 1];
	}

	@Override
	public String getColumnLabel(final int column) {
		checkColumnIndex(column);
		return columnLabels[column - 1];
	}

	@Override
	public String getColumnName(final int column) {
		checkColumnIndex(column);
		return columnNames[column - 1];
	}

	@Override
	public String getSchemaName(final int column) {
		checkColumnIndex(column);
		return schemaNames[column - 1];
	}

	@Override
	public int getPrecision(final int column) {
		checkColumnIndex(column);
		return precisions[column - 1];
	}

	@Override
	public int getScale(final int column) {
		checkColumnIndex(column);
		return scales[column - 1];
	}

	@Override
	public String getTableName(final int column) {
		checkColumnIndex(column);
		return tableNames[column - 1];
	}

	@Override
	public String getCatalogName(final int column) {
		checkColumnIndex(column);
		return catalogNames[column - 1];
	}

	@Override
	public int getColumnType(final int column) {
		checkColumnIndex(column);
		return columnTypes[column - 1];
	}

	@Override
	public String getColumnTypeName(final int column) {
		checkColumnIndex(column);
		return columnTypeNames[column - 1];
	}

	@Override
	public boolean isReadOnly(final int column) {
		checkColumnIndex(column);
		return readOnly[column - 1];
	}

	@Override
	public boolean isWritable(final int column) {
		checkColumnIndex(column);
		return writable[column - 1];
	}

	@Override
	public boolean isDefinitelyWritable(final int column) {
		checkColumnIndex(column);
		return definitelyWritable[column - 1];
	}

	/**
	 * A column whose stored type is Types.TIMESTAMP always reports java.sql.Timestamp, whatever
	 * class name was stored, including the "unknown" placeholder. Columns of other types return
	 * the stored name.
	 */
	@Override
	public String getColumnClassName(final int column) {
		checkColumnIndex(column);
		int columnType = getColumnType(column);
		return columnType == Types.TIMESTAMP ? java.sql.Timestamp.class.getName() : columnClassNames[column - 1];
	}

	/**
	 * Matching runs against column labels and ignores case, so "Name" finds a column labelled
	 * "NAME". Column names that differ from their labels are not considered.
	 */
	public boolean containsColumn(final String columnName) {
		return columnLabelsSet.get(TextUtils.hash32IgnoreCase(columnName), columnName, String::equalsIgnoreCase) != null;
	}

	/**
	 * Builds a new instance from this one, so the predicate receives this instance's 1-based
	 * indices. The kept columns are renumbered from 1 in the result, and the table names already
	 * resolved here are read back with a null default.
	 */
	public MemoryResultSetMetaData filter(final IntPredicate<SQLException> filter) throws SQLException {
		return new MemoryResultSetMetaData(this, filter, null, TriFunction.NULL);
	}

	/**
	 * The checker sees each label as this instance stores it, so any '#' suffix is already
	 * removed.
	 */
	public MemoryResultSetMetaData filterForColumnLabel(final Predicate<String, SQLException> columnLabelChecker) throws SQLException {
		return filter(i -> columnLabelChecker.test(getColumnLabel(i)));
	}

	/**
	 * The checker receives the column type as stored here, that is, after any override applied
	 * when this instance was built.
	 */
	public MemoryResultSetMetaData filterForColumnType(final IntPredicate<SQLException> columnTypeChecker) throws SQLException {
		return filter(i -> columnTypeChecker.test(getColumnType(i)));
	}

	/**
	 * Remain only the columns contained in the supplied set
	 *
	 * @param columnLabelsToKeep the set of columns labels to remain
	 */
	public MemoryResultSetMetaData remain(final ReadOnlyHashSet<String> columnLabelsToKeep) throws SQLException {
		// Each label is probed with a case-insensitive hash and an equalsIgnoreCase comparison. A
		// column whose label is not found in the set is dropped from the new instance.
		return filter(index -> {
			final String columnName = getColumnLabel(index);
			final int hashCode = TextUtils.hash32IgnoreCase(columnName);
			return columnLabelsToKeep.get(hashCode, columnName, String::equalsIgnoreCase) != null;
		});
	}

	/**
	 * Calls the body with each index from 1 to columnCount in ascending order. An exception from
	 * the body stops the loop and propagates to the caller.
	 */
	public <E extends Throwable> void forEachColumn(final IntConsumer<E> iteratorBody) throws E {
		for (int i = 1; i <= columnCount; ++i) {
			iteratorBody.accept(i);
		}
	}

	/**
	 * Counts how many of the indices 1..columnCount the predicate accepts; the result is 0 when no
	 * columns were kept.
	 */
	public <E extends Throwable> int countColumns(final IntPredicate<E> iteratorBody) throws E {
		int count = 0;
		for (int i = 1; i <= columnCount; ++i) {
			if (iteratorBody.test(i)) {
				++count;
			}
		}

		return count;
	}

	/**
	 * Tests the filter once per index and runs the body only for accepted indices, in ascending
	 * order.
	 */
	public <E1 extends Throwable, E2 extends Throwable> void forEachColumnWhere(final IntPredicate<E1> filter, final IntConsumer<E2> iteratorBody) throws E1, E2 {
		for (int i = 1; i <= columnCount; ++i) {
			if (filter.test(i)) {
				iteratorBody.accept(i);
			}
		}
	}

	/**
	 * The range 0 to columnCount covers only the kept labels, not the unused tail of the array.
	 */
	public String[] getColumnLabels() {
		return Clasz.strings.copyOfArrayRange(columnLabels, 0, columnCount);
	}

	@Override
	public long getIdentityKey() {
		return identityKey;
	}

	/**
	 * Compares every per-column array element by element, in the same field order that hashCode
	 * combines; the identity key plays no part.
	 */
	@SuppressWarnings({"SimplifiableIfStatement"})
	@Override
	public boolean equals(final Object o) {
		if(this == o) return true;
		if(o == null || getClass() != o.getClass()) return false;

		final MemoryResultSetMetaData that = (MemoryResultSetMetaData) o;

		if(!Arrays.equals(nullable, that.nullable)) return false;
		if(!Arrays.equals(autoIncrements, that.autoIncrements)) return false;
		if(!Arrays.equals(caseSensitives, that.caseSensitives)) return false;
		if(!Arrays.equals(searchable, that.searchable)) return false;
		if(!Arrays.equals(currencies, that.currencies)) return false;
		if(!Arrays.equals(signed, that.signed)) return false;
		if(!Arrays.equals(columnDisplaySizes, that.columnDisplaySizes))
			return false;
		if(!Arrays.equals(columnLabels, that.columnLabels)) return false;
		if(!Arrays.equals(columnNames, that.columnNames)) return false;
		if(!Arrays.equals(schemaNames, that.schemaNames)) return false;
		if(!Arrays.equals(precisions, that.precisions)) return false;
		if(!Arrays.equals(scales, that.scales)) return false;
		if(!Arrays.equals(tableNames, that.tableNames)) return false;
		if(!Arrays.equals(catalogNames, that.catalogNames)) return false;
		if(!Arrays.equals(columnTypes, that.columnTypes)) return false;
		if(!Arrays.equals(columnTypeNames, that.columnTypeNames))
			return false;
		if(!Arrays.equals(readOnly, that.readOnly)) return false;
		if(!Arrays.equals(writable, that.writable)) return false;
		if(!Arrays.equals(definitelyWritable, that.definitelyWritable))
			return false;
		return Arrays.equals(columnClassNames, that.columnClassNames);

	}

	/**
	 * Chains each array's Arrays.hashCode with the multiply-by-31 pattern over exactly the fields
	 * equals compares, so equal instances get equal hashes.
	 */
	@Override
	public int hashCode() {
		int result = Arrays.hashCode(nullable);
		result = 31 * result + Arrays.hashCode(autoIncrements);
		result = 31 * result + Arrays.hashCode(caseSensitives);
		result = 31 * result + Arrays.hashCode(searchable);
		result = 31 * result + Arrays.hashCode(currencies);
		result = 31 * result + Arrays.hashCode(signed);
		result = 31 * result + Arrays.hashCode(columnDisplaySizes);
		result = 31 * result + Arrays.hashCode(columnLabels);
		result = 31 * result + Arrays.hashCode(columnNames);
		result = 31 * result + Arrays.hashCode(schemaNames);
		result = 31 * result + Arrays.hashCode(precisions);
		result = 31 * result + Arrays.hashCode(scales);
		result = 31 * result + Arrays.hashCode(tableNames);
		result = 31 * result + Arrays.hashCode(catalogNames);
		result = 31 * result + Arrays.hashCode(columnTypes);
		result = 31 * result + Arrays.hashCode(columnTypeNames);
		result = 31 * result + Arrays.hashCode(readOnly);
		result = 31 * result + Arrays.hashCode(writable);
		result = 31 * result + Arrays.hashCode(definitelyWritable);
		result = 31 * result + Arrays.hashCode(columnClassNames);
		return result;
	}
}
