/*
 * Immutable set of deleted row ids grouped by upper-case table name, tagged with a global row id,
 * component id and regeneration time. It reads and writes a binary form: an uncompressed header
 * (marker "DeletedRows", version, then the regeneration time from version 2 on) followed by a gzip
 * body holding the table count, then per table its name, row count and row ids. A line-per-value
 * text form follows the same order. NONE is a shared empty instance recognised by identity.
 */
package nl.ixvodex.fews.common.rollingbarrel;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.SafeGZipInputStream;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.io.AsynchronousOutputStream;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;
import nl.ixvodex.util.io.FastBufferedInputStream;

public final class DeletedRows implements None {

	public static final Clasz<DeletedRows> clasz = Clasz.get(DeletedRows.class);

	/**
	 * Highest format version this class reads; writers always emit it, and readers also accept
	 * version 1.
	 */
	static final int DELETED_ROWS_VERSION = 2;

	public static final DeletedRows NONE = new DeletedRows();

	private final long globalRowId;
	private final String componentId;

	private final LinkedHashMap<String, RowIdSet> deletedRowIdsByUpperCaseTableNameMap;
	private final long globalRowIdRegenerationTime;

	/**
	 * Sentinel state: global row id -1, component "none", an empty map, and YEAR2000 as the
	 * regeneration time.
	 */
	@NoneConstructor(ReferencesOtherNones.NO)
	private DeletedRows() {
		globalRowId = -1;
		this.componentId = "none";
		this.globalRowIdRegenerationTime = DateUtils.YEAR2000;
		this.deletedRowIdsByUpperCaseTableNameMap = new LinkedHashMap<>();
	}

	public DeletedRows(long globalRowId, String componentId, int version, LinkedHashMap<String, RowIdSet> deletedRowIdsByUpperCaseTableNameMap,
			long globalRowIdRegenerationTime) {
		this.globalRowId = globalRowId;
		this.componentId = componentId;
		this.globalRowIdRegenerationTime = globalRowIdRegenerationTime;
		// Every key must be all upper case, which lets lookups skip case folding; a null map skips
		// this check.
		if (deletedRowIdsByUpperCaseTableNameMap != null) {
			Arguments.require.isTrueForEach(TextUtils::isAllUpperCase, deletedRowIdsByUpperCaseTableNameMap.keySet());
		}
		// Newer versions are rejected, but older ones are not checked here.
		if (version > DELETED_ROWS_VERSION) {
			throw new IllegalStateException("Unsupported DeletedRows version, expected " + DELETED_ROWS_VERSION + " was " + version);
		}
		this.deletedRowIdsByUpperCaseTableNameMap = deletedRowIdsByUpperCaseTableNameMap;
	}

