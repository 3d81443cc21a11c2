/*
 * Holds the rows deleted under one global row id and component id. They are kept as a map from
 * upper-case table name to a set of row ids, together with the time the global row id counter was
 * regenerated. The binary form written by toByteArray, and read by fromInputStream and parse,
 * starts with an uncompressed header: a marker text, the format version and, from version 2, a
 * long regeneration time. A gzip section follows with the table count and, for each table, its
 * name, its row id count and the row ids as longs. write emits the same values as text lines, and
 * NONE is a shared sentinel recognised by identity.
 */
package nl.ixvodex.fews.common.rollingbarrel;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.function.LongConsumer;
import nl.ixvodex.util.io.AsynchronousOutputStream;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;
import nl.ixvodex.util.io.FastDataInputStream;
import nl.ixvodex.util.io.FastDataOutputStream;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;

/** Immutable */
public final class DeletedRows implements None {
	public static final Clasz<DeletedRows> clasz = Clasz.get(DeletedRows.class);
	/**
	 * Format version written by toByteArray and write; the readers accept 1 up to this value, and
	 * only versions above 1 carry the regeneration time in the header.
	 */
	static final int DELETED_ROWS_VERSION = 2;

	/**
	 * Sentinel with a null table map and version -1, which passes the constructor because only
	 * versions above DELETED_ROWS_VERSION are rejected there.
	 */
	public static final DeletedRows NONE = new DeletedRows(-1, "none", -1, null, DateUtils.YEAR2000);

	private final long globalRowId;
	private final String componentId;

	/**
	 * Keys are upper-case table names; the LinkedHashMap keeps insertion order, so the serialised
	 * output lists tables in the order they were read or added.
	 */
	private final LinkedHashMap<String, RowIdSet> deletedRowIdsByUpperCaseTableNameMap;
	/**
	 * Time at which the global row id counter was regenerated.
	 */
	private final long globalRowIdRegenerationTime;

	/**
	 * Requires every key to be all upper case when a map is given and rejects a version newer than
	 * DELETED_ROWS_VERSION; the map is stored as passed, not copied.
	 */
	public DeletedRows(final long globalRowId, final String componentId,
						final int version, final LinkedHashMap<String, RowIdSet> deletedRowIdsByUpperCaseTableNameMap,
						final long globalRowIdRegenerationTime) {
		this.globalRowId = globalRowId;
		this.componentId = componentId;
		this.globalRowIdRegenerationTime = globalRowIdRegenerationTime;
		if (deletedRowIdsByUpperCaseTableNameMap != null) {
			Arguments.require.isTrueForEach(TextUtils::isAllUpperCase, deletedRowIdsByUpperCaseTableNameMap.keySet());
		}
		if (version > DELETED_ROWS_VERSION)
			throw new IllegalStateException("Unsupported DeletedRows version, expected " + DELETED_ROWS_VERSION + " was " + version);
		this.deletedRowIdsByUpperCaseTableNameMap = deletedRowIdsByUpperCaseTableNameMap;
	}

	// -----------------------------------------------------------------------
	// Simple getters
	// -----------------------------------------------------------------------

	@Override
	public String toString() {
		final StringBuilder builder = new StringBuilder(100);
		final int totalRowCount = getTotalRowCount();
		builder.append(totalRowCount).append(totalRowCount == 1 ? " deleted row in " : " deleted rows in ");
		final int tableCount = getTableCount();
		builder.append(tableCount).append(tableCount == 1 ? " table:" : " tables:");
		for (final Map.Entry<String, RowIdSet> entry : deletedRowIdsByUpperCaseTableNameMap.entrySet()) {
			builder.append(' ').append(entry.getKey());
			// Appending stops once the text passes 100 characters: the thrown exception leaves
			// forEach and is swallowed here, so the loop moves on to the next table. That table
			// then gets its name, one row id and another "..." because the builder is already over
			// the limit.
			try {
				// the exception stops the iteration once the text gets too long
				entry.getValue().forEach((LongConsumer) rowId -> {
					builder.append(' ').append(rowId);
					if (builder.length() > 100) {
						builder.append("...");
						throw new RuntimeException();
					}
				});
			} catch (Exception ignore) {
			}
		}
		return builder.toString();
	}


