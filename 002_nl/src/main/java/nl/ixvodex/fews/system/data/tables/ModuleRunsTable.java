/*
 * Keeps a local binary cache of the ModuleInstanceRuns table and writes module run inserts,
 * deletes and expiry updates to the database. Two cache files work together: a row index file with
 * one compact record per module run, and a pool file that holds the interned strings those records
 * refer to, plus the last scan time, row counts and file sizes. The first continueScan loads both
 * files, or rebuilds them from scratch on any failure; every continueScan then queries rows
 * changed since the last scan and queues new descriptors, which are appended to the row index
 * under indexFileLock. continueScan must run before addAll, and close or compactIndexFiles rewrite
 * the pool file so its counts match the row file.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.sql.Types;
import java.util.UnknownFormatConversionException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.runs.FssPartitionedRun;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceIdDecorationUtils;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.FastDataInputStream;
import nl.ixvodex.util.io.FastDataOutputStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

class ModuleRunsTable implements ModuleRunDescriptorsStorage {
	private static final Logger log = Logger.getLogger(ModuleRunsTable.class);

	private final ExtendedDataSource dataSource;
	/**
	 * Passed, together with a format name, to every cache file open and create call, which ties
	 * each cache file to the schema state it was built from.
	 */
	private final long schemaModificationTime;
	private final Committer committer;

	// Read access to this member is thread safe, but write access is only allowed
	// to scanner thread while indexFileLock is held to ensure synchronization with flusher thread
	private volatile UniqueList<String> uniqueStrings = new UniqueList<String>(1000);
	/**
	 * Records are stored in scan order: the first compressedRowCount records sit in a compressed
	 * part of rowIndexFileSizeAfterLastCompact bytes, and later records are appended uncompressed
	 * after it.
	 */
	private final File rowIndexFile;
	/**
	 * Written only by createPoolIndexFile and read only by readPoolIndexFile; its counts and sizes
	 * describe how to read rowIndexFile.
	 */
	private final File poolIndexFile;
	/**
	 * Descriptors found by a scan or added by addAll but not yet written to the row index; they
	 * are drained in FIFO order by flushRowIndexFile.
	 */
	private final ConcurrentLinkedQueue<ModuleRunDescriptor> unflushedRowIndexRows = new ConcurrentLinkedQueue<ModuleRunDescriptor>();

	// Thread safety: only scanner thread may use/update the variables below
	private volatile long lastScanTime = DateUtils.YEAR1900;
	/**
	 * Table modification time seen by the last completed query, so continueScan can skip the query
	 * when the table has not changed since.
	 */
	private long modificationTime = lastScanTime;
	private boolean lastScanForeignKeyMissing = false; // Omit timestamp check when a SELECT was incomplete due to foreign key missing in TaskRuns
	/**
	 * getAndSet guarantees the cache files are loaded by the first continueScan only.
	 */
	private final AtomicBoolean initialScanPerformed = new AtomicBoolean(false);
	private final AutoLock indexFileLock = new AutoLock();
	/**
	 * Null before the first continueScan and after close, and briefly null while a build completes
	 * or a compaction runs.
	 */
	private FastDataOutputStream rowIndexOutputStream = null;
	/**
	 * Non-null only while a brand new compressed row file is being built after clearIndexFiles; it
	 * is committed when that build finishes, and close writes no pool file while it is still
	 * pending.
	 */
	private Transaction rowIndexTransaction = null;
	/**
	 * Number of records already written to rowIndexFile, not counting queued rows.
	 */
	private volatile int indexedRowCount = 0;
	private int compressedRowCount = 0;
	/**
	 * Byte length of the compressed part, needed to find where the uncompressed tail of the row
	 * file starts.
	 */
	private long rowIndexFileSizeAfterLastCompact = 0;
	/**
	 * Set when readPoolIndexFile cut the row file back to the size recorded in the pool file; it
	 * forces a pool rewrite after the next scan.
	 */
	private boolean rowIndexFileTruncated = false;
	/**
	 * Set for each record flushed and cleared by createPoolIndexFile, so close rewrites the pool
	 * file only when records were added.
	 */
	private boolean rowIndexFileChanged = false;

	/**
	 * Only resolves the cache file locations; nothing is read from them until the first
	 * continueScan.
	 */
	ModuleRunsTable(final ExtendedDataSource dataSource, final File cacheDir) throws Exception {
		Arguments.require.notNull(dataSource);
		this.dataSource = dataSource;
		schemaModificationTime = FewsSqlUtils.getSchemaModificationTime(dataSource.getLocal());
		this.committer = new Committer("ModuleInstanceRuns", "taskRunId");
		this.rowIndexFile = CacheFileUtils.ensureWritableRenameObsolete(cacheDir, "moduleRun_index.cbin");
		this.poolIndexFile = CacheFileUtils.ensureWritableRenameObsolete(cacheDir, "moduleRun_dictionary.cbin");
	}

	/**
	 * Verifies the primary key on taskRunId and moduleInstanceId, a unique index on globalRowId, a
	 * non-unique index on localModificationTime, no conflicting synchLevel index and the foreign
	 * key to TaskRuns.
	 */
	public void checkKeysAndIndices() throws SQLException {
		FewsSqlUtils.checkPrimaryKey(dataSource, "ModuleInstanceRuns", "taskRunId", "moduleInstanceId");
		FewsSqlUtils.checkIndex(dataSource, "ModuleInstanceRuns", true, "globalRowId");
		FewsSqlUtils.checkIndex(dataSource, "ModuleInstanceRuns", false, "localModificationTime");
		FewsSqlUtils.checkForConflictingIndex(dataSource, "ModuleInstanceRuns", "synchLevel");
		FewsSqlUtils.checkForeignKey(dataSource, "ModuleInstanceRuns", "TaskRuns", "taskRunId");
	}

	@Override
	public void continueScan(final ScanCallBack scanCallBack, final TaskRunDescriptors taskRunDescriptors,
			final long scanTime, final boolean fullRescan) throws Exception {
		// Only the first call loads the cache files into the callback; later calls go straight to
		// the incremental database query.
		if (!initialScanPerformed.getAndSet(true)) {
			try (AutoLock lock = indexFileLock.lockInterruptibly()) {
				openAndScanIndexFiles(scanCallBack, taskRunDescriptors);

				assert rowIndexOutputStream != null;
			}
		}
		// lastScanTime is YEAR1900 only after clearIndexFiles or for a pool file that never
		// recorded a scan, so this scan fills an empty index.
		boolean buildNewIndex = lastScanTime == DateUtils.YEAR1900;
		if (buildNewIndex && log.isInfoEnabled())
			log.info("Building new module run index files");

		final long tableModificationTime = dataSource.getLocal().getTableModificationTime("ModuleInstanceRuns");
		// The query is skipped only when the table is unchanged, the previous scan resolved every
		// task run and no full rescan is requested.
		if (!lastScanForeignKeyMissing && modificationTime == tableModificationTime && !fullRescan)
			return;

		lastScanForeignKeyMissing = false;

		// Re-reads rows changed within the tolerance before the last scan; for example a last scan
		// at 10:00:00 with a 5 second tolerance queries from 09:59:55, and rows already known are
		// rejected by the callback.
		final long queryFromTime = fullRescan ? DateUtils.YEAR1900 : lastScanTime - dataSource.getToleranceMillis();
		dataSource.getLocal().executeQuery(FewsSqlUtils.decorateSqlWithTimeSpan("SELECT taskRunId, moduleInstanceId, previousTaskRunId, [localModificationTime][localAvailableTime] FROM ModuleInstanceRuns WHERE [localModificationTime][localAvailableTime]>=?", queryFromTime), ps -> {
			((ExtendedPreparedStatement) ps).setTimestamp(1, queryFromTime);
		}, set -> {
			final ExtendedResultSet rs = (ExtendedResultSet) set;
			final long startTime = scanTime - dataSource.getLocal().getToleranceMillis();
			rs.forEach(rs::error, () -> scanRow(rs, scanCallBack, taskRunDescriptors, startTime));
			// Both times advance only after every row was processed, so an exception leaves them
			// unchanged and the next call repeats the same query.
			lastScanTime = scanTime;
			modificationTime = tableModificationTime;
		});

		// A fresh build or a truncated file must be followed by a pool rewrite, so the queued rows
		// are written, the compressed build committed and the file reopened for appending, which
		// makes later rows go to the uncompressed tail.
		if (buildNewIndex || rowIndexFileTruncated) {
			rowIndexFileTruncated = false;
			try (AutoLock lock = indexFileLock.lockInterruptibly()) {
				flushRowIndexFile();
				if (rowIndexTransaction != null)
					rowIndexTransaction.commit();
				CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
				rowIndexOutputStream = null;
				rowIndexTransaction = null;
				if (buildNewIndex) {
					if (log.isInfoEnabled())
						log.info("Build new module run state index files finished");
					// After a fresh build the whole file is the compressed part, so its length and
					// the row count become the compressed size and count.
					rowIndexFileSizeAfterLastCompact = CacheFileUtils.getFileLength(rowIndexFile);

					compressedRowCount = indexedRowCount;
				}

				createPoolIndexFile(uniqueStrings, lastScanTime, indexedRowCount, compressedRowCount, CacheFileUtils.getFileLength(rowIndexFile), rowIndexFileSizeAfterLastCompact);

				rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, rowIndexFile);
			}
		}
	}

	/**
	 * Any failure while loading falls back to a full rebuild: a format conversion error is logged
	 * at info level, other errors are warned about only when a pool file exists, and the callback
	 * is cleared of rows loaded before the failure.
	 */
	private void openAndScanIndexFiles(final ScanCallBack scanCallBack, final TaskRunDescriptors taskRunDescriptors) throws Exception {
		try {
			readPoolIndexFile();
			scanRowIndexFile(scanCallBack, taskRunDescriptors);
			rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, rowIndexFile);
			return;
		}
		catch (final UnknownFormatConversionException e) {
			if (log.isInfoEnabled())
				log.info(e.getMessage());
		}
		catch (Exception e) {
			if (poolIndexFile.exists() && log.isEnabledFor(Level.WARN))
				log.warn(e.getMessage(), e);
		}
		scanCallBack.clearAll();
		clearIndexFiles();
	}

	/**
	 * Reads compressedRowCount records from the compressed part and the rest from the uncompressed
	 * tail; with counts 500 and 520, 500 come from the compressed part and 20 from the tail.
	 * ensureEndReached makes leftover bytes in either part a load failure.
	 */
	private void scanRowIndexFile(final ScanCallBack scanCallBack, final TaskRunDescriptors taskRunDescriptors) throws Exception {
		scanCallBack.ensureCapacity(indexedRowCount);

		try (InputStream partiallyCompressedFile = CacheFileUtils.openPartiallyCompressedFile(indexFileLock, rowIndexFile)) {
			try (FastDataInputStream dis = CacheFileUtils.createInputStreamForCompressedPart(rowIndexFile, partiallyCompressedFile, "ModuleInstanceRunsTableRowCache", "2.08", schemaModificationTime, rowIndexFileSizeAfterLastCompact)) {
				for (int i = 0; i < compressedRowCount; i++)
					readIndexedRow(dis, scanCallBack, taskRunDescriptors);
				IOUtils.ensureEndReached(rowIndexFile, dis);
			}

			try (FastDataInputStream dis = CacheFileUtils.createInputStreamForUncompressedPart(partiallyCompressedFile)) {
				for (int i = compressedRowCount; i < indexedRowCount; i++)
					readIndexedRow(dis, scanCallBack, taskRunDescriptors);
				IOUtils.ensureEndReached(rowIndexFile, dis);
			}
		}
	}

	/**
	 * Resets all state to an empty index; lastScanTime YEAR1900 makes the next query fetch every
	 * row, and the pool file is deleted so it cannot describe the new row file before its build
	 * completes.
	 */
	private void clearIndexFiles() throws Exception {
		CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
		lastScanTime = DateUtils.YEAR1900;
		rowIndexOutputStream = null;
		uniqueStrings.clear();
		indexedRowCount = 0;
		compressedRowCount = 0;
		unflushedRowIndexRows.clear();
		rowIndexFileSizeAfterLastCompact = 0;
		FileUtils.deleteIfExists(poolIndexFile);
		rowIndexTransaction = new Transaction();
		rowIndexOutputStream = CacheFileUtils.createCompressedOutputStream(indexFileLock, rowIndexFile, rowIndexTransaction, "ModuleInstanceRunsTableRowCache", "2.08", schemaModificationTime);
	}

	/**
	 * Includes queued rows, so the result does not change when a flush moves rows from the queue
	 * into the file.
	 */
	public int size() {
		return indexedRowCount + unflushedRowIndexRows.size();
	}

	/**
	 * A null task run descriptor means the TaskRuns row is not known yet; the flag makes the next
	 * continueScan query again even if the table modification time is unchanged.
	 */
	private void scanRow(final ExtendedResultSet rs, final ScanCallBack scanCallBack, final TaskRunDescriptors taskRunDescriptors, final long startTime) throws Exception {
		final TaskRunDescriptor taskRunDescriptor = TableUtils.readTaskRunDescriptor(rs, taskRunDescriptors, startTime);
		if (taskRunDescriptor == null) {
			lastScanForeignKeyMissing = true;
			return;
		}
		final String moduleInstanceId = rs.getString("moduleInstanceId");

		// Interning through uniqueStrings shares equal strings across descriptors, and these
		// strings later get index positions in the row file.
		final String moduleInstanceOrGroupId = TextUtils.intern(ModuleInstanceIdDecorationUtils.getModuleInstanceOrPrefixedGroupId(moduleInstanceId), uniqueStrings);
		final String ensembleId = TextUtils.intern(ModuleInstanceIdDecorationUtils.getEnsembleId(moduleInstanceId, moduleInstanceOrGroupId), uniqueStrings);

		String previousTaskRunIdPrefix;
		final int previousMainIntId, previousSubIntId;
		final String previousTaskRunId = rs.getString("previousTaskRunId");
		// A previous task run id starting with TEMP_ is stored as having no previous run.
		if (previousTaskRunId != null && previousTaskRunId.startsWith("TEMP_"))
			previousTaskRunIdPrefix = null;
		else
			previousTaskRunIdPrefix = previousTaskRunId;
		assert !taskRunDescriptor.isTemporary();
		if (previousTaskRunIdPrefix == null) {
			previousTaskRunIdPrefix = null;
			previousMainIntId = -1;
			previousSubIntId = -1;
		}
		else {
			// The previous id is split into an interned prefix and two integers, the same compact
			// form the row file stores.
			final int previousIdPrefixLength = TaskRunIdDecorationUtils.getIdPrefixLength(previousTaskRunId);
			final int previousMainIntIdLength = TaskRunIdDecorationUtils.getMainIntIdLength(previousTaskRunId, previousIdPrefixLength);
			previousTaskRunIdPrefix = TextUtils.intern(previousTaskRunIdPrefix.substring(0, previousIdPrefixLength), uniqueStrings);
			previousMainIntId = TaskRunIdDecorationUtils.getMainIntId(previousTaskRunId, previousIdPrefixLength, previousMainIntIdLength);
			previousSubIntId = TaskRunIdDecorationUtils.getSubIntId(previousTaskRunId, previousIdPrefixLength, previousMainIntIdLength);
		}

		assert taskRunDescriptor.getSystemActivityDescriptor().getType() != SystemActivityType.SSD;
		// The callback returns null for a descriptor it already holds, which is expected for rows
		// re-read in the tolerance overlap; the error is logged only while building a new index,
		// and not for partitioned runs.
		final ModuleRunDescriptor descriptor = scanCallBack.found(taskRunDescriptor, moduleInstanceOrGroupId, ensembleId, previousTaskRunIdPrefix, previousMainIntId, previousSubIntId);
		if (descriptor == null) {
			if (lastScanTime == DateUtils.YEAR1900 && !taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun())
				log.error("Duplicate row found " + taskRunDescriptor + ' ' + moduleInstanceOrGroupId);
			return;
		}

		// Queued rather than written directly; the file is touched only when more than 100 rows
		// are waiting.
		unflushedRowIndexRows.offer(descriptor);
		flushRowIndexFileWhenNeededAndPossible();
	}

	/**
	 * Field order must match appendRowIndexFile exactly: prefix index, main id, sub id, module
	 * index, ensemble index or -1, then previous prefix index or -1, followed by previous main and
	 * sub ids only when that index is not -1.
	 */
	private void readIndexedRow(final FastDataInputStream dis, final ScanCallBack scanCallBack, final TaskRunDescriptors taskRunDescriptors) throws Exception {
		String taskRunIdPrefix = uniqueStrings.get(CacheFileUtils.readCompressedInt(dis));
		final int mainIntId = CacheFileUtils.readCompressedInt(dis);
		final int subIntId = CacheFileUtils.readCompressedInt(dis);
		final String moduleInstanceOrGroupId = uniqueStrings.get(CacheFileUtils.readCompressedInt(dis));
		final int ensembleIndex = CacheFileUtils.readCompressedInt(dis);
		final String ensembleId = ensembleIndex == -1 ? null : uniqueStrings.get(ensembleIndex);
		String previousTaskRunIdPrefix;
		final int previousMainIntId, previousSubIntId;
		final int previousTaskRunIdPrefixIndex = CacheFileUtils.readCompressedInt(dis);
		if (previousTaskRunIdPrefixIndex == -1) {
			previousTaskRunIdPrefix = null;
			previousMainIntId = -1;
			previousSubIntId = -1;
		}
		else {
			previousTaskRunIdPrefix = uniqueStrings.get(previousTaskRunIdPrefixIndex);
			previousMainIntId = CacheFileUtils.readCompressedInt(dis);
			previousSubIntId = CacheFileUtils.readCompressedInt(dis);
		}

		TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(taskRunIdPrefix, mainIntId, subIntId);
		if (taskRunDescriptor == null && mainIntId == -1) // Retry with exact id in case of non partitioned run
			taskRunDescriptor = taskRunDescriptors.get(taskRunIdPrefix);
		// Records whose task run is no longer known are skipped during loading but stay in the
		// file until the next compaction.
		if (taskRunDescriptor == null)
			return;

		// SSD system activities must not be included in the index
		assert taskRunDescriptor.getSystemActivityDescriptor().getType() != SystemActivityType.SSD;

		// A duplicate inside the file throws, and openAndScanIndexFiles turns that into a full
		// rebuild.
		if (scanCallBack.found(taskRunDescriptor, moduleInstanceOrGroupId, ensembleId, previousTaskRunIdPrefix, previousMainIntId, previousSubIntId) == null)
			throw new IOException("Duplicated row found in the index file " + taskRunDescriptor.getId() + ' ' + moduleInstanceOrGroupId);
	}

	/**
	 * internIndexOf adds strings not seen before to the list, which is why the pool file must be
	 * rewritten before the row file can be read back.
	 */
	private static void appendRowIndexFile(final FastDataOutputStream dos, final ModuleRunDescriptor moduleRunDescriptor, final UniqueList<String> uniqueStrings) throws Exception {
		final TaskRunDescriptor taskRunDescriptor = moduleRunDescriptor.getTaskRunDescriptor();
		final String moduleInstanceIdOrPrefixedGroupId = moduleRunDescriptor.getModuleInstanceIdOrPrefixedGroupId();
		final String ensembleId = moduleRunDescriptor.getEnsembleId();

		// SSD system activities must not be included in the index
		assert taskRunDescriptor.getSystemActivityDescriptor().getType() != SystemActivityType.SSD;

		final SystemActivityDescriptor systemActivityDescriptor = taskRunDescriptor.getSystemActivityDescriptor();
		CacheFileUtils.writeCompressedInt(dos, uniqueStrings.internIndexOf(systemActivityDescriptor.getIdPrefix()));
		CacheFileUtils.writeCompressedInt(dos, systemActivityDescriptor.getMainIntId());
		CacheFileUtils.writeCompressedInt(dos, systemActivityDescriptor.getSubIntId());
		CacheFileUtils.writeCompressedInt(dos, uniqueStrings.internIndexOf(moduleInstanceIdOrPrefixedGroupId));
		CacheFileUtils.writeCompressedInt(dos, ensembleId == null ? -1 : uniqueStrings.internIndexOf(ensembleId));
		final String previousTaskRunIdPrefix = moduleRunDescriptor.getPreviousTaskRunIdPrefix();
		if (previousTaskRunIdPrefix == null)
			CacheFileUtils.writeCompressedInt(dos, -1);
		else {
			CacheFileUtils.writeCompressedInt(dos, uniqueStrings.internIndexOf(previousTaskRunIdPrefix));
			CacheFileUtils.writeCompressedInt(dos, moduleRunDescriptor.getPreviousMainIntId());
			CacheFileUtils.writeCompressedInt(dos, moduleRunDescriptor.getPreviousSubIntId());
		}
	}

	/**
	 * All descriptors must be non-temporary and share one task run; the database batch is
	 * committed before the rows are queued for the index, so the index never holds a row the
	 * insert did not reach.
	 */
	@Override
	public void addAll(final ModuleRunDescriptor[] moduleRunDescriptors) throws Exception {
		Arguments.require.notNull(moduleRunDescriptors)
				.notForEach(ModuleRunDescriptor::isTemporary, moduleRunDescriptors)
				.allEquals(moduleRunDescriptors, ModuleRunDescriptor::getTaskRunDescriptor)
				;

		// The append stream is opened by the first continueScan and set to null by close. It is
		// checked under the lock because compaction and build completion briefly set it to null.
		try (AutoLock lock = indexFileLock.lockInterruptibly()) {
			if (rowIndexOutputStream == null)
				throw new IllegalStateException("First call getAll()");
		}

		// Insert module run into database
		dataSource.execute("INSERT INTO ModuleInstanceRuns (previousTaskRunId, taskRunId, moduleInstanceId[, expiryTime])", (Consumer) ps1 -> {
			final ExtendedPreparedStatement ps = (ExtendedPreparedStatement) ps1;
			for (final ModuleRunDescriptor moduleRunDescriptor : moduleRunDescriptors) {
				if (!moduleRunDescriptor.getTaskRunDescriptor().isTemporary()) {
					setParameters(ps, moduleRunDescriptor);
					FewsSqlUtils.addInsertBatch(ps);
				}
			}
			ps.executeBatch();
			// Commit and download are keyed on the task run id decorated with the current
			// partition.
			committer.commitAndDownload(ps, moduleRunDescriptors[0].getTaskRunDescriptor().getSystemActivityDescriptor().getDecoratedId(FssPartitionedRun.getPartition()));
		});

		// Add module run to index file
		for (final ModuleRunDescriptor moduleRunDescriptor : moduleRunDescriptors) {
			if (!moduleRunDescriptor.getTaskRunDescriptor().isTemporary()) {
				// A descriptor already saved is not queued again; only partitioned runs add module
				// runs to a saved descriptor afterwards.
				if (moduleRunDescriptor.isSaved())
					assert moduleRunDescriptor.getTaskRunDescriptor().getSystemActivityDescriptor().isPartitionedRun(); // Added afterwards only for partitioned runs
				else {
					unflushedRowIndexRows.offer(moduleRunDescriptor);
					moduleRunDescriptor.markSaved();
				}
			}
		}
		flushRowIndexFileWhenNeededAndPossible();
	}

	/**
	 * Both key columns are decorated with the running partition and the partition count; the
	 * previous id is rebuilt from its prefix, main id and sub id.
	 */
	private static void setParameters(final ExtendedPreparedStatement ps, final ModuleRunDescriptor moduleRunDescriptor) throws SQLException {
		final short partition = moduleRunDescriptor.getRunningFssPartition();
		assert partition != Short.MIN_VALUE;
		final SystemActivityDescriptor rootSystemActivityDescriptor = moduleRunDescriptor.getTaskRunDescriptor().getSystemActivityDescriptor();
		final int partitionCount = rootSystemActivityDescriptor.getPartitionCount();
		ps.setString("taskRunId", TaskRunIdDecorationUtils.decorate(rootSystemActivityDescriptor.getId(), partition, partitionCount));
		final String decoratedModuleInstanceId = ModuleInstanceIdDecorationUtils.decorate(moduleRunDescriptor.getModuleInstanceIdOrPrefixedGroupId(), moduleRunDescriptor.getEnsembleId(), partition, partitionCount);
		assert TextUtils.getUtfLen(decoratedModuleInstanceId) <= 64;
		ps.setString("moduleInstanceId", decoratedModuleInstanceId);
		ps.setTimestamp("expiryTime", moduleRunDescriptor.getTaskRunDescriptor().getExpiryTime());
		final String previousTaskRunIdPrefix = moduleRunDescriptor.getPreviousTaskRunIdPrefix();
		if (previousTaskRunIdPrefix == null)
			ps.setNull("previousTaskRunId", Types.VARCHAR);
		else {
			assert !previousTaskRunIdPrefix.startsWith("TEMP_");
			ps.setString("previousTaskRunId", TaskRunIdDecorationUtils.getId(previousTaskRunIdPrefix, moduleRunDescriptor.getPreviousMainIntId(), moduleRunDescriptor.getPreviousSubIntId()));
		}
	}

	/**
	 * With 100 queued rows nothing happens and with 101 a flush is tried; tryLock means the caller
	 * never waits on the file lock.
	 */
	private void flushRowIndexFileWhenNeededAndPossible() throws Exception {
		if (unflushedRowIndexRows.size() <= 100)
			return;
		try (AutoLock lock = indexFileLock.tryLock()) {
			if (lock == null)
				// Other thread will flush completely
				return;

			flushRowIndexFile();
		}
	}

	/**
	 * Must run under indexFileLock; each written row increments indexedRowCount as it leaves the
	 * queue.
	 */
	private void flushRowIndexFile() throws Exception {
		assert indexFileLock.isHeldByCurrentThread();
		ModuleRunDescriptor descriptor;
		while ((descriptor = unflushedRowIndexRows.poll()) != null) {
			appendRowIndexFile(rowIndexOutputStream, descriptor, uniqueStrings);
			rowIndexFileChanged = true;
			indexedRowCount++;
		}
	}

	/**
	 * Flushes and closes the append stream; errors are logged, not thrown, and the pool file is
	 * rewritten only after changes and when no build is pending.
	 */
	@Override
	public void close() {
		try (final AutoLock lock = indexFileLock.lockInterruptibly()) {
			if (rowIndexOutputStream != null) {
				flushRowIndexFile();
				CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
				rowIndexOutputStream = null;

				if (rowIndexFileChanged && rowIndexTransaction == null)
					createPoolIndexFile(uniqueStrings, lastScanTime, indexedRowCount, compressedRowCount, CacheFileUtils.getFileLength(rowIndexFile), rowIndexFileSizeAfterLastCompact);
			}
		}
		catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Takes its values as parameters so compaction can describe its new file before the fields are
	 * updated; the write order is the read order of readPoolIndexFile, and the transaction commits
	 * the file only when every value is written.
	 */
	private void createPoolIndexFile(final UniqueList<String> uniqueStrings, final long lastScanTime, final int indexedRowCount, final int compressedRowCount, final long rowIndexFileSize, final long rowIndexFileSizeAfterLastCompact) throws Exception {
		try (Transaction poolTransaction = new Transaction();
				FastDataOutputStream dos = CacheFileUtils.createCompressedOutputStream(indexFileLock, poolIndexFile, poolTransaction, "ModuleInstanceRunsTablePoolCache", "2.08", schemaModificationTime)) {
			CacheFileUtils.writeUniqueStrings(dos, uniqueStrings);
			dos.writeLong(lastScanTime);
			dos.writeInt(indexedRowCount);
			dos.writeInt(compressedRowCount);
			dos.writeLong(rowIndexFileSize);
			assert rowIndexFileSizeAfterLastCompact != 0;
			dos.writeLong(rowIndexFileSizeAfterLastCompact);
			poolTransaction.commit();
		}
		rowIndexFileChanged = false;
	}

	/**
	 * uniqueStrings is replaced as a whole and never updated in place, which keeps concurrent
	 * readers on a complete list.
	 */
	private void readPoolIndexFile() throws Exception {
		long poolIndexFileSize;
		try (final FastDataInputStream dis = CacheFileUtils.createCompressedInputStream(indexFileLock, poolIndexFile, "ModuleInstanceRunsTablePoolCache", "2.08", schemaModificationTime)) {
			uniqueStrings = CacheFileUtils.readUniqueStrings(dis);
			lastScanTime = dis.readLong();
			indexedRowCount = dis.readInt();
			compressedRowCount = dis.readInt();
			poolIndexFileSize = dis.readLong();
			rowIndexFileSizeAfterLastCompact = dis.readLong();
		}
		// Bytes appended after the pool file was last written are cut off, so the record count
		// matches the file; the lost rows come back from the database because lastScanTime is
		// older than them.
		rowIndexFileTruncated = CacheFileUtils.truncateCacheFile(indexFileLock, rowIndexFile, poolIndexFileSize);
	}

	/*
	 * Compacts the rowIndexFile
	 */
	@Override
	public void compactIndexFiles(final ModuleRunDescriptors moduleRunDescriptors) throws Exception {
		try (final AutoLock lock = indexFileLock.lockInterruptibly()) {
			// Captured before the flush, which writes rows into the old file that will be
			// replaced, so the new pool file records the time the descriptors reflect.
			final long lastScanTime0 = lastScanTime;
			flushRowIndexFile();
			CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
			rowIndexOutputStream = null;

			boolean fileMoved = false;
			final File tmpFile = new File(rowIndexFile + ".tmp");
			try {
				int indexedRowCount = 0;
				final UniqueList<String> uniqueTaskRunIds = new UniqueList<>(1000);
				try (Transaction rowIndexTransaction = new Transaction();
						FastDataOutputStream dos = CacheFileUtils.createCompressedOutputStream(indexFileLock, tmpFile, rowIndexTransaction, "ModuleInstanceRunsTableRowCache", "2.08", schemaModificationTime)) {
					for (final ModuleRunDescriptor descriptor : (Iterable<ModuleRunDescriptor>) moduleRunDescriptors) {
						if (descriptor.getTaskRunDescriptor().getSystemActivityDescriptor().isTemporary())
							continue;
						assert descriptor.getTaskRunDescriptor().getSystemActivityDescriptor().getType() != SystemActivityType.SSD;
						if (descriptor.getTaskRunDescriptor().isDeleted())
							continue;
						appendRowIndexFile(dos, descriptor, uniqueTaskRunIds);
						indexedRowCount++;
					}
					rowIndexTransaction.commit();
				}

				final long rowIndexFileSize = CacheFileUtils.getFileLength(tmpFile);
				// The whole new file is compressed, so row count and compressed count are equal,
				// as are its size and compressed size.
				createPoolIndexFile(uniqueTaskRunIds, lastScanTime0, indexedRowCount, indexedRowCount, rowIndexFileSize, rowIndexFileSize);
				FileUtils.move(tmpFile, rowIndexFile, StandardCopyOption.REPLACE_EXISTING);
				fileMoved = true;
				this.indexedRowCount = indexedRowCount;
				this.uniqueStrings = uniqueTaskRunIds;
				rowIndexFileSizeAfterLastCompact = rowIndexFileSize;
				compressedRowCount = this.indexedRowCount;
			}
			finally {
				if (!fileMoved)
					FileUtils.deleteIfExists(tmpFile);
				rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, rowIndexFile);
				flushRowIndexFile();
			}
		}
	}

	/*
	 * Reads all module runs from the datastore and checks if they are in the indexFile.
	 */
	@Override
	public boolean validateIndexFiles(final TaskRunDescriptors taskRunDescriptors, final ModuleRunDescriptors moduleRunDescriptors, final boolean verbose) throws Exception {
		if (verbose)
			log.info("Validate module runs index started");

		return (Boolean) dataSource.getLocal().parse("SELECT taskRunId, moduleInstanceId, [localModificationTime][localAvailableTime] FROM ModuleInstanceRuns", (parser) -> {
			final ExtendedResultSet rs = (ExtendedResultSet) parser;
			// With a last scan at 10:00:00 and a 5 second tolerance, rows changed at or after
			// 09:59:55 may still be missing from the index.
			final long scanTime = lastScanTime - dataSource.getLocal().getToleranceMillis();

			int missing = 0;
			int all = 0;
			while (rs.next()) {
				try {
					// Read the columns from the resultSet.
					final String rawTaskRunId = rs.getString("taskRunId");
					final String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(rawTaskRunId);
					final String moduleInstanceId = rs.getString("moduleInstanceId");
					final String moduleInstanceOrGroupId = TextUtils.intern(ModuleInstanceIdDecorationUtils.getModuleInstanceOrPrefixedGroupId(moduleInstanceId), uniqueStrings);
					final String ensembleId = TextUtils.intern(ModuleInstanceIdDecorationUtils.getEnsembleId(moduleInstanceId, moduleInstanceOrGroupId), uniqueStrings);

					TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(taskRunId);
					if (taskRunDescriptor == null)
						continue;

					// Get moduleRunDescriptor for moduleInstanceId
					final ModuleRunDescriptor moduleRunDescriptor = moduleRunDescriptors.getByModuleInstanceIdOrPrefixedGroupId(taskRunDescriptor, moduleInstanceOrGroupId, ensembleId);
					FewsSqlUtils.markLocalModificationTimeUsed(rs);
					if (moduleRunDescriptor == null && FewsSqlUtils.isVisibleOnNextContinueScan(rs, scanTime))
						continue;
					all++;
					if (moduleRunDescriptor != null)
						continue;
					missing++;
				}
				catch (Exception e) {
					rs.error(e);
				}
			}
			if (missing == 0) {
				if (verbose && log.isInfoEnabled())
					log.info("All " + all + " module run rows are available in the index");
				return true;
			}
			log.error("DataStore.Error: " + missing + " of " + all + " database module run rows are missing in the index file");
			return false;
		});
	}

	@Override
	public void delete(final ModuleRunDescriptor[] moduleRunDescriptors) throws Exception {
		dataSource.execute("DELETE FROM ModuleInstanceRuns WHERE taskRunId = ? AND moduleInstanceId = ?", (BiConsumer) (connection, o) -> {
			final ExtendedPreparedStatement ps = (ExtendedPreparedStatement) o;
			for (final ModuleRunDescriptor moduleRunDescriptor : moduleRunDescriptors) {
				if (!moduleRunDescriptor.isTemporary() && moduleRunDescriptor.isSaved()) {
					final SystemActivityDescriptor taskRunDescriptor = moduleRunDescriptor.getTaskRunDescriptor().getSystemActivityDescriptor();
					final int partitionCount = Math.max(taskRunDescriptor.getPartitionCount(), 1);
					for (int i = 0; i < partitionCount; i++) {
						final int partition = taskRunDescriptor.isPartitionedRun() ? i : -1;

						ps.setString("taskRunId", TaskRunIdDecorationUtils.decorate(taskRunDescriptor.getId(), partition, partitionCount));
						final String moduleInstanceId = ModuleInstanceIdDecorationUtils.decorate(moduleRunDescriptor.getModuleInstanceIdOrPrefixedGroupId(), moduleRunDescriptor.getEnsembleId(), partition, partitionCount);
						assert TextUtils.getUtfLen(moduleInstanceId) <= 64;
						ps.setString("moduleInstanceId", moduleInstanceId);
						final int count = ps.executeUpdate();
						// For partitioned runs a partition may have no row, so zero deletions are
						// reported only for unpartitioned runs.
						if (count == 0 && !taskRunDescriptor.isPartitionedRun())
							log.error("Can not delete " + moduleRunDescriptor);
						if (count > 1)
							log.error("Multiple moduleRunDescriptor deleted, multiple moduleRunDescriptor share the same id " + moduleRunDescriptor);
					}
				}
			}
			FewsSqlUtils.commit(ps);
		});
	}

	@Override
	public void updateExpiryTime(final TaskRunDescriptor taskRunDescriptor, final long expiryTime) throws Exception {
		if (!dataSource.getTableMetaData("ModuleInstanceRuns").containsColumn("expiryTime"))
			// Nothing to update without an expiryTime column
			return;

		taskRunDescriptor.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(taskRunId -> {
			dataSource.execute("UPDATE ModuleInstanceRuns SET expiryTime = ? WHERE taskRunId = ?", (Consumer) ps1 -> {
				final ExtendedPreparedStatement ps = (ExtendedPreparedStatement) ps1;
				ps.setTimestamp("expiryTime", expiryTime);
				ps.setString("taskRunId", taskRunId);
				committer.tryCommitUpdateAndDownload(ps, taskRunId);
			});
		});
	}
}