	@Override
	public String toString() {
		// Output is capped near 100 characters: once the text passes 100, "..." is added and the
		// exception thrown inside forEach aborts the rest of that table. Later tables still add
		// their name plus one id and "...".
		StringBuilder sb = new StringBuilder(100);
		int totalRowCount = getTotalRowCount();
		sb.append(totalRowCount).append(totalRowCount == 1 ? " deleted row in " : " deleted rows in ");
		int tableCount = getTableCount();
		sb.append(tableCount).append(tableCount == 1 ? " table:" : " tables:");
		for (Map.Entry<String, RowIdSet> entry : deletedRowIdsByUpperCaseTableNameMap.entrySet()) {
			sb.append(' ');
			sb.append(entry.getKey());
			try {
				entry.getValue().forEach(rowId -> {
					sb.append(' ').append(rowId);
					if (sb.length() > 100) {
						sb.append("...");
						throw new RuntimeException();
					}
				});
			} catch (Exception ignored) {
			}
		}
		return sb.toString();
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

	/**
	 * @return uppercase table names
	 */
	private String[] getUpperCaseTableNames() {
		return Clasz.strings.newArrayFrom(deletedRowIdsByUpperCaseTableNameMap.keySet());
	}

	boolean containsTable(String tableName) {
		// Folds the name to upper case with Locale.ROOT, so "WarmStates" matches the stored key
		// "WARMSTATES".
		return deletedRowIdsByUpperCaseTableNameMap.containsKey(tableName.toUpperCase(Locale.ROOT));
	}

	private int getTotalRowCount() {
		int i = 0;
		for (RowIdSet rows : deletedRowIdsByUpperCaseTableNameMap.values()) {
			i += rows.size();
		}
		return i;
	}

	public int getTableCount() {
		return deletedRowIdsByUpperCaseTableNameMap.size();
	}

	private RowIdSet getDeletedRowIds(String tableName) {
		// Callers must pass the stored upper-case key; the lookup does no case folding.
		assert !TextUtils.containsLowercase(tableName);
		return deletedRowIdsByUpperCaseTableNameMap.get(tableName);
	}

	/**
	 * Unlike containsTable, the name must already be upper case; an unknown table gives false.
	 */
	public boolean contains(String upperCaseTableName, long rowId) {
		assert TextUtils.isAllUpperCase(upperCaseTableName);
		RowIdSet set = deletedRowIdsByUpperCaseTableNameMap.get(upperCaseTableName);
		if (set == null) {
			return false;
		} else {
			return set.contains(rowId);
		}
	}

	public static DeletedRows fromInputStream(long globalRowId, String componentId, FastBufferedInputStream in) throws IOException {
		String fileId = in.readUTF();
		if (!TextUtils.equals(fileId, "DeletedRows")) {
			throw new IOException("Unknown format " + fileId);
		}
		int version = in.readInt();
		// Version 1 has no stored regeneration time and gets Long.MIN_VALUE; any version outside
		// 1..2 fails with IOException.
		if (version >= 1 && version <= DELETED_ROWS_VERSION) {
			long globalRowIdRegenerationTime = Long.MIN_VALUE;
			if (version > 1) {
				globalRowIdRegenerationTime = in.readLong();
			}
			// Each table's set is presized from its stored row count before the ids are read.
			try (FastBufferedInputStream inz = FastBufferedInputStream.create(new SafeGZipInputStream(in), "database")) {
				int size = inz.readInt();
				LinkedHashMap<String, RowIdSet> map = new LinkedHashMap<>();
				for (int i = 0; i < size; i++) {
					String upperCaseTableName = inz.readUTF();
					int rowCount = inz.readInt();
					RowIdSet set = new RowIdSet(rowCount);
					for (int j = 0; j < rowCount; j++) {
						long rowId = inz.readLong();
						set.add(rowId);
					}
					map.put(upperCaseTableName, set);
				}
				return new DeletedRows(globalRowId, componentId, version, map, globalRowIdRegenerationTime);
			}
		} else {
			throw new IOException("Wrong version " + version);
		}
	}

	/**
	 * Streams the same format table by table to the consumer without building a DeletedRows or a
	 * map. The regeneration time is read only to move past it.
	 */
	public static void parse(FastBufferedInputStream in, BiConsumer<String, RowIdSet, IOException> consumer) throws IOException {
		String fileId = in.readUTF();
		if (!TextUtils.equals(fileId, "DeletedRows")) {
			throw new IOException("Unknown format " + fileId);
		}
		int version = in.readInt();
		if (version >= 1 && version <= DELETED_ROWS_VERSION) {
			if (version > 1) {
				in.readLong();  // don't care on globalRowIdRegenerationTime
			}
			// Each table gets a fresh set that is handed to the consumer, which may keep it.
			try (FastBufferedInputStream inz = FastBufferedInputStream.create(new SafeGZipInputStream(in), "")) {
				int size = inz.readInt();
				for (int i = 0; i < size; i++) {
					String upperCaseTableName = inz.readUTF();
					RowIdSet set = new RowIdSet();
					int rowCount = inz.readInt();
					for (int j = 0; j < rowCount; j++) {
						long rowId = inz.readLong();
						set.add(rowId);
					}
					consumer.accept(upperCaseTableName, set);
				}
			}
		} else {
			throw new IOException("Wrong version " + version);
		}
	}

	/**
	 * Writes the format fromInputStream reads back. The header is uncompressed, and only the table
	 * section goes through gzip.
	 */
	public byte[] toByteArray() throws Exception {
		try (ChunkedByteArrayOutputStream baOut = new ChunkedByteArrayOutputStream()) {
			baOut.writeUTF("DeletedRows");
			baOut.writeInt(DELETED_ROWS_VERSION);
			baOut.writeLong(globalRowIdRegenerationTime);
			// The compressing stream is closed by this inner try before baOut's bytes are taken,
			// so all compressed output is written first.
			try (AsynchronousOutputStream out = new AsynchronousOutputStream(new GZIPOutputStream(baOut))) {
				String[] upperCaseTableNames = getUpperCaseTableNames();
				out.writeInt(upperCaseTableNames.length);
				for (String upperCaseTableName : upperCaseTableNames) {
					out.writeUTF(upperCaseTableName);
					RowIdSet deletedRowIds = getDeletedRowIds(upperCaseTableName);
					out.writeInt(deletedRowIds.size());
					deletedRowIds.forEach(out::writeLong);
				}
			}
			return baOut.toByteArray();
		}
	}

	/**
	 * Visits tables in insertion order and passes each table's stored set, not a copy.
	 */
	public void forEach(BiConsumer<String, RowIdSet, SQLException> consumer) throws SQLException {
		for (Map.Entry<String, RowIdSet> entry : deletedRowIdsByUpperCaseTableNameMap.entrySet()) {
			consumer.accept(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Text form with one value per line in the same order as the binary form, without compression.
	 */
	public void write(PrintWriter out) throws IOException {
		try (ChunkedByteArrayOutputStream baOut = new ChunkedByteArrayOutputStream()) {
			out.println("DeletedRows");
			out.println(DeletedRows.DELETED_ROWS_VERSION);
			out.println(globalRowIdRegenerationTime);
			String[] upperCaseTableNames = getUpperCaseTableNames();
			out.println(upperCaseTableNames.length);
			for (String upperCaseTableName : upperCaseTableNames) {
				out.println(upperCaseTableName);
				RowIdSet deletedRowIds = getDeletedRowIds(upperCaseTableName);
				out.println(deletedRowIds.size());
				deletedRowIds.forEach(out::println);
			}
		}
	}

	/**
	 * Identity check, so a separately built empty DeletedRows is not NONE.
	 */
	public boolean isNone() {
		return this == NONE;
	}

}