	public long getGlobalRowId() {
		return globalRowId;
	}

	public String getComponentId() {
		return componentId;
	}

	public long getGlobalRowIdRegenerationTime() {
		return globalRowIdRegenerationTime;
	}

	public boolean isEmpty() {
		return deletedRowIdsByUpperCaseTableNameMap.isEmpty();
	}

	private String[] getUpperCaseTableNames() {
		return Clasz.strings.newArrayFrom(deletedRowIdsByUpperCaseTableNameMap.keySet());
	}

	/**
	 * Upper-cases the argument first, so "WarmStates" matches the key "WARMSTATES"; contains, by
	 * contrast, expects the caller to pass the upper-case name.
	 */
	boolean containsTable(String tableName) {
		return deletedRowIdsByUpperCaseTableNameMap.containsKey(tableName.toUpperCase());
	}

	/**
	 * Sums the set sizes over all tables, for the count shown by toString.
	 */
	private int getTotalRowCount() {
		int i = 0;
		for (final RowIdSet rowIdSet : deletedRowIdsByUpperCaseTableNameMap.values()) {
			i += rowIdSet.size();
		}
		return i;
	}

	public int getTableCount() {
		return deletedRowIdsByUpperCaseTableNameMap.size();
	}

	private RowIdSet getDeletedRowIds(String upperCaseTableName) {
		assert !TextUtils.containsLowercase(upperCaseTableName);
		return deletedRowIdsByUpperCaseTableNameMap.get(upperCaseTableName);
	}

	public boolean contains(String upperCaseTableName, long rowId) {
		assert TextUtils.isAllUpperCase(upperCaseTableName);
		RowIdSet set = deletedRowIdsByUpperCaseTableNameMap.get(upperCaseTableName);
		// A table with no entry has no deleted rows, so the answer is false rather than an error.
		if (set == null)
			return false;
		return set.contains(rowId);
	}

	// -----------------------------------------------------------------------
	// Creation
	// -----------------------------------------------------------------------

	public static DeletedRows fromInputStream(final long globalRowId, final String componentId, final UnsyncBufferedInputStream inputStream) throws IOException {
		// The header is read through this wrapper, and the gzip section is then read from the same
		// underlying stream; try-with-resources closes both wrappers when reading ends or fails.
		try (final FastDataInputStream input = new FastDataInputStream(inputStream)) {
			final String textMarker = input.readUTF();
			if (!TextUtils.equals(textMarker, "DeletedRows"))
				throw new IOException("Unknown format " + textMarker);
			final int version = input.readInt();
			if (version < 1 || version > DELETED_ROWS_VERSION)
				throw new IOException("Wrong version " + version);
			// A version 1 header has no regeneration time, so Long.MIN_VALUE takes its place.
			long globalRowIdRegenerationTime = Long.MIN_VALUE;
			if (version > 1)
				globalRowIdRegenerationTime = input.readLong();

			try (final FastDataInputStream objectInput = new FastDataInputStream(new UnsyncBufferedInputStream(new GZIPInputStream(inputStream)))) {
				final int n = objectInput.readInt();
				final LinkedHashMap<String, RowIdSet> deletedRowIdsByUpperCaseTableNameMap = new LinkedHashMap<>();
				for (int i = 0; i < n; i++) {
					final String tableName = objectInput.readUTF();
					final int k = objectInput.readInt();
					// The row id count read from the stream sizes the set up front.
					final RowIdSet rowIdSet = new RowIdSet(k);
					for (int j = 0; j < k; j++) {
						rowIdSet.add(objectInput.readLong());
					}
					deletedRowIdsByUpperCaseTableNameMap.put(tableName, rowIdSet);
				}
				// Table names come straight from the stream, so a name with lowercase letters
				// makes the constructor's upper-case check fail.
				return new DeletedRows(globalRowId, componentId, version, deletedRowIdsByUpperCaseTableNameMap, globalRowIdRegenerationTime);
			}
		}
	}

