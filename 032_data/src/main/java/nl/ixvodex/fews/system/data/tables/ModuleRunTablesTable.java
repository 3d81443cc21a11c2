package nl.ixvodex.fews.system.data.tables;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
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
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.TemporaryRandomAccessFile;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ModuleRunTablesTable implements ModuleRunTablesStorage {
	private static final Logger log = LogManager.getLogger();

	private final ExtendedDataSource dataSource;
	private final Committer committer;
	private final boolean tableExists;
	private boolean lastScanForeignKeyMissing = false;
	private final Map<TaskRunDescriptor, TemporaryRandomAccessFile<ModuleRunTable>> ifdTemporaryFiles = new HashMap<>(); // guarded by this
	private final Map<TaskRunDescriptor, TemporaryRandomAccessFile<ModuleRunTable>> ssdTemporaryFiles = new HashMap<>(); // guarded by this

	private volatile long lastScanTime = DateUtils.YEAR1900;
	private long modificationTime = DateUtils.YEAR1900;

	ModuleRunTablesTable(ExtendedDataSource dataSource) throws Exception {
		Arguments.require.notNull(dataSource);

		this.dataSource = dataSource;
		committer = new Committer("ModuleRunTables", "taskRunId", "fileId");
		// && binds tighter than ||, so a writable embedded database always counts as having the
		// table, while any other database needs the ModuleRunTables table and its fileBlob column;
		// without them every method here does nothing.
		tableExists = dataSource.getLocal().isEmbedded() && !dataSource.getLocal().isReadOnly() ||
				dataSource.getLocal().tableExists("ModuleRunTables") &&
						dataSource.getLocal().getTableColumnNames("ModuleRunTables").contains("fileBlob");

		if(!tableExists) {
			log.error("Central database not upgraded to 2015.01");
		}
	}

	public void checkKeysAndIndices() throws SQLException {
		if(!tableExists) return;
		FewsSqlUtils.checkPrimaryKey(dataSource, "ModuleRunTables", new String[]{"taskRunId", "fileId"});
		FewsSqlUtils.checkIndex(dataSource, "ModuleRunTables", true, new String[]{"globalRowId"});
		FewsSqlUtils.checkIndex(dataSource, "ModuleRunTables", false, new String[]{"localModificationTime"});
		FewsSqlUtils.checkForConflictingIndex(dataSource, "ModuleRunTables", new String[]{"expiryTime"});
		FewsSqlUtils.checkForConflictingIndex(dataSource, "ModuleRunTables", new String[]{"synchLevel"});
		FewsSqlUtils.checkForeignKey(dataSource, "ModuleRunTables", "TaskRuns", new String[]{"taskRunId"});
	}

	@Override
	public ModuleRunTable[] continueScan(ModuleRunDescriptors descriptors, long lastScanTime, boolean fullScan) throws Exception {
		if(!tableExists) return ModuleRunTable.clasz.emptyArray();
		long tableModificationTime = dataSource.getLocal().getTableModificationTime("ModuleRunTables");
		// Skip the query when the table has not changed since the last scan, unless a full scan is
		// asked for or the previous scan met a row whose task run was not yet known.
		if(!lastScanForeignKeyMissing && modificationTime == tableModificationTime && !fullScan)
			return ModuleRunTable.clasz.emptyArray();

		lastScanForeignKeyMissing = false;
		// Go back by the tolerance so rows committed late with an older modification time are
		// still picked up; a full scan starts at 1900.
		long scanFrom = fullScan ? DateUtils.YEAR1900 : this.lastScanTime - dataSource.getToleranceMillis();
		ModuleRunTable[] tables = dataSource.getLocal().parse(FewsSqlUtils.decorateSqlWithTimeSpan("SELECT fileId, name, taskRunId, " +
				"moduleInstanceId, creationTime, expiryTime, [localModificationTime][localAvailableTime]" +
				" FROM ModuleRunTables WHERE [localModificationTime][localAvailableTime]>=?", scanFrom), statement ->
				statement.setTimestamp(1, scanFrom), resultSet -> resultSet.toArray(ModuleRunTable.clasz, resultSet::error, () -> {
			int fileId = resultSet.getRequiredInt("fileId");
			String name = resultSet.getRequiredString("name");
			String moduleInstanceId = resultSet.getRequiredString("moduleInstanceId");
			long creationTime = resultSet.getRequiredTimeStampAsMillis("creationTime");
			long expiryTime = resultSet.getRequiredTimeStampAsMillis("expiryTime");
			TaskRunDescriptor descriptor = TableUtils.readTaskRunDescriptor(resultSet, descriptors.getTaskRunDescriptors(), lastScanTime - dataSource.getLocal().getToleranceMillis());
			// The task run is not known yet, so drop the row and force the next scan to query
			// again even if the table time is unchanged.
			if(descriptor == null) {
				lastScanForeignKeyMissing = true;
				return null;
			}
			return new ModuleRunTable(descriptor, TextUtils.intern(moduleInstanceId), fileId, name, creationTime, expiryTime, this);
		}, Objects::nonNull));
		// The scan time and table time are stored only after the parse returns, so a failed parse
		// leaves them as they were.
		this.lastScanTime = lastScanTime;
		modificationTime = tableModificationTime;
		return tables;
	}

	@Override
	public void addAll(ModuleRunTable[] tables) throws Exception {
		// All tables must share one task run, because the commit below uses the decorated id of
		// tables[0].
		Arguments.require.allEquals(tables, ModuleRunTable::getTaskRunDescriptor);
		// An empty array also returns here, since 0 tables written equals length 0, so tables[0]
		// is never read when empty.
		if(addTemporary(tables) == tables.length)
			return;
		// Writing to the database is rejected while FssPartitionedRun is partitioned; only
		// temporary runs may be stored then.
		ExceptionUtils.illegalStateWhen(FssPartitionedRun.isPartitioned(), "FssPartitionedRun.isPartitioned()");
		dataSource.execute("INSERT INTO ModuleRunTables (taskRunId, fileId, moduleInstanceId, name, fileBlob, synchLevel, expiryTime)",  statement -> {
			for(ModuleRunTable table : tables) {
				// These tables were already written to a temporary file by addTemporary.
				if(getTemporaryFiles(table) != null) continue;
				setParameters(statement, table);
				FewsSqlUtils.addInsertBatch(statement, table.getCreationTime());
			}
			statement.executeBatch();
			committer.commitAndDownload(statement, tables[0].getTaskRunDescriptor().getSystemActivityDescriptor().getDecoratedId(FssPartitionedRun.getPartition()));
		});
	}

	/**
	 * Writes every IFD temporary or SSD table to its run's temporary file, creating the file when
	 * missing, and returns how many were written.
	 */
	private int addTemporary(ModuleRunTable[] tables) throws Exception {
		int i = 0;
		for(ModuleRunTable table : tables) {
			TemporaryRandomAccessFile file = ObjectUtils.ignoreCloseableNullable(getTemporaryFile(table, true));
			if(file == null) continue;
			i++;
			table.consume(stream -> file.write(table, stream));
		}
		return i;
	}

	/**
	 * Returns null for tables kept in the database; otherwise returns the run's file, and throws
	 * when createIfMissing is false and the run was deleted.
	 */
	private @Nullable TemporaryRandomAccessFile<ModuleRunTable> getTemporaryFile(ModuleRunTable table, boolean createIfMissing) throws Exception {
		Map<TaskRunDescriptor, TemporaryRandomAccessFile<ModuleRunTable>> temporaryFiles = getTemporaryFiles(table);
		if(temporaryFiles == null) return null;
		TaskRunDescriptor taskRunDescriptor = table.getTaskRunDescriptor();
		synchronized(this) {
			TemporaryRandomAccessFile file = temporaryFiles.get(taskRunDescriptor);
			if(file != null) return file;
			if(!createIfMissing)
				throw new DataStoreException(table + " is deleted");
			// getPrefix is never null here because it uses the same conditions as
			// getTemporaryFiles. For example, run id "a/b" of an SSD run gives
			// "fewsTempModuleRunTables_ssd_a_b".
			TemporaryRandomAccessFile newFile = new TemporaryRandomAccessFile("fewsTempModuleRunTables_" + getPrefix(table) +
					"_" + FileUtils.replaceInvalidFileNameChars(taskRunDescriptor.getId(), '_'));
			CollectionUtils.extend(temporaryFiles, taskRunDescriptor, newFile);
			return newFile;
		}
	}

	/**
	 * Must stay in step with getTemporaryFiles.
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

	private static void setParameters(ExtendedPreparedStatement statement, ModuleRunTable table) throws Exception {
		TaskRunDescriptor taskRunDescriptor = table.getTaskRunDescriptor();
		log.debug("Add ReportRow:%s", table);
		statement.setString("taskRunId", taskRunDescriptor.getId());
		statement.setInt("fileId", table.getFileId());
		statement.setString("moduleInstanceId", table.getModuleInstanceId());
		statement.setString("name", table.getName());
		statement.setBlob("fileBlob",table.getUnsavedBlob());
		statement.setInt("synchLevel", 0);
		statement.setTimestamp("expiryTime", table.getExpiryTime());
	}

	@Override
	public <E extends Throwable> void consume(ModuleRunTable table, Consumer<FastBufferedInputStream, E> consumer) throws E, Exception {
		TemporaryRandomAccessFile temporaryFile = getTemporaryFile(table, false);
		if(temporaryFile != null) {
			// The stream may be null; the consumer is still called with it.
			try(FastBufferedInputStream stream = temporaryFile.read(table)) {
				if(stream != null)
					stream.setVirtualFileName(table.getName() + ".dbz");
				consumer.accept(stream);
			}
			return;
		}
		dataSource.getLocal().consumeBlob("SELECT fileBlob FROM ModuleRunTables WHERE taskRunId=? AND fileId=?", statement -> {
			statement.setString("taskRunId", table.getTaskRunDescriptor().getId());
			statement.setInt("fileId", table.getFileId());
		}, stream -> {
			if(stream != null)
				stream.setVirtualFileName(table.getName() + ".dbz");
			consumer.accept(stream);
		});
	}

	/**
	 * Compares database rows with the in-memory index and returns false when any row is missing
	 * from it.
	 */
	@Override
	public boolean forEach(ModuleRunTables tables, TaskRunDescriptors descriptors, Consumer<ModuleRunTable, Exception> consumer, boolean fullValidation, boolean logAvailable) throws Exception {
		if (!tableExists) return true;
		if (fullValidation)
			log.info("Validate module run tables index started");
		return dataSource.getLocal().parse("SELECT taskRunId, fileId, [localModificationTime][localAvailableTime] FROM ModuleRunTables", resultSet -> {
			long cutoffTime = fullValidation ? Long.MAX_VALUE : lastScanTime - dataSource.getLocal().getToleranceMillis();
			int missing = 0;
			int total = 0;
			String firstMissingTaskRunId = null;
			int firstMissingFileId = -1;
			while(resultSet.next()) {
				try {
					// Strips the decoration so the id matches the descriptor keys; rows of unknown
					// task runs are neither counted nor passed on.
					String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(resultSet.getRequiredString("taskRunId"));
					TaskRunDescriptor descriptor = descriptors.get(taskRunId);
					if (descriptor == null) continue;
					int fileId = resultSet.getInt("fileId");
					ModuleRunTable table = tables.get(descriptor, fileId);
					FewsSqlUtils.markLocalModificationTimeUsed(resultSet);
					// A row the next continueScan will still pick up is not yet counted as
					// missing.
					if (table == null && FewsSqlUtils.isVisibleOnNextContinueScan(resultSet, cutoffTime)) continue;
					total++;
					if (table == null) {
						missing++;
						// Only the first missing row is kept for the log.
						if (firstMissingTaskRunId != null) continue;
						firstMissingTaskRunId = taskRunId;
						firstMissingFileId = fileId;
						continue;
					}
					consumer.accept(table);
				} catch (Exception e) {
					// A failing row is reported and the loop goes on with the next row.
					resultSet.error(e);
				}
			}
			// An empty table also gives true, with total 0.
			if (missing == 0) {
				if (logAvailable)
					log.info("All %d module run tables are available in the index", total);
				return true;
			}
			log.error("DataStore.Error: %d of %d database module run tables are missing in the index (first missing %s %d)",
					missing, total, firstMissingTaskRunId, firstMissingFileId);
			return false;
		});
	}

	@Override
	public boolean deleteTemporaryRun(TaskRunDescriptor descriptor) throws Exception {
		Arguments.require.notNullAnd(TaskRunDescriptor::isTemporary, descriptor);
		// The non-short-circuit | makes both maps get cleared even when the first one held the
		// run.
		return deleteTemporaryFiles(ifdTemporaryFiles, descriptor) |
				deleteTemporaryFiles(ssdTemporaryFiles, descriptor);
	}

	private boolean deleteTemporaryFiles(Map<TaskRunDescriptor, TemporaryRandomAccessFile<ModuleRunTable>> map, TaskRunDescriptor descriptor) throws Exception {
		synchronized(this) {
			// Removing and closing happen under the same lock as creation, and a null resource is
			// allowed in try-with-resources.
			try(TemporaryRandomAccessFile file = map.remove(descriptor)) {
				return file != null;
			}
		}
	}

	@Override
	public void updateExpiryTime(TaskRunDescriptor descriptor, long expiryTime) throws Exception {
		// Every decorated form of the task run id is updated and committed on its own.
		descriptor.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(taskRunId -> {
			dataSource.execute("UPDATE ModuleRunTables SET expiryTime = ? WHERE taskRunId = ?", statement -> {
				statement.setTimestamp("expiryTime", expiryTime);
				statement.setString("taskRunId", taskRunId);
				committer.tryCommitUpdateAndDownload(statement, taskRunId);
			});
		});
	}
}
