/*
 * Stores module run tables in the ModuleRunTables database table, except for temporary IFD runs
 * and SSD runs, whose tables go to one temporary random access file per task run, kept in two
 * in-memory maps. continueScan reads rows made available since the previous scan minus a tolerance
 * and builds ModuleRunTable objects for task runs it knows. forEach checks the database rows
 * against an index and logs how many are missing. consume reads a table's bytes from its temporary
 * file when one applies, otherwise from fileBlob. The last scan time is shared by both scans;
 * after deleteTemporaryRun, consume on that run's tables throws.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.FssPartitionedRun;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleRunTable;
import nl.ixvodex.fews.system.data.runs.ModuleRunTables;
import nl.ixvodex.fews.system.data.runs.ModuleRunTablesStorage;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.FastByteArrayInputStream;
import nl.ixvodex.util.io.TemporaryRandomAccessFile;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The module run tables of the local data store (table ModuleRunTables of the local schema), on
 * the data source of the local store (nl.ixvodex.util.sql). The local schema keeps
 * localAvailableTime (no localModificationTime), so the scans select on that column; rows are
 * written with their creationTime and localAvailableTime.
 */
public final class ModuleRunTablesTable implements ModuleRunTablesStorage {
	private static final Logger log = LogManager.getLogger();

	private final ExtendedDataSource dataSource;
	/**
	 * Temporary files of temporary IFD task runs, one per task run; created on first write,
	 * removed and closed by deleteTemporaryRun.
	 */
	private final Map<TaskRunDescriptor, TemporaryRandomAccessFile<ModuleRunTable>> ifdTemporaryFiles = new HashMap<>(); // guarded by this
	/**
	 * Same as above for SSD task runs.
	 */
	private final Map<TaskRunDescriptor, TemporaryRandomAccessFile<ModuleRunTable>> ssdTemporaryFiles = new HashMap<>(); // guarded by this

	/**
	 * Set by continueScan and read by both scans to compute their lower time bound; volatile
	 * because it is read outside any lock.
	 */
	private volatile long lastScanTime = DateUtils.YEAR1900;

	/**
	 * Rows committed late with an older available time are still picked up: each scan looks back
	 * this far before the last one.
	 */
	private static final long TOLERANCE_MILLIS = 60000L;

	/**
	 * Package-private; the data source must not be null.
	 */
	ModuleRunTablesTable(ExtendedDataSource dataSource) {
		Arguments.require.notNull(dataSource);
		this.dataSource = dataSource;
	}

	@Override
	public ModuleRunTable[] continueScan(ModuleRunDescriptors descriptors, long lastScanTime, boolean fullScan) throws Exception {
		// The lower bound comes from the stored field, not the lastScanTime argument. For example,
		// a stored 1,000,000 ms gives rows with localAvailableTime >= 940,000; a full scan reads
		// every row since 1900.
		long scanFrom = fullScan ? DateUtils.YEAR1900 : this.lastScanTime - TOLERANCE_MILLIS;
		List<ModuleRunTable> tables = new ArrayList<>();
		try (ExtendedConnection connection = dataSource.getConnection();
			 ExtendedPreparedStatement statement = connection.prepareStatement("SELECT fileId, name, taskRunId, " +
					 "moduleInstanceId, creationTime, expiryTime, localAvailableTime" +
					 " FROM ModuleRunTables WHERE localAvailableTime>=?")) {
			statement.setTimestamp(1, new Timestamp(scanFrom));
			try (ExtendedResultSet resultSet = statement.executeQuery()) {
				while (resultSet.next()) {
					try {
						int fileId = resultSet.getInt("fileId");
						String name = resultSet.getString("name");
						String moduleInstanceId = resultSet.getString("moduleInstanceId");
						long creationTime = resultSet.getTimeStampAsMillis("creationTime");
						long expiryTime = resultSet.getTimeStampAsMillis("expiryTime");
						// The stored task run id is passed through TaskRunIdDecorationUtils before
						// lookup, so decorated ids resolve to the plain id.
						TaskRunDescriptor descriptor = descriptors.getTaskRunDescriptors().get(TaskRunIdDecorationUtils.getTaskRunId(resultSet.getString("taskRunId")));
						// The task run is not known yet, so drop the row; a later scan reads it
						// again.
						if (descriptor == null) continue;
						tables.add(new ModuleRunTable(descriptor, TextUtils.intern(moduleInstanceId), fileId, name, creationTime, expiryTime, this));
					} catch (Exception e) {
						// A failing row is handed to the result set's error handling and the loop
						// goes on with the next row.
						resultSet.error(e);
					}
				}
			}
		}
		// The scan time is stored only after the query returns, so a failed scan leaves it as it
		// was.
		this.lastScanTime = lastScanTime;
		return ModuleRunTable.clasz.newArrayFrom(tables);
	}