	/**
	 * Reads the same format as fromInputStream but hands each table to the consumer as soon as its
	 * row ids are read, without building a DeletedRows; table names are not checked for case here.
	 */
	public static void parse(final UnsyncBufferedInputStream inputStream , final BiConsumer<String, RowIdSet, IOException> rowIdsConsumer) throws IOException {
		try (final FastDataInputStream input = new FastDataInputStream(inputStream)) {
			final String textMarker = input.readUTF();
			if (!TextUtils.equals(textMarker, "DeletedRows"))
				throw new IOException("Unknown format " + textMarker);
			final int version = input.readInt();
			if (version < 1 || version > DELETED_ROWS_VERSION)
				throw new IOException("Wrong version " + version);
			if (version > 1)
				input.readLong();

			try (final FastDataInputStream objectInput = new FastDataInputStream(new UnsyncBufferedInputStream(new GZIPInputStream(input)))) {
				final int n = objectInput.readInt();
				for (int i = 0; i < n; i++) {
					final String tableName = objectInput.readUTF();
					final RowIdSet rowIdSet = new RowIdSet();
					final int k = objectInput.readInt();
					for (int j = 0; j < k; j++) {
						rowIdSet.add(objectInput.readLong());
					}
					rowIdsConsumer.accept(tableName, rowIdSet);
				}
			}
		}
	}

	// -----------------------------------------------------------------------
	// Writing
	// -----------------------------------------------------------------------

	public byte[] toByteArray() throws Exception {
		try (final ChunkedByteArrayOutputStream outputStream = new ChunkedByteArrayOutputStream()) {
			try (final FastDataOutputStream output = new FastDataOutputStream(outputStream)) {
				output.writeUTF("DeletedRows");
				output.writeInt(DELETED_ROWS_VERSION);
				output.writeLong(globalRowIdRegenerationTime);
				try (final FastDataOutputStream objectOutput = new FastDataOutputStream(new AsynchronousOutputStream(new GZIPOutputStream(output)))) {
					// Table names come in map order, and each table's row ids follow their count
					// in the set's own forEach order, matching the reader's readInt followed by
					// that many readLong calls.
					final String[] upperCaseTableNames = getUpperCaseTableNames();
					objectOutput.writeInt(upperCaseTableNames.length);
					for (String tableName : upperCaseTableNames) {
						objectOutput.writeUTF(tableName);
						RowIdSet rowIds = getDeletedRowIds(tableName);
						objectOutput.writeInt(rowIds.size());
						rowIds.forEach((LongConsumer) objectOutput::writeLong);
					}
				}
			}
			// The inner try blocks have closed by now, so the compressed section, including the
			// gzip trailer, is complete in the buffer before its bytes are taken.
			return outputStream.toByteArray();
		}
	}

	/**
	 * Passes each table name and its row id set to the consumer in map order; the sets are handed
	 * over as they are, and the first SQLException from the consumer ends the loop.
	 */
	public void forEach(final BiConsumer<String, RowIdSet, SQLException> tableAndDeletedRowIdsConsumer) throws SQLException {
		for (final Map.Entry<String, RowIdSet> entry : deletedRowIdsByUpperCaseTableNameMap.entrySet()) {
			tableAndDeletedRowIdsConsumer.accept(entry.getKey(), entry.getValue());
		}
	}

	public void write(PrintWriter writer) throws IOException {
		try (final ChunkedByteArrayOutputStream outputStream = new ChunkedByteArrayOutputStream();
			 final FastDataOutputStream output = new FastDataOutputStream(outputStream)) {
			// Writes one value per line: marker, version, regeneration time, table count, then for
			// each table its name, its row id count and each row id.
			writer.println("DeletedRows");
			writer.println(DeletedRows.DELETED_ROWS_VERSION);
			writer.println(globalRowIdRegenerationTime);

			try (final FastDataOutputStream objectOutput = new FastDataOutputStream(new AsynchronousOutputStream(new GZIPOutputStream(output)))) {
				final String[] upperCaseTableNames = getUpperCaseTableNames();
				writer.println(upperCaseTableNames.length);
				for (String tableName : upperCaseTableNames) {
					writer.println(tableName);
					RowIdSet rowIds = getDeletedRowIds(tableName);
					writer.println(rowIds.size());
					rowIds.forEach((LongConsumer) writer::println);
				}
			}
		}
	}

	/**
	 * Identity test, so another instance built with the same values as NONE still reports false.
	 */
	@Override
	public boolean isNone() {
		return this == NONE;
	}

}
