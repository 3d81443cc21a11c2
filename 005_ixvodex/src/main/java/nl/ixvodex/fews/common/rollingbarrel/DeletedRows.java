/*
 * Holds, for one component, the set of deleted row ids per uppercase table name, together with a
 * global row id and the time that id was regenerated. The binary form starts with the UTF marker
 * "DeletedRows", an int version and, from version 2 on, a long regeneration time. A
 * gzip-compressed block follows with an int table count and then, per table, a UTF name, an int id
 * count and that many longs. fromInputStream rebuilds an instance from this form, parse hands each
 * table to a consumer as it is read, and toByteArray writes it. NONE is a shared empty instance
 * that isNone detects by identity.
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

public final class DeletedRows implements None {
	public static final Clasz<DeletedRows> clasz = Clasz.get(DeletedRows.class);
	/**
	 * Highest format version that readers accept and the only one toByteArray writes; version 1
	 * streams have no regeneration time long.
	 */
	static final int DELETED_ROWS_VERSION = 2;

	/**
	 * Its version -1 passes the constructor, which rejects only versions above
	 * DELETED_ROWS_VERSION; an equal but separate empty instance is not NONE.
	 */
	public static final DeletedRows NONE = new DeletedRows(-1, "none", -1, new LinkedHashMap<String, RowIdSet>(), DateUtils.YEAR2000);

	private final long globalRowId;
	private final String componentId;
	/**
	 * Insertion order is kept, so toString, forEach and serialization follow the order in which
	 * tables were read or given.
	 */
	private final LinkedHashMap<String, RowIdSet> deletedRowIdsByUpperCaseTableNameMap;
	private final long globalRowIdRegenerationTime;

	public DeletedRows(long globalRowId, String componentId, int version, LinkedHashMap<String, RowIdSet> deletedRowIdsByUpperCaseTableNameMap, long globalRowIdRegenerationTime) {
		this.globalRowId = globalRowId;
		this.componentId = componentId;
		this.globalRowIdRegenerationTime = globalRowIdRegenerationTime;

		// A null map skips the uppercase key check; a non-null map with any lowercase key makes
		// the constructor fail.
		if (deletedRowIdsByUpperCaseTableNameMap != null)
			Arguments.require.isTrueForEach(TextUtils::isAllUpperCase, deletedRowIdsByUpperCaseTableNameMap.keySet());

		// The version is only checked here and is not stored; toByteArray always writes
		// DELETED_ROWS_VERSION.
		if (version > DELETED_ROWS_VERSION)
			throw new IllegalStateException("Unsupported DeletedRows version, expected " + DELETED_ROWS_VERSION + " was " + version);

		this.deletedRowIdsByUpperCaseTableNameMap = deletedRowIdsByUpperCaseTableNameMap;
	}

	public String toString() {
		StringBuilder b = new StringBuilder(100);
		int totalRowCount = getTotalRowCount();
		b.append(totalRowCount).append(totalRowCount == 1 ? " deleted row in " : " deleted rows in ");
		int tableCount = getTableCount();
		b.append(tableCount).append(tableCount == 1 ? " table:" : " tables:");
		// Ids are appended until the text passes 100 characters, then "..." is added and the throw
		// ends that table's forEach, and the empty catch moves on to the next table. Because the
		// text stays over 100, each later table adds its name, one id and "...".
		for (Map.Entry<String, RowIdSet> e : deletedRowIdsByUpperCaseTableNameMap.entrySet()) {
			b.append(' ').append(e.getKey());
			try {
				e.getValue().forEach((LongConsumer)i -> {
					b.append(' ').append(i);
					if (b.length() > 100) {
						b.append("...");
						throw new RuntimeException();
					}
				});
			} catch (Exception ignore) {
			}
		}
		return b.toString();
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
	 * Unlike contains, this uppercases the argument, so callers may pass any case.
	 */
	boolean containsTable(String upperCaseTableName) {
		return deletedRowIdsByUpperCaseTableNameMap.containsKey(upperCaseTableName.toUpperCase());
	}

	private int getTotalRowCount() {
		int count = 0;
		for (RowIdSet rowIds : deletedRowIdsByUpperCaseTableNameMap.values())
			count += rowIds.size();
		return count;
	}

	public int getTableCount() {
		return deletedRowIdsByUpperCaseTableNameMap.size();
	}

	/**
	 * The assertion runs only when assertions are enabled; a name with lowercase letters otherwise
	 * just finds no entry.
	 */
	private RowIdSet getDeletedRowIds(String upperCaseTableName) {
		assert !TextUtils.containsLowercase(upperCaseTableName);
		return deletedRowIdsByUpperCaseTableNameMap.get(upperCaseTableName);
	}

	/**
	 * A table with no entry counts as having no deleted rows.
	 */
	public boolean contains(String upperCaseTableName, long rowId) {
		assert TextUtils.isAllUpperCase(upperCaseTableName);
		RowIdSet rowIds = deletedRowIdsByUpperCaseTableNameMap.get(upperCaseTableName);
		if (rowIds == null)
			return false;
		return rowIds.contains(rowId);
	}

	public static DeletedRows fromInputStream(long globalRowId, String componentId, UnsyncBufferedInputStream input) throws IOException {
		try (FastDataInputStream dataInput = new FastDataInputStream(input)) {
			String className = dataInput.readUTF();
			if (!TextUtils.equals(className, "DeletedRows"))
				throw new IOException("Unknown format " + className);

			int deletedRowIdsVersion = dataInput.readInt();
			if (deletedRowIdsVersion < 1 || deletedRowIdsVersion > DELETED_ROWS_VERSION)
				throw new IOException("Wrong version " + deletedRowIdsVersion);

			// Version 1 streams keep Long.MIN_VALUE as the regeneration time.
			long globalRowIdRegenerationTime = Long.MIN_VALUE;
			if (deletedRowIdsVersion > 1) {
				globalRowIdRegenerationTime = dataInput.readLong();
			}

			// The compressed block follows the uncompressed header directly in the same stream.
			try (FastDataInputStream compressedInput = new FastDataInputStream(new UnsyncBufferedInputStream(new GZIPInputStream(input)))) {
				int tableNameCount = compressedInput.readInt();
				LinkedHashMap<String, RowIdSet> deletedRowIdsByUpperCaseTableNameMap = new LinkedHashMap<String, RowIdSet>();
				for (int i = 0; i < tableNameCount; i++) {
					String tableName = compressedInput.readUTF();
					int rowIdCount = compressedInput.readInt();
					// The count just read is passed to the RowIdSet constructor before the ids are
					// added.
					RowIdSet deletedIds = new RowIdSet(rowIdCount);
					for (int j = 0; j < rowIdCount; j++)
						deletedIds.add(compressedInput.readLong());
					// If a table name appears twice, the later set replaces the earlier one.
					deletedRowIdsByUpperCaseTableNameMap.put(tableName, deletedIds);
				}
				return new DeletedRows(globalRowId, componentId, deletedRowIdsVersion, deletedRowIdsByUpperCaseTableNameMap, globalRowIdRegenerationTime);
			}
		}
	}

	/**
	 * Same format as fromInputStream, but each table is handed to the consumer as soon as its ids
	 * are read, so all tables are never held at once; an IOException from the consumer stops
	 * parsing and propagates.
	 */
	public static void parse (UnsyncBufferedInputStream input, BiConsumer<String,RowIdSet,IOException> consumer ) throws IOException {
		try (FastDataInputStream dataInput = new FastDataInputStream(input)) {
			String className = dataInput.readUTF();
			if (!TextUtils.equals(className, "DeletedRows"))
				throw new IOException("Unknown format " + className);

			int deletedRowIdsVersion = dataInput.readInt();
			if (deletedRowIdsVersion < 1 || deletedRowIdsVersion > DELETED_ROWS_VERSION)
				throw new IOException("Wrong version " + deletedRowIdsVersion);

			long globalRowIdRegenerationTime = Long.MIN_VALUE;
			// The regeneration time is not passed on, but it must still be read to move past it to
			// the compressed block.
			if (deletedRowIdsVersion > 1) {
				globalRowIdRegenerationTime = dataInput.readLong();
			}

			try (FastDataInputStream compressedInput = new FastDataInputStream(new UnsyncBufferedInputStream(new GZIPInputStream(dataInput)))) {
				int tableNameCount = compressedInput.readInt();
				for (int i = 0; i < tableNameCount; i++) {
					String tableName = compressedInput.readUTF();
					RowIdSet deletedIds = new RowIdSet();

					int rowIdCount = compressedInput.readInt();
					for (int j = 0; j < rowIdCount; j++) {
						long id = compressedInput.readLong();
						deletedIds.add(id);
					}
					consumer.accept(tableName,deletedIds);
				}
			}
		}
	}

	public byte[] toByteArray() throws Exception {
		try (ChunkedByteArrayOutputStream out = new ChunkedByteArrayOutputStream()) {
			// Nesting the try blocks closes the gzip chain before out.toByteArray runs, so the
			// gzip trailer and any buffered bytes are already in out.
			try (FastDataOutputStream dataOutput = new FastDataOutputStream(out)) {
				dataOutput.writeUTF("DeletedRows");
				dataOutput.writeInt(DELETED_ROWS_VERSION);
				dataOutput.writeLong(globalRowIdRegenerationTime);
				try (FastDataOutputStream compressedOutput = new FastDataOutputStream(new AsynchronousOutputStream(new GZIPOutputStream(dataOutput)))) {
					String[] uppercaseTableNames = getUpperCaseTableNames();
					compressedOutput.writeInt(uppercaseTableNames.length);
					for (String tableName : uppercaseTableNames) {
						compressedOutput.writeUTF(tableName);
						RowIdSet rowIds = getDeletedRowIds(tableName);
						compressedOutput.writeInt(rowIds.size());
						// Ids go out in RowIdSet's iteration order, and the count written before
						// them lets readers know how many longs to read.
						rowIds.forEach((LongConsumer) compressedOutput::writeLong);
					}
				}
			}
			return out.toByteArray();
		}
	}


	/**
	 * Entries are visited in map order; an SQLException from the consumer stops the loop and
	 * propagates.
	 */
	public void forEach(BiConsumer<String, RowIdSet, SQLException> consumer) throws SQLException {
		for (Map.Entry<String, RowIdSet> e : deletedRowIdsByUpperCaseTableNameMap.entrySet())
			consumer.accept(e.getKey(), e.getValue());
	}


	/**
	 * Prints the same fields as toByteArray as text, one value per line: marker, version,
	 * regeneration time, table count, then per table its name, id count and each id.
	 */
	public void write(PrintWriter out) throws IOException {
		try (ChunkedByteArrayOutputStream byteOut = new ChunkedByteArrayOutputStream();
				FastDataOutputStream dataOutput = new FastDataOutputStream(byteOut))
		{
			out.println("DeletedRows");
			out.println(DELETED_ROWS_VERSION);
			out.println(globalRowIdRegenerationTime);

			try (FastDataOutputStream out2 = new FastDataOutputStream(new AsynchronousOutputStream(new GZIPOutputStream(dataOutput)))) {
				String[] uppercaseTableNames = getUpperCaseTableNames();
				out.println(uppercaseTableNames.length);
				for (String tableName : uppercaseTableNames) {
					out.println(tableName);
					RowIdSet rowIds = getDeletedRowIds(tableName);
					out.println(rowIds.size());
					rowIds.forEach((LongConsumer)out::println);
				}
			}
		}
	}

	public boolean isNone() {
		return this == NONE;
	}
}