	@Override
	public void addAll(ModuleRunTable[] tables) throws Exception {
		// All tables must share one task run.
		Arguments.require.allEquals(tables, ModuleRunTable::getTaskRunDescriptor);
		// An empty array also returns here, since 0 tables written equals length 0.
		if(addTemporary(tables) == tables.length)
			return;
		// Database inserts are refused with an IllegalStateException while FssPartitionedRun
		// reports partitioning.
		ExceptionUtils.illegalStateWhen(FssPartitionedRun.isPartitioned(), "FssPartitionedRun.isPartitioned()");
		// One time, rounded to whole seconds, is used as localAvailableTime for every row of this
		// call.
		final long now = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
		try (ExtendedConnection connection = dataSource.getConnection();
			 ExtendedPreparedStatement statement = connection.prepareStatement("INSERT INTO ModuleRunTables (taskRunId, fileId, moduleInstanceId, name, fileBlob, synchLevel, expiryTime" +
					 ", creationTime, localAvailableTime) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)")) {
			for(ModuleRunTable table : tables) {
				// Because every table shares one task run, either all of them went to temporary
				// files above or none did, so this skip only guards that rule.
				if(getTemporaryFiles(table) != null) continue;
				setParameters(statement, table);
				// setParameters fills parameters 1 to 7; the two time columns are set here.
				statement.setTimestamp(8, new Timestamp(table.getCreationTime()));
				statement.setTimestamp(9, new Timestamp(now));
				statement.executeUpdate();
			}
		}
	}

	/**
	 * Returns how many tables were written to temporary files; tables without a temporary map are
	 * skipped and not counted.
	 */
	private int addTemporary(ModuleRunTable[] tables) throws Exception {
		int i = 0;
		for(ModuleRunTable table : tables) {
			TemporaryRandomAccessFile file = ObjectUtils.ignoreCloseableNullable(getTemporaryFile(table, true));
			if(file == null) continue;
			i++;
			// The table's bytes are streamed into the file and stored under the table as key,
			// which consume later reads back.
			table.consume(stream -> file.write(table, stream));
		}
		return i;
	}

	private @Nullable TemporaryRandomAccessFile<ModuleRunTable> getTemporaryFile(ModuleRunTable table, boolean createIfMissing) throws Exception {
		// The map is chosen outside the lock, since it depends only on the task run's activity
		// descriptor.
		Map<TaskRunDescriptor, TemporaryRandomAccessFile<ModuleRunTable>> temporaryFiles = getTemporaryFiles(table);
		if(temporaryFiles == null) return null;
		TaskRunDescriptor taskRunDescriptor = table.getTaskRunDescriptor();
		// Lookup and creation run under the same lock as deleteTemporaryFiles, so a file cannot be
		// created twice for one task run.
		synchronized(this) {
			TemporaryRandomAccessFile file = temporaryFiles.get(taskRunDescriptor);
			if(file != null) return file;
			// A missing file when reading means deleteTemporaryRun already removed it, or nothing
			// was written for that task run.
			if(!createIfMissing)
				throw new DataStoreException(table + " is deleted");
			// File name is built from the prefix "ifd" or "ssd" and the task run id with invalid
			// file name characters replaced by '_'.
			TemporaryRandomAccessFile newFile = new TemporaryRandomAccessFile("fewsTempModuleRunTables_" + getPrefix(table) +
					"_" + FileUtils.replaceInvalidFileNameChars(taskRunDescriptor.getId(), '_'));
			CollectionUtils.extend(temporaryFiles, taskRunDescriptor, newFile);
			return newFile;
		}
	}

