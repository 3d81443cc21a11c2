/*
 * Persists module runs to the ModuleInstanceRuns table and mirrors the scanned rows in a local
 * cache so a restart can rebuild the in-memory set without reading the whole table again. The
 * first continueScan replays the row index file through the ScanCallBack, guarded by
 * initialScanPerformed. Each continueScan then queries rows changed since lastScanTime minus the
 * tolerance. Descriptors found by scans or saved by addAll are queued in unflushedRowIndexRows and
 * appended to the row index stream under indexFileLock. The dictionary file holds the strings that
 * row entries refer to by index, plus counts and lengths. It is rewritten after a full build or
 * truncation, on close, and by compactIndexFiles, which rewrites the whole row file compressed.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.File;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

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
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.LongArrayList;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.FastDataInputStream;
import nl.ixvodex.util.io.FastDataOutputStream;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Stores module runs in the SQL ModuleInstanceRuns table and keeps a local index of the scanned rows.
 * The index consists of a row index file (compressed part followed by an appended uncompressed part)
 * and a dictionary file with the unique strings, the last scan time and the row counts.
 * Rows found while scanning the table are queued and appended to the row index file under the index file lock.
 */
class ModuleRunsTable implements ModuleRunDescriptorsStorage, IndexFileSupporter {
	private static final Logger log = LogManager.getLogger();
	private final ExtendedDataSource dataSource;
	/**
	 * Passed with a format name and the "7.03" string to every cache stream this class opens or
	 * creates, so both cache files carry this schema modification time.
	 */
	private final long schemaModificationTime;
	/**
	 * Keyed on the table name and taskRunId; addAll and updateExpiryTime commit through it.
	 */
	private final Committer committer;

	/**
	 * Row entries store indexes into this list instead of strings, so a row file is only readable
	 * with the dictionary written after it. Volatile because compactIndexFiles swaps in a new
	 * list.
	 */
	private volatile UniqueList<String> uniqueStrings = Clasz.strings.newUniqueList(1000);
	private final File indexFile;
	private final File dictionaryFile;
	/**
	 * Filled without the lock by scanRow and addAll and drained by flushRowIndexFile under
	 * indexFileLock, so producers never wait for file I/O.
	 */
	private final ConcurrentLinkedQueue<ModuleRunDescriptor> unflushedRowIndexRows = new ConcurrentLinkedQueue<>();

	private volatile long lastScanTime = DateUtils.YEAR1900; // scan from db if not set
	/**
	 * Table modification time seen at the last completed query; an unchanged value lets
	 * continueScan skip the query.
	 */
	private long modificationTime = DateUtils.YEAR1900; // scan from db if not set
	private boolean lastScanForeignKeyMissing = false; // must scan again if we found row with missing foreign key
	/**
	 * Set once the index files have been replayed; reset when replay throws, so a later call
	 * retries.
	 */
	private final AtomicBoolean initialScanPerformed = new AtomicBoolean(false);

	private final AutoLock indexFileLock = new AutoLock();
	private FastDataOutputStream rowIndexOutputStream = null;
	private Transaction rowIndexTransaction = null;
	/**
	 * The first compressedRowCount of these rows sit in the compressed part that ends at
	 * rowIndexFileSizeAfterLastCompact; the remaining rows follow in the uncompressed appended
	 * part.
	 */
	private final AtomicInteger indexedRowCount = new AtomicInteger(); // rows in cache file
	private int compressedRowCount = 0;
	private long rowIndexFileSizeAfterLastCompact = 0;
	/**
	 * Set when readPoolIndexFile cut the row file back to the length recorded in the dictionary;
	 * continueScan then rewrites the dictionary.
	 */
	private boolean rowIndexFileTruncated = false;
	/**
	 * True after any append since the last dictionary write; close writes a dictionary only when
	 * this is set.
	 */
	private boolean rowIndexFileChanged = false;

	/**
	 * Descriptors resolved for the previous index row, reused when the next row has the same ids
	 * so that lookups are skipped.
	 */
	private SystemActivityDescriptor lastPreviousSystemActivityDescriptor = null;
	private TaskRunDescriptor lastTaskRunDescriptor = null;

	/**
	 * Only resolves file locations, the schema time and the committer; no cache file is read until
	 * the first continueScan.
	 */
	ModuleRunsTable(final ExtendedDataSource dataSource, final File cacheDir) throws Exception {
		Arguments.require.notNull(dataSource);
		this.dataSource = dataSource;
		schemaModificationTime = FewsSqlUtils.getSchemaModificationTime(dataSource.getLocal());
		committer = new Committer("ModuleInstanceRuns", "taskRunId");
		indexFile = CacheFileUtils.ensureWritableRenameObsolete(cacheDir, "moduleRun_index.cbin");
		dictionaryFile = CacheFileUtils.ensureWritableRenameObsolete(cacheDir, "moduleRun_dictionary.cbin");
	}