	/**
	 * Uses the same tests as getTemporaryFiles, so a non-null map always has a non-null prefix;
	 * the two must be changed together.
	 */
	private static @Nullable String getPrefix(ModuleRunTable table) {
		SystemActivityDescriptor systemActivityDescriptor = table.getTaskRunDescriptor().getSystemActivityDescriptor();
		SystemActivityType type = systemActivityDescriptor.getType();
		if(type == SystemActivityType.IFD && systemActivityDescriptor.isTemporary()) return "ifd";
		if(type == SystemActivityType.SSD) return "ssd";
		return null;
	}

	private @Nullable Map<TaskRunDescriptor, TemporaryRandomAccessFile<ModuleRunTable>> getTemporaryFiles(ModuleRunTable table) {
		SystemActivityDescriptor systemActivityDescriptor = table.getTaskRunDescriptor().getSystemActivityDescriptor();
		SystemActivityType type = systemActivityDescriptor.getType();
		if(type == SystemActivityType.IFD && systemActivityDescriptor.isTemporary()) return ifdTemporaryFiles;
		if(type == SystemActivityType.SSD) return ssdTemporaryFiles;
		return null;
	}

	/**
	 * Sets parameters 1 to 7 of the insert; synchLevel is always written as 0.
	 */
	private static void setParameters(ExtendedPreparedStatement statement, ModuleRunTable table) throws Exception {
		TaskRunDescriptor taskRunDescriptor = table.getTaskRunDescriptor();
		log.debug("Add ReportRow:%s", table);
		statement.setString(1, taskRunDescriptor.getId());
		statement.setInt(2, table.getFileId());
		statement.setString(3, table.getModuleInstanceId());
		statement.setString(4, table.getName());
		statement.setBlobWithBytes(5, table.getUnsavedBlob());
		statement.setInt(6, 0);
		statement.setTimestamp(7, new Timestamp(table.getExpiryTime()));
	}

	@Override
	public <E extends Throwable> void consume(ModuleRunTable table, Consumer<FastBufferedInputStream, E> consumer) throws E, Exception {
		// Throws DataStoreException when the run uses temporary files but its file was deleted.
		TemporaryRandomAccessFile temporaryFile = getTemporaryFile(table, false);
		if(temporaryFile != null) {
			InputStream in = temporaryFile.read(table);
			// When the file holds nothing for this table, the consumer gets null;
			// try-with-resources skips closing a null resource.
			try(FastBufferedInputStream stream = in == null ? null : FastBufferedInputStream.create(in, table.getName() + ".dbz")) {
				consumer.accept(stream);
			}
			return;
		}
		byte[] blob = null;
		try (ExtendedConnection connection = dataSource.getConnection();
			 ExtendedPreparedStatement statement = connection.prepareStatement("SELECT fileBlob FROM ModuleRunTables WHERE taskRunId=? AND fileId=?")) {
			statement.setString(1, table.getTaskRunDescriptor().getId());
			statement.setInt(2, table.getFileId());
			try (ExtendedResultSet resultSet = statement.executeQuery()) {
				// Only the first matching row is read; the blob stays null when no row exists.
				if (resultSet.next()) blob = resultSet.getBlobAsBytes("fileBlob");
			}
		}
		// The consumer is called with null when the row is gone.
		consumer.accept(blob == null ? null : new FastByteArrayInputStream(blob, table.getName() + ".dbz"));
	}

	@Override
	public boolean forEach(ModuleRunTables tables, TaskRunDescriptors descriptors, Consumer<ModuleRunTable, Exception> consumer, boolean fullValidation, boolean logAvailable) throws Exception {
		if (fullValidation)
			log.info("Validate module run tables index started");
		// Rows not yet in the index but made available at or after this cutoff are skipped as too
		// new to have been scanned. With lastScanTime 1,000,000 the cutoff is 940,000: a missing
		// row at 950,000 is skipped, one at 900,000 counts as missing. Full validation skips none.
		long cutoffTime = fullValidation ? Long.MAX_VALUE : lastScanTime - TOLERANCE_MILLIS;
		int missing = 0;
		int total = 0;
		String firstMissingTaskRunId = null;
		int firstMissingFileId = -1;
		try (ExtendedConnection connection = dataSource.getConnection();
			 ExtendedPreparedStatement statement = connection.prepareStatement("SELECT taskRunId, fileId, localAvailableTime FROM ModuleRunTables");
			 ExtendedResultSet resultSet = statement.executeQuery()) {
			while(resultSet.next()) {
				try {
					String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(resultSet.getString("taskRunId"));
					TaskRunDescriptor descriptor = descriptors.get(taskRunId);
					// Rows of unknown task runs are counted neither as present nor as missing.
					if (descriptor == null) continue;
					int fileId = resultSet.getInt("fileId");
					ModuleRunTable table = tables.get(descriptor, fileId);
					// A null localAvailableTime reads as Long.MIN_VALUE, so such a row is never
					// skipped.
					if (table == null && resultSet.getTimeStampAsMillis("localAvailableTime", Long.MIN_VALUE) >= cutoffTime) continue;
					total++;
					// Only the first missing row is kept for the error message; later ones only
					// raise the count.
					if (table == null) {
						missing++;
						if (firstMissingTaskRunId != null) continue;
						firstMissingTaskRunId = taskRunId;
						firstMissingFileId = fileId;
						continue;
					}
					// The consumer is called only for tables found in the index.
					consumer.accept(table);
				} catch (Exception e) {
					resultSet.error(e);
				}
			}
		}
		// Returns true when nothing is missing, false otherwise; total counts both present and
		// missing rows.
		if (missing == 0) {
			if (logAvailable)
				log.info("All %d module run tables are available in the index", total);
			return true;
		}
		log.error("DataStore.Error: %d of %d database module run tables are missing in the index (first missing %s %d)",
				missing, total, firstMissingTaskRunId, firstMissingFileId);
		return false;
	}

	@Override
	public boolean deleteTemporaryRun(TaskRunDescriptor descriptor) throws Exception {
		// Only temporary task runs are accepted.
		Arguments.require.notNullAnd(TaskRunDescriptor::isTemporary, descriptor);
		// The non-short-circuit | makes sure both maps are cleared; the result is true if either
		// held a file.
		return deleteTemporaryFiles(ifdTemporaryFiles, descriptor) |
				deleteTemporaryFiles(ssdTemporaryFiles, descriptor);
	}

	private boolean deleteTemporaryFiles(Map<TaskRunDescriptor, TemporaryRandomAccessFile<ModuleRunTable>> map, TaskRunDescriptor descriptor) throws Exception {
		synchronized(this) {
			// The removed file is closed by try-with-resources; a null result is not closed and
			// gives false.
			try(TemporaryRandomAccessFile file = map.remove(descriptor)) {
				return file != null;
			}
		}
	}

	@Override
	public void updateExpiryTime(TaskRunDescriptor descriptor, long expiryTime) throws Exception {
		try (ExtendedConnection connection = dataSource.getConnection();
			 ExtendedPreparedStatement statement = connection.prepareStatement("UPDATE ModuleRunTables SET expiryTime = ? WHERE taskRunId = ?")) {
			statement.setTimestamp(1, new Timestamp(expiryTime));
			statement.setString(2, descriptor.getId());
			statement.executeUpdate();
		}
	}
}