	/**
	 * Checks the expected keys and indexes of ModuleInstanceRuns. Of the indexes checked, only the
	 * one on globalRowId is required to be unique.
	 */
	public void checkKeysAndIndices() throws SQLException {
		FewsSqlUtils.checkPrimaryKey(dataSource, "ModuleInstanceRuns", new String[]{"taskRunId", "moduleInstanceId"});
		FewsSqlUtils.checkIndex(dataSource, "ModuleInstanceRuns", true, new String[]{"globalRowId"});
		FewsSqlUtils.checkIndex(dataSource, "ModuleInstanceRuns", false, new String[]{"localModificationTime"});
		FewsSqlUtils.checkForConflictingIndex(dataSource, "ModuleInstanceRuns", new String[]{"synchLevel"});
		FewsSqlUtils.checkForeignKey(dataSource, "ModuleInstanceRuns", "TaskRuns", new String[]{"taskRunId"});
	}

	/**
	 * Brings the callback up to date in three steps: a one-time replay of the index files, a query
	 * for rows changed since the last scan, and a dictionary rewrite when the index was built from
	 * scratch or truncated. Rows the callback already knows are not indexed again.
	 */
	@Override
	public void continueScan(final ScanCallBack callBack, final TaskRunDescriptors taskRunDescriptors, final long scanTime, final boolean differentModuleRunDescriptorIdMayExist) throws Exception {
		// getAndSet lets only one caller replay the index; the finally block clears the flag if
		// replay throws, so the replay is attempted again next time.
		if (!initialScanPerformed.getAndSet(true)) {
			boolean success = false;
			try (AutoLock ignored = indexFileLock.lockInterruptibly()) {
				openAndScanIndexFiles(callBack, taskRunDescriptors);
				// openAndScanIndexFiles either opens the existing file for append or, via
				// clearIndexFiles, creates a new compressed stream, so a stream exists after it
				// returns.
				assert rowIndexOutputStream != null;
				success = true;
			} finally {
				if (!success) initialScanPerformed.set(false);
			}
		}

		// Read after the replay, because a failed replay resets lastScanTime to YEAR1900 through
		// clearIndexFiles, which turns this into a full build.
		final boolean createIndexFiles = lastScanTime == DateUtils.YEAR1900;
		if (createIndexFiles && log.isInfoEnabled()) log.info("Building new module run index files");

		// Query db for new/changed records
		final long tableModificationTime = dataSource.getLocal().getTableModificationTime("ModuleInstanceRuns");
		// The query is skipped only when no row lacked its task run last time, the table is
		// unchanged since the last query, and the caller does not need a full rescan.
		if (!lastScanForeignKeyMissing && modificationTime == tableModificationTime && !differentModuleRunDescriptorIdMayExist)
			return;
		lastScanForeignKeyMissing = false;

		// Full rescan when different ids may exist, otherwise continue from the last scan minus the tolerance
		final long cutoffTime = differentModuleRunDescriptorIdMayExist ? DateUtils.YEAR1900 : lastScanTime - dataSource.getToleranceMillis();
		dataSource.getLocal().executeQuery(
				FewsSqlUtils.decorateSqlWithTimeSpan(
						"SELECT taskRunId, moduleInstanceId, previousTaskRunId, [localModificationTime][localAvailableTime] FROM ModuleInstanceRuns WHERE [localModificationTime][localAvailableTime]>=?", cutoffTime),
				s -> s.setTimestamp(1, cutoffTime),
				v -> {
					// Derived from the scanTime of this call, not from lastScanTime, and handed to
					// readTaskRunDescriptor for every row.
					final long rowCutoffTime = scanTime - dataSource.getLocal().getToleranceMillis();
					// Each row goes through scanRow; exceptions raised for a row are passed to
					// v.error.
					v.forEach(e -> v.error(e), () -> scanRow(v, callBack, taskRunDescriptors, rowCutoffTime));
					// Save modification time, used to speed up function in case contents have not changed
					lastScanTime = scanTime;
					modificationTime = tableModificationTime;
				}
		);

		// Outside a full build or truncation, appended rows are recorded in the dictionary by
		// close or compactIndexFiles instead of here.
		if (!createIndexFiles && !rowIndexFileTruncated) return;
		rowIndexFileTruncated = false;

		try (AutoLock ignored = indexFileLock.lockInterruptibly()) {
			// Queued rows are written and a build transaction is committed before closing, so the
			// file on disk matches the counts about to be saved.
			flushRowIndexFile();
			if (rowIndexTransaction != null) rowIndexTransaction.commit();
			CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
			rowIndexOutputStream = null;
			rowIndexTransaction = null;
			// After a full build every row sits in the compressed part, so the file length marks
			// its end and the compressed count equals the indexed count.
			if (createIndexFiles) {
				log.info("Build new module run index files finished");
				rowIndexFileSizeAfterLastCompact = CacheFileUtils.getFileLength(indexFile);
				compressedRowCount = indexedRowCount.get();
			}
			createPoolIndexFile(uniqueStrings, lastScanTime, indexedRowCount.get(), compressedRowCount, CacheFileUtils.getFileLength(indexFile), rowIndexFileSizeAfterLastCompact);
			// Reopened for append, so rows added later go to the uncompressed part after the
			// recorded length.
			rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, indexFile);
		}
	}

	/**
	 * Any failure while reading clears the callback and starts a new empty index through
	 * clearIndexFiles. Its reset of lastScanTime makes continueScan rebuild the index from the
	 * table.
	 */
	private void openAndScanIndexFiles(final ScanCallBack callBack, final TaskRunDescriptors taskRunDescriptors) throws Exception {
		try {
			readPoolIndexFile();
			scanRowIndexFile(callBack, taskRunDescriptors);
			rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, indexFile);
		} catch (Exception e) {
			callBack.clearAll();
			CacheFileUtils.handleException(e, dataSource, dictionaryFile);
			clearIndexFiles();
		}
	}

	/**
	 * Example: with indexedRowCount 150 and compressedRowCount 100, rows 0 to 99 are read from the
	 * compressed part and rows 100 to 149 from the plain part. ensureEndReached is applied to each
	 * part after its counted rows.
	 */
	private void scanRowIndexFile(final ScanCallBack callBack, final TaskRunDescriptors taskRunDescriptors) throws Exception {
		callBack.ensureCapacity(indexedRowCount.get());
		try (UnsyncBufferedInputStream fileStream = CacheFileUtils.openPartiallyCompressedFile(indexFileLock, indexFile)) {
			try (FastDataInputStream compressedStream = CacheFileUtils.createInputStreamForCompressedPart(indexFile, fileStream, "ModuleInstanceRunsTableRowCache", "7.03", schemaModificationTime, rowIndexFileSizeAfterLastCompact)) {
				for (int i = 0; i < compressedRowCount; i++) readIndexedRow(compressedStream, callBack, taskRunDescriptors);
				IOUtils.ensureEndReached(indexFile, compressedStream);
			}
			try (FastDataInputStream plainStream = CacheFileUtils.createInputStreamForUncompressedPart(fileStream)) {
				for (int i = compressedRowCount; i < indexedRowCount.get(); i++) readIndexedRow(plainStream, callBack, taskRunDescriptors);
				IOUtils.ensureEndReached(indexFile, plainStream);
			}
		}
	}

	/**
	 * Resets all counters and deletes the dictionary. A new compressed stream is opened under a
	 * fresh transaction; a non-null rowIndexTransaction marks a build whose file is not yet
	 * committed, and close checks this before writing a dictionary.
	 */
	private void clearIndexFiles() throws Exception {
		CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
		lastScanTime = DateUtils.YEAR1900;
		rowIndexOutputStream = null;
		uniqueStrings.clear();
		indexedRowCount.set(0);
		compressedRowCount = 0;
		unflushedRowIndexRows.clear();
		rowIndexFileSizeAfterLastCompact = 0;
		FileUtils.deleteIfExists(dictionaryFile);
		rowIndexTransaction = new Transaction();
		rowIndexOutputStream = CacheFileUtils.createCompressedOutputStream(indexFileLock, indexFile, rowIndexTransaction, "ModuleInstanceRunsTableRowCache", "7.03", schemaModificationTime);
	}

	/**
	 * Counts rows already written plus rows still queued, so rows are counted before they reach
	 * the file.
	 */
	public int size() {
		return indexedRowCount.get() + unflushedRowIndexRows.size();
	}

	/**
	 * Turns one result row into a module run descriptor via the callback and queues it for the
	 * index when the callback reports it as new.
	 */
	private void scanRow(final ExtendedResultSet resultSet, final ScanCallBack callBack, final TaskRunDescriptors taskRunDescriptors, long cutoffTime) throws Exception {
		final TaskRunDescriptor taskRunDescriptor = TableUtils.readTaskRunDescriptor(resultSet, taskRunDescriptors, cutoffTime);
		if (taskRunDescriptor == null) {
			// The lastScanForeignKeyMissing flag stops the next continueScan from skipping the
			// query, even when the table modification time is unchanged.
			lastScanForeignKeyMissing = true; // foreign key not yet/anymore available on cursor, must do another scan
			return;
		}
		final CharSequence moduleRunDescriptorId = ModuleInstanceIdDecorationUtils.getId(resultSet.getString("moduleInstanceId"));
		String previousTaskRunId = resultSet.getString("previousTaskRunId");
		if (previousTaskRunId != null && previousTaskRunId.startsWith("TEMP_"))  previousTaskRunId = null; // temporary previous task runs are ignored

		assert !taskRunDescriptor.isTemporary();
		final SystemActivityDescriptor previousSystemActivityDescriptor = getPreviousSystemActivityDescriptor(taskRunDescriptors, previousTaskRunId);
		assert taskRunDescriptor.getSystemActivityDescriptor().getType() != SystemActivityType.SSD;
		final ModuleRunDescriptor moduleRunDescriptor = callBack.found(taskRunDescriptor, moduleRunDescriptorId, previousSystemActivityDescriptor);
		// A null result means the callback already holds this module run.
		if (moduleRunDescriptor == null) {
			// Logged only during a full build and not for partitioned runs, where the same row can
			// come back per partition.
			if (lastScanTime == DateUtils.YEAR1900
				&& !taskRunDescriptor.getSystemActivityDescriptor().isPartitionedRun()
			) log.error("Duplicate row found %s %s", taskRunDescriptor, moduleRunDescriptorId);
			return; // row already known, nothing to index
		}

		// The row is queued only here; it reaches the file once more than 100 are waiting and the
		// lock is free, or at the next forced flush.
		unflushedRowIndexRows.offer(moduleRunDescriptor);
		flushRowIndexFileWhenNeededAndPossible();
	}

	/**
	 * Maps previousTaskRunId to a descriptor. Null gives NONE, a known id gives the descriptor of
	 * its task run, and an unknown id gives a new FS descriptor marked deleted, so the link is
	 * kept.
	 */
	private static SystemActivityDescriptor getPreviousSystemActivityDescriptor(final TaskRunDescriptors taskRunDescriptors, final String previousTaskRunId) {
		if (previousTaskRunId == null) return SystemActivityDescriptor.NONE;
		final TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(previousTaskRunId);
		if (taskRunDescriptor != null) {
			return taskRunDescriptor.getSystemActivityDescriptor();
		} else {
			final SystemActivityDescriptor systemActivityDescriptor = // previous task run is unknown, represent it as a deleted one
					new SystemActivityDescriptor(previousTaskRunId, 0, SystemActivityType.FS, false);
			systemActivityDescriptor.markDeleted();
			return systemActivityDescriptor;
		}
	}

	/**
	 * Reads one row entry in the order appendRowIndexFile writes it: prefix index, main int id,
	 * sub int id, group id index, ensemble index or -1, then the previous activity.
	 */
	private void readIndexedRow(final FastDataInputStream is, final ScanCallBack callBack, final TaskRunDescriptors taskRunDescriptors) throws Exception {
		final String previousSystemActivityIdPrefix = uniqueStrings.get(CacheFileUtils.readCompressedInt(is));
		final int previousSystemActivityMainIntId = CacheFileUtils.readCompressedInt(is);
		final int previousSystemActivitySubIntId = CacheFileUtils.readCompressedInt(is);
		final String optionallyPrefixedGroupId = uniqueStrings.get(CacheFileUtils.readCompressedInt(is));
		final int ensembleIdIndex = CacheFileUtils.readCompressedInt(is);
		final String ensembleId = ensembleIdIndex == -1 ? null : uniqueStrings.get(ensembleIdIndex);
		final SystemActivityDescriptor previousSystemActivityDescriptor = readIndexedPreviousSystemActivityDescriptor(is, taskRunDescriptors);

		// Compaction sorts rows by main int id, so consecutive rows often share a task run and the
		// cached descriptor avoids a lookup.
		TaskRunDescriptor taskRunDescriptor = lastTaskRunDescriptor;
		if (taskRunDescriptor == null
			|| !taskRunDescriptor.getSystemActivityDescriptor().equals(previousSystemActivityIdPrefix, previousSystemActivityMainIntId, previousSystemActivitySubIntId)
		) {
			taskRunDescriptor = taskRunDescriptors.get(previousSystemActivityIdPrefix, previousSystemActivityMainIntId, previousSystemActivitySubIntId);
		}
		// without a main int id the task run is looked up by its id only
		if (taskRunDescriptor == null && previousSystemActivityMainIntId == -1) taskRunDescriptor = taskRunDescriptors.get(previousSystemActivityIdPrefix);
		// Rows of task runs not in taskRunDescriptors are not reported to the callback, and
		// compactIndexFiles writes only the descriptors it is given.
		if (taskRunDescriptor == null) return; // unknown task run, skip

		final CharSequence moduleRunDescriptorId = ModuleInstanceIdDecorationUtils.createId(optionallyPrefixedGroupId, ensembleId);
		assert taskRunDescriptor.getSystemActivityDescriptor().getType() != SystemActivityType.SSD;
		this.lastTaskRunDescriptor = taskRunDescriptor;
		// A duplicate is only logged; the replay continues with the next row.
		if (callBack.found(taskRunDescriptor, moduleRunDescriptorId, previousSystemActivityDescriptor) == null)
			log.warn("Duplicate row %s %s %s found in index file%n%s", taskRunDescriptor.getId(), optionallyPrefixedGroupId, ensembleId, indexFile.getName());
	}

	/**
	 * An index of -1 marks a row without a previous activity, and no ids follow it in the stream.
	 */
	private SystemActivityDescriptor readIndexedPreviousSystemActivityDescriptor(final FastDataInputStream is, final TaskRunDescriptors taskRunDescriptors) throws Exception {
		final int previousIdPrefixIndex = CacheFileUtils.readCompressedInt(is);
		if (previousIdPrefixIndex == -1) return SystemActivityDescriptor.NONE;
		final String previousIdPrefix = uniqueStrings.get(previousIdPrefixIndex);
		final int previousMainIntId = CacheFileUtils.readCompressedInt(is);
		final int previousSubIntId = CacheFileUtils.readCompressedInt(is);

		final SystemActivityDescriptor lastDescriptor = this.lastPreviousSystemActivityDescriptor;
		// The cached descriptor is returned as the same object when the ids match the previous
		// row.
		if (lastDescriptor != null
			&& lastDescriptor.equals(previousIdPrefix, previousMainIntId, previousSubIntId))
			return lastDescriptor;
		final SystemActivityDescriptor previousSystemActivityDescriptor = taskRunDescriptors.getSystemActivityDescriptors().get(previousIdPrefix, previousMainIntId, previousSubIntId);
		if (previousSystemActivityDescriptor != null) return this.lastPreviousSystemActivityDescriptor = previousSystemActivityDescriptor;
		// previous system activity is unknown, represent it as a deleted one
		final SystemActivityDescriptor deletedSystemActivityDescriptor = new SystemActivityDescriptor(previousIdPrefix, previousMainIntId, previousSubIntId, 1, SystemActivityType.FS, false);
		deletedSystemActivityDescriptor.markDeleted();
		this.lastPreviousSystemActivityDescriptor = previousSystemActivityDescriptor;
		return deletedSystemActivityDescriptor;
	}

	/**
	 * Writes one row entry. internIndexOf adds strings not yet in the list, so the dictionary
	 * grows as rows are written and must be saved afterwards for these indexes to resolve. The
	 * field order must match readIndexedRow.
	 */
	private static void appendRowIndexFile(final FastDataOutputStream os, final ModuleRunDescriptor moduleRunDescriptor, final UniqueList<String> uniqueStrings) throws Exception {
		final TaskRunDescriptor taskRunDescriptor = moduleRunDescriptor.getTaskRunDescriptor();
		final String optionallyPrefixedModuleInstanceId = moduleRunDescriptor.getModuleInstanceIdOrPrefixedGroupId();
		final String ensembleId = moduleRunDescriptor.getEnsembleId();

		assert taskRunDescriptor.getSystemActivityDescriptor().getType() != SystemActivityType.SSD;
		final SystemActivityDescriptor systemActivityDescriptor = taskRunDescriptor.getSystemActivityDescriptor();
		CacheFileUtils.writeCompressedInt(os, uniqueStrings.internIndexOf(systemActivityDescriptor.getIdPrefix()));
		CacheFileUtils.writeCompressedInt(os, systemActivityDescriptor.getMainIntId());
		CacheFileUtils.writeCompressedInt(os, systemActivityDescriptor.getSubIntId());
		CacheFileUtils.writeCompressedInt(os, uniqueStrings.internIndexOf(optionallyPrefixedModuleInstanceId));
		CacheFileUtils.writeCompressedInt(os, ensembleId == null ? -1 : uniqueStrings.internIndexOf(ensembleId));
		final SystemActivityDescriptor previousSystemActivityDescriptor = moduleRunDescriptor.getPreviousSystemActivityDescriptor();
		if (previousSystemActivityDescriptor == SystemActivityDescriptor.NONE) {
			CacheFileUtils.writeCompressedInt(os, -1);
		} else {
			CacheFileUtils.writeCompressedInt(os, uniqueStrings.internIndexOf(previousSystemActivityDescriptor.getIdPrefix()));
			CacheFileUtils.writeCompressedInt(os, previousSystemActivityDescriptor.getMainIntId());
			CacheFileUtils.writeCompressedInt(os, previousSystemActivityDescriptor.getSubIntId());
		}
	}

	/**
	 * Requires non-temporary descriptors that all share one task run descriptor. Inserts them in
	 * one batch committed under the decorated id of that task run for the current partition, then
	 * queues the unsaved ones for the index.
	 */
	@Override
	public void addAll(final ModuleRunDescriptor[] moduleRunDescriptors) throws Exception {
		Arguments.require.notNull(moduleRunDescriptors)
				.notForEach(ModuleRunDescriptor::isTemporary, moduleRunDescriptors)
				.allEquals(moduleRunDescriptors, ModuleRunDescriptor::getTaskRunDescriptor);
		// The append stream is opened by the first continueScan, so saving before any scan is
		// refused.
		if (rowIndexOutputStream == null) throw new IllegalStateException("First call getAll()");
		dataSource.execute("INSERT INTO ModuleInstanceRuns (previousTaskRunId, taskRunId, moduleInstanceId[, expiryTime])",
				(Consumer<ExtendedPreparedStatement>) s -> {
					for (final ModuleRunDescriptor moduleRunDescriptor : moduleRunDescriptors) {
						if (moduleRunDescriptor.getTaskRunDescriptor().isTemporary()) continue;
						setParameters(s, moduleRunDescriptor);
						FewsSqlUtils.addInsertBatch(s);
					}
					s.executeBatch();
					committer.commitAndDownload(s, moduleRunDescriptors[0].getTaskRunDescriptor().getSystemActivityDescriptor().getDecoratedId(FssPartitionedRun.getPartition()));
		});

		for (final ModuleRunDescriptor moduleRunDescriptor : moduleRunDescriptors) {
			if (moduleRunDescriptor.getTaskRunDescriptor().isTemporary()) continue;
			// Saved rows are not queued again, so no second index entry is written for them;
			// markSaved follows queuing so a row is marked only once it is queued.
			if (moduleRunDescriptor.isSaved()) {
				// already saved rows are only expected for partitioned runs
				assert moduleRunDescriptor.getTaskRunDescriptor().getSystemActivityDescriptor().isPartitionedRun();
			} else {
				unflushedRowIndexRows.offer(moduleRunDescriptor);
				moduleRunDescriptor.markSaved();
			}
		}
		flushRowIndexFileWhenNeededAndPossible();
	}

	/**
	 * Both key columns are decorated with the running partition and the partition count of the
	 * system activity. previousTaskRunId becomes SQL NULL when there is no previous activity.
	 */
	private static void setParameters(final ExtendedPreparedStatement s, final ModuleRunDescriptor moduleRunDescriptor) throws SQLException {
		final short fssRunningPartition = moduleRunDescriptor.getRunningFssPartition();
		assert fssRunningPartition != Short.MIN_VALUE;

		final SystemActivityDescriptor systemActivityDescriptor = moduleRunDescriptor.getTaskRunDescriptor().getSystemActivityDescriptor();
		int partitionCount = systemActivityDescriptor.getPartitionCount();
		s.setString("taskRunId", TaskRunIdDecorationUtils.decorate(systemActivityDescriptor.getId(), fssRunningPartition, partitionCount));
		final String decoratedModuleInstanceId = ModuleInstanceIdDecorationUtils.decorate(moduleRunDescriptor.getId(), fssRunningPartition, partitionCount);
		assert TextUtils.getUtfLen(decoratedModuleInstanceId) <= 64;
		s.setString("moduleInstanceId", decoratedModuleInstanceId);
		s.setTimestamp("expiryTime", moduleRunDescriptor.getTaskRunDescriptor().getExpiryTime());
		final SystemActivityDescriptor previousSystemActivityDescriptor = moduleRunDescriptor.getPreviousSystemActivityDescriptor();
		if (previousSystemActivityDescriptor == SystemActivityDescriptor.NONE) {
			s.setNull("previousTaskRunId", Types.VARCHAR);
		} else {
			s.setString("previousTaskRunId", previousSystemActivityDescriptor.getId());
		}
	}

	/**
	 * Example: the 101st queued row triggers a flush. tryLock keeps scans and addAll from waiting;
	 * when the lock is busy the rows stay queued for a later flush.
	 */
	private void flushRowIndexFileWhenNeededAndPossible() throws Exception {
		if (unflushedRowIndexRows.size() <= 100) return;
		try (AutoLock lock = indexFileLock.tryLock()) {
			if (lock == null) return;
			flushRowIndexFile();
		}
	}

	/**
	 * The caller must hold indexFileLock. The queue lets other threads keep adding while it
	 * drains, and every polled row is counted as indexed once written.
	 */
	private void flushRowIndexFile() throws Exception {
		assert indexFileLock.isHeldByCurrentThread();
		ModuleRunDescriptor moduleRunDescriptor;
		while ((moduleRunDescriptor = unflushedRowIndexRows.poll()) != null) {
			appendRowIndexFile(rowIndexOutputStream, moduleRunDescriptor, uniqueStrings);
			rowIndexFileChanged = true;
			indexedRowCount.getAndIncrement();
		}
	}

	/**
	 * Flushes and closes the row stream. Errors are logged rather than thrown, so a failing close
	 * leaves queued or unsaved state behind without signalling the caller.
	 */
	@Override
	public void close() {
		try (AutoLock ignored = indexFileLock.lockInterruptibly()) {
			if (rowIndexOutputStream == null) return;
			flushRowIndexFile();
			CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
			rowIndexOutputStream = null;
			// The dictionary is written only when rows were appended and continueScan has already
			// committed and cleared any build transaction.
			if (rowIndexFileChanged && rowIndexTransaction == null)
				createPoolIndexFile(uniqueStrings, lastScanTime, indexedRowCount.get(), compressedRowCount, CacheFileUtils.getFileLength(indexFile), rowIndexFileSizeAfterLastCompact);
		} catch (final Exception e) {
			log.error(e);
		}
	}

	/**
	 * Writes the dictionary in the order readPoolIndexFile expects: strings, scan time, row count,
	 * compressed row count, row file length and compressed part length. The transaction is
	 * committed only after all fields are written.
	 */
	private void createPoolIndexFile(final UniqueList<String> uniqueStrings, final long lastScanTime,
									 final int rowIndexRowCount, final int compressedRowCount, final long rowIndexFileLength, final long rowIndexFileSizeAfterLastCompact)
			throws Exception {
		try (final Transaction transaction = new Transaction();
				final FastDataOutputStream os = CacheFileUtils.createCompressedOutputStream(indexFileLock, dictionaryFile, transaction, "ModuleInstanceRunsTablePoolCache", "7.03", schemaModificationTime)) {
			CacheFileUtils.writeUniqueStrings(os, uniqueStrings);
			os.writeLong(lastScanTime);
			os.writeInt(rowIndexRowCount);
			os.writeInt(compressedRowCount);
			os.writeLong(rowIndexFileLength);
			assert rowIndexFileSizeAfterLastCompact != 0;
			os.writeLong(rowIndexFileSizeAfterLastCompact);
			transaction.commit();
		}
		rowIndexFileChanged = false;
	}
	/**
	 * Restores the counters and strings from the dictionary, then cuts the row file back to the
	 * recorded length. Bytes appended after the dictionary was last written are dropped, and
	 * rowIndexFileTruncated makes continueScan write a new dictionary.
	 */
	private void readPoolIndexFile() throws Exception {
		final long rowIndexFileLength;
		try (FastDataInputStream is = CacheFileUtils.createCompressedInputStream(indexFileLock, dictionaryFile, "ModuleInstanceRunsTablePoolCache", "7.03", schemaModificationTime)) {
			uniqueStrings = CacheFileUtils.readUniqueStrings(is);
			lastScanTime = is.readLong();
			indexedRowCount.set(is.readInt());
			compressedRowCount = is.readInt();
			rowIndexFileLength = is.readLong();
			rowIndexFileSizeAfterLastCompact = is.readLong();
		}
		rowIndexFileTruncated = CacheFileUtils.truncateCacheFile(indexFileLock, indexFile, rowIndexFileLength);
	}

	/**
	 * Rewrites the whole row file compressed from the given descriptors into a .tmp file, sorted
	 * by main int id and leaving out temporary activities and deleted task runs. It then writes a
	 * matching dictionary and moves the new file over the old one.
	 */
	@Override
	public void compactIndexFiles(final ModuleRunDescriptors moduleRunDescriptors) throws Exception {
		try (AutoLock ignored = indexFileLock.lockInterruptibly()) {
			// Get last scan time
			final long compressionTime = lastScanTime;

			// Close current index file while we write new one
			flushRowIndexFile();
			CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
			rowIndexOutputStream = null;
			boolean success = false;
			final File tempIndexFile = new File(indexFile + ".tmp");
			try {
				int rowIndexRowCount = 0;
				// A new string list drops strings used only by rows that are left out.
				final UniqueList<String> uniqueStrings = Clasz.strings.newUniqueList(1000);
				try (final Transaction transaction = new Transaction(); FastDataOutputStream rowIndexOutputStream = CacheFileUtils.createCompressedOutputStream(indexFileLock, tempIndexFile, transaction, "ModuleInstanceRunsTableRowCache", "7.03", schemaModificationTime)) {
					final ModuleRunDescriptor[] moduleRunDescriptorsArray = (ModuleRunDescriptor[]) moduleRunDescriptors.toArray();
					// sort by the main int id of the system activity
					Arrays.sort(moduleRunDescriptorsArray, Comparator.comparingInt(moduleRun -> moduleRun.getTaskRunDescriptor().getSystemActivityDescriptor().getMainIntId()));

					for (final ModuleRunDescriptor moduleRunDescriptor : moduleRunDescriptorsArray) {
						if (moduleRunDescriptor.getTaskRunDescriptor().getSystemActivityDescriptor().isTemporary()) continue;
						assert moduleRunDescriptor.getTaskRunDescriptor().getSystemActivityDescriptor().getType() != SystemActivityType.SSD;

						if (moduleRunDescriptor.getTaskRunDescriptor().isDeleted()) continue; // deleted task runs are left out of the compacted index
						appendRowIndexFile(rowIndexOutputStream, moduleRunDescriptor, uniqueStrings);
						rowIndexRowCount++;
					}
					transaction.commit();
				}

				// Write new index pool file
				final long rowIndexFileSize = CacheFileUtils.getFileLength(tempIndexFile);
				// Every row is in the compressed part, so both counts and both lengths are equal.
				createPoolIndexFile(uniqueStrings, compressionTime, rowIndexRowCount, rowIndexRowCount, rowIndexFileSize, rowIndexFileSize);

				// Replace current index file with the newly compressed file
				FileUtils.move(tempIndexFile, indexFile, StandardCopyOption.REPLACE_EXISTING);
				// In-memory state changes only after the move, so a failure before it leaves the
				// counters describing the old file.
				indexedRowCount.set(rowIndexRowCount);
				this.uniqueStrings = uniqueStrings;
				rowIndexFileSizeAfterLastCompact = rowIndexFileSize;
				compressedRowCount = indexedRowCount.get();

				success = true;
			} finally {
				if (!success) FileUtils.deleteIfExists(tempIndexFile);

				// Open output stream
				rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, indexFile);
				// Writes rows that other threads queued while the lock was held for the
				// compaction.
				flushRowIndexFile();
			}
		}
	}

	/**
	 * Reads every row of the table and counts those whose task run is known but whose module run
	 * is not among the given descriptors. Rows the next continueScan will pick up are not counted.
	 * Returns true only when no row is missing.
	 */
	@Override
	public boolean validateIndexFiles(ModuleRunDescriptors moduleRunDescriptors, boolean verbose) throws Exception {
		if (verbose) log.info("Validate module runs index started");
		return (Boolean) dataSource.getLocal().parse("SELECT taskRunId, moduleInstanceId, [localModificationTime][localAvailableTime] FROM ModuleInstanceRuns",
				(s) -> {
					final long cutoffTime = lastScanTime - dataSource.getLocal().getToleranceMillis(); // Assume Module runs in unscanned part of database
					int missingRowCount = 0;
					int totalRowCount = 0;
					final TaskRunDescriptors taskRunDescriptors = moduleRunDescriptors.getTaskRunDescriptors();
					while (s.next()) {
						try {
							final String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(s.getString("taskRunId"));
							final String decoratedModuleInstanceId = s.getString("moduleInstanceId");
							// Both id parts are interned in uniqueStrings before the lookup by
							// interned id.
							final String moduleInstanceIdOrPrefixedGroupId = TextUtils.intern(ModuleInstanceIdDecorationUtils.getModuleInstanceOrPrefixedGroupId(decoratedModuleInstanceId), uniqueStrings);
							final String ensembleId = TextUtils.intern(ModuleInstanceIdDecorationUtils.getEnsembleId(decoratedModuleInstanceId, moduleInstanceIdOrPrefixedGroupId), uniqueStrings);
							final TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(taskRunId);
							if (taskRunDescriptor == null) continue; // ignore rows of unknown task runs

							final ModuleRunDescriptor moduleRunDescriptor = moduleRunDescriptors.getByInternModuleInstanceIdOrPrefixedGroupId(taskRunDescriptor, moduleInstanceIdOrPrefixedGroupId, ensembleId);

							FewsSqlUtils.markLocalModificationTimeUsed(s);
							if (moduleRunDescriptor == null) {
								// A missing row at or after the cutoff is left to the next
								// continueScan rather than counted as missing.
								if (FewsSqlUtils.isVisibleOnNextContinueScan(s, cutoffTime)) {
									// the next continue scan will pick up this row
									continue;
								}
							}
							totalRowCount++;
							if (moduleRunDescriptor == null) {
								missingRowCount++;
							}
						} catch (final Exception e) {
							s.error(e);
						}
					}
					if (missingRowCount == 0) {
						if (verbose) {
							log.info("All %d module run rows are available in the index", totalRowCount);
						}
						return true;
					}
					log.error("DataStore.Error: %d of %d database module run rows are missing in the index file", missingRowCount, totalRowCount);
					return false;
				});
	}

	/**
	 * Deletes each saved, non-temporary module run once per partition. Example: a partitioned run
	 * with partition count 3 gives three deletes for partitions 0, 1 and 2. An unpartitioned run
	 * gives one delete with running partition -1. The index file is not changed here.
	 */
	@Override
	public void delete(final ModuleRunDescriptor[] moduleRunDescriptors) throws Exception {
		dataSource.execute("DELETE FROM ModuleInstanceRuns WHERE taskRunId = ? AND moduleInstanceId = ?",
				(c, s) -> {
					for (final ModuleRunDescriptor moduleRunDescriptor : moduleRunDescriptors) {
						if (moduleRunDescriptor.isTemporary() || !moduleRunDescriptor.isSaved()) continue;

						final SystemActivityDescriptor systemActivityDescriptor = moduleRunDescriptor.getTaskRunDescriptor().getSystemActivityDescriptor();
						// Math.max guarantees at least one delete when the partition count is 0.
						int partitionCount = Math.max(systemActivityDescriptor.getPartitionCount(), 1);

						for (int fssPartition = 0; fssPartition < partitionCount; fssPartition++) {
							int fssRunningPartition = systemActivityDescriptor.isPartitionedRun() ? fssPartition : -1;
							s.setString("taskRunId", TaskRunIdDecorationUtils.decorate(systemActivityDescriptor.getId(), fssRunningPartition, partitionCount));
							String decoratedModuleInstance = ModuleInstanceIdDecorationUtils.decorate(moduleRunDescriptor.getId(), fssRunningPartition, partitionCount);
							assert TextUtils.getUtfLen(decoratedModuleInstance) <= 64;
							s.setString("moduleInstanceId", decoratedModuleInstance);

							int count = s.executeUpdate();
							// No deleted row is reported only for unpartitioned runs, since a
							// partitioned run need not have a row in every partition.
							if (count == 0 && !systemActivityDescriptor.isPartitionedRun()) log.error("Can not delete %s", moduleRunDescriptor);
							if (count > 1) log.error("Multiple moduleRunDescriptor deleted, multiple moduleRunDescriptor share the same id %s", moduleRunDescriptor);
						}
					}
					FewsSqlUtils.commit(s);
				});
	}

	/**
	 * Does nothing when the table has no expiryTime column. Otherwise it runs one update per
	 * decorated task run id and commits each through the committer.
	 */
	@Override
	public void updateExpiryTime(final TaskRunDescriptor taskRunDescriptor, final long expiryTime) throws Exception {
		if (!dataSource.getTableMetaData("ModuleInstanceRuns").containsColumn("expiryTime")) return;

		taskRunDescriptor.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(decoratedTaskRunId ->
			dataSource.execute("UPDATE ModuleInstanceRuns SET expiryTime = ? WHERE taskRunId = ?", (s) -> {
					s.setTimestamp("expiryTime", expiryTime);
					s.setString("taskRunId", decoratedTaskRunId);
					committer.tryCommitUpdateAndDownload(s, decoratedTaskRunId);
		}));
	}

	/**
	 * Returns an empty array unless the task run's module runs are locally available. Otherwise it
	 * collects globalRowId from every row of every decorated task run id.
	 */
	@Override
	public long[] getGlobalRowsIds(final TaskRunDescriptor taskRunDescriptor) throws Exception {
		if (!taskRunDescriptor.isModuleRunDescriptorLocallyAvailable()) return Clasz.longs.emptyArray();
		final LongArrayList globalRowsIds = new LongArrayList();
		taskRunDescriptor.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(decoratedTaskRunId ->
				dataSource.executeQuery("SELECT globalRowId FROM ModuleInstanceRuns WHERE taskRunId = ?",
						(s) -> s.setString("taskRunId", decoratedTaskRunId),
						(r) -> r.forEach(() -> globalRowsIds.add(r.getLong("globalRowId")))));
		return globalRowsIds.toArray();
	}

	/**
	 * Expose the cache files, the lock that guards them and the length of the compressed part.
	 */
	public File getDictionaryFile() {return dictionaryFile;}
	public File getIndexFile() {return indexFile;}
	public AutoLock getIndexFileLock() {return indexFileLock;}
	public long getIndexFileSizeAfterLastCompact() {return rowIndexFileSizeAfterLastCompact;}
}
