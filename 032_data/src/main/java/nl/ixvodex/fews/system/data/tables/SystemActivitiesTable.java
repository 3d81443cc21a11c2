/*
 * Keeps an in-memory index of the rows in the SystemActivities table and mirrors it in two cache
 * files: a row index file with one record per descriptor, and a dictionary file holding the last
 * scan time, row counts, file lengths and the id-prefix string table. continueScan loads both
 * files once through the ScanCallBack, then queries the database for rows changed since the last
 * scan and queues any descriptor not yet indexed in unflushedRowIndexRows. Queued rows are
 * appended to the index file under indexFileLock once more than 100 wait, and at the end of an
 * initial scan, compaction and close; the dictionary file is rewritten afterwards so the recorded
 * lengths match. The add methods insert one row per partition and queue the new descriptor, except
 * temporary descriptors, which live only in memory. compactIndexFiles rewrites the whole index
 * from a descriptor collection so a later load reads it as one compressed part.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.File;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.FssPartitionedRun;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UncheckedAutoCloseable;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.FastBufferedOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils.decorate;
import static nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils.getIdPrefixLength;
import static nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils.getMainIntId;
import static nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils.getMainIntIdLength;
import static nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils.getPartitionCount;
import static nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils.getSubIntId;
import static nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils.getTaskRunId;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.checkIndex;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.checkPrimaryKey;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.commit;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.decorateSqlWithTimeSpan;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.executeInsert;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.executeUpdate;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.getMcId;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.getSchemaModificationTime;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.isVisibleOnNextContinueScan;
import static nl.ixvodex.fews.common.sql.FewsSqlUtils.markLocalModificationTimeUsed;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.closeCache;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.createCompressedInputStream;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.createCompressedOutputStream;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.createInputStreamForCompressedPart;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.ensureWritableRenameObsolete;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.getFileLength;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.handleException;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.openCacheForAppend;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.openPartiallyCompressedFile;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.readCompressedInt;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.readUniqueStrings;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.truncateCacheFile;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.writeCompressedInt;
import static nl.ixvodex.fews.system.data.tables.CacheFileUtils.writeUniqueStrings;
import static nl.ixvodex.util.DateUtils.YEAR1900;
import static nl.ixvodex.util.ExceptionUtils.illegalStateWhen;
import static nl.ixvodex.util.FileUtils.deleteIfExists;
import static nl.ixvodex.util.FileUtils.move;
import static nl.ixvodex.util.TextUtils.getNumberOfDigits;
import static nl.ixvodex.util.TextUtils.intern;
import static nl.ixvodex.util.ThreadUtils.uninterruptible;

/**
 * Acts as both the descriptor storage and the IndexFileSupporter; the getters at the end expose
 * the two cache files, their lock and the compacted size.
 */
final class SystemActivitiesTable implements SystemActivityDescriptorsStorage, IndexFileSupporter {
	private static final Logger log = LogManager.getLogger();

	private final File indexFile;
	private final File dictionaryFile;
	private final ExtendedDataSource dataSource;
	private final long schemaModificationTime;
	private final Committer committer;
	/**
	 * Id-prefix dictionary: index records store a prefix's position in this list, not the text,
	 * and the list itself is saved in the dictionary file. It is volatile because
	 * compactIndexFiles swaps in a new list.
	 */
	private volatile UniqueList<String> uniqueStrings = Clasz.strings.newUniqueList();

	/**
	 * YEAR1900 means no scan has completed, and continueScan treats that as an initial scan;
	 * readPoolIndex restores the value from the dictionary file.
	 */
	private volatile long lastScanTime = YEAR1900;
	/**
	 * Table modification time seen by the last database scan; continueScanDatabase skips its query
	 * while this is unchanged.
	 */
	private long modificationTime = YEAR1900;

	/**
	 * Temporary descriptors are never inserted or written to the index file; forEach reports them
	 * and clearIndexFiles drops them.
	 */
	private final Set<SystemActivityDescriptor> temporarySystemActivityDescriptors = Collections.synchronizedSet(new HashSet<SystemActivityDescriptor>());
	/**
	 * Filled without the lock by scanRow, updateType and the insert path, and drained only by
	 * flushRowIndexFile while indexFileLock is held.
	 */
	private final ConcurrentLinkedQueue<SystemActivityDescriptor> unflushedRowIndexRows = new ConcurrentLinkedQueue<SystemActivityDescriptor>();
	/**
	 * Both counters live only in memory and start at 0 for each instance: this one supplies sub
	 * ids for addRun, the next main ids for addSSD.
	 */
	private final AtomicInteger newPostfixAutoIncrementId = new AtomicInteger(0);
	private final AtomicInteger newSsdAutoIncrementId = new AtomicInteger(0);
	/**
	 * Makes the index files load only once; continueScan resets it when loading throws so the next
	 * call tries again.
	 */
	private final AtomicBoolean initialScanPerformed = new AtomicBoolean(false);

	/**
	 * Guards the append stream, its transaction and the count and length fields that describe the
	 * index file.
	 */
	private final AutoLock indexFileLock = new AutoLock("indexFile");
	@Nullable private FastBufferedOutputStream rowIndexOutputStream = null;
	@Nullable private Transaction rowIndexTransaction = null;
	/**
	 * Rows written to the index file so far. The first compressedRowCount of them form the
	 * compressed part written by compaction or an initial build, and the rest were appended later.
	 * Example: compacting 500 rows and then flushing 30 gives 500 and 530, so scanRowIndex reads
	 * 500 rows from the compressed part and 30 from the tail.
	 */
	private final AtomicInteger indexedRowsCount = new AtomicInteger();
	private int compressedRowCount = 0;
	/**
	 * Byte length of the compressed part, used by scanRowIndex to bound the compressed stream.
	 */
	private long indexFileSizeAfterLastCompact = 0;
	/**
	 * Set by flushRowIndexFile and cleared by createPoolIndexFile; close rewrites the dictionary
	 * only while it is set.
	 */
	private boolean rowIndexFileChanged = false;
	/**
	 * Set when readPoolIndex cut the index file back to its recorded length; it makes the next
	 * continueScan rewrite the dictionary even when the scan is not initial.
	 */
	private boolean rowIndexFileTruncated = false;
	/**
	 * Held while a descriptor is inserted and while a failed load clears the callback, so the two
	 * never overlap.
	 */
	private final AutoLock clearLock = new AutoLock("clear");
	/**
	 * Highest main id seen with the "SA" prefix in database rows, index records and new sessions;
	 * addSASession draws sequence values until it passes this.
	 */
	private final AtomicInteger maxStandAloneSessionMainIntId = new AtomicInteger();
	/**
	 * True at the start of an initial scan; scanRow logs once and clears it on the first database
	 * row, so "finished" is logged only when at least one row was scanned.
	 */
	private boolean logNewIndexFiles = false;

	/**
	 * The schema modification time read here is passed to every cache stream and checked again
	 * when the files are read.
	 */
	SystemActivitiesTable(ExtendedDataSource dataSource, File cacheFolder) throws Exception {
		Arguments.require.notNull(dataSource);
		this.dataSource = dataSource;
		this.schemaModificationTime = getSchemaModificationTime(dataSource.getLocal());
		this.committer = new Committer("SystemActivities", "taskRunId");

		indexFile = ensureWritableRenameObsolete(cacheFolder, "systemActivity_index.cbin");
		dictionaryFile = ensureWritableRenameObsolete(cacheFolder, "systemActivity_dictionary.cbin");
	}

	/**
	 * Checks the globalRowId index, the taskRunId primary key used by the id lookups and updates,
	 * and the localModificationTime index the incremental scan filters on.
	 */
	public void checkKeysAndIndices() throws SQLException {
		checkIndex(dataSource, "SystemActivities", true, "globalRowId");
		checkPrimaryKey(dataSource, "SystemActivities", "taskRunId");
		checkIndex(dataSource, "SystemActivities", false, "localModificationTime");
	}

	@Override
	public void continueScan(ScanCallBack callBack, long scanTime, boolean forceFullScan) throws Exception {
		// getAndSet lets only the first caller load the files; the success flag resets the marker
		// when loading throws.
		if (!initialScanPerformed.getAndSet(true)) {
			boolean success = false;
			try (AutoLock lock = indexFileLock.lock()) {
				openAndScanIndexFiles(callBack);
				// openAndScanIndexFiles handles its own failures by recreating the index file, so
				// the append stream is open after it returns.
				assert rowIndexOutputStream != null;
				success = true;
			} finally {
				if (!success) initialScanPerformed.set(false);
			}
		}
		// Decided after loading: a dictionary file that restored lastScanTime turns this into an
		// incremental scan.
		boolean initialScan = lastScanTime == YEAR1900;
		logNewIndexFiles = initialScan;
		continueScanDatabase(callBack, scanTime, forceFullScan);

		// After an incremental scan the new rows remain queued or appended, and the dictionary is
		// left alone; only an initial scan or a truncated file continues into the rewrite below.
		if (!initialScan && !rowIndexFileTruncated) {
			return;
		}
		rowIndexFileTruncated = false;

		try (AutoLock lock = indexFileLock.lock()) {
			flushRowIndexFile();
			// The stream is closed before the length is measured and reopened afterwards, so the
			// length stored in the dictionary covers every flushed record.
			closeCache(indexFileLock, rowIndexOutputStream, rowIndexTransaction, true);
			rowIndexTransaction = null;
			rowIndexOutputStream = null;
			// After an initial scan the whole index file is counted as compressed part, which
			// matches clearIndexFiles writing it through a compressed output stream.
			if (initialScan) {
				if (!logNewIndexFiles) {
					log.info("Build new system activities index files finished");
				}
				indexFileSizeAfterLastCompact = getFileLength(indexFile);
				compressedRowCount = indexedRowsCount.get();
			}
			int rowCount = indexedRowsCount.get();
			createPoolIndexFile(
					lastScanTime,
					rowCount,
					compressedRowCount,
					getFileLength(indexFile),
					indexFileSizeAfterLastCompact,
					uniqueStrings);
			rowIndexOutputStream = openCacheForAppend(indexFileLock, indexFile);
		}
	}

	/**
	 * Skips the query when the table modification time is unchanged, unless forceFullScan is set.
	 * Otherwise rows are read from the last scan time minus the data source tolerance; for example
	 * a last scan at 10:00:00 with a 60000 ms tolerance queries from 09:59:00. Rows read again in
	 * that overlap are already indexed and scanRow returns early for them.
	 */
	private void continueScanDatabase(ScanCallBack callBack, long scanTime, boolean forceFullScan) throws Exception {
		long newModificationTime = dataSource.getLocal().getTableModificationTime("SystemActivities");
		if (modificationTime == newModificationTime && !forceFullScan) {
			return;
		}

		long lastScanTimeWithSafety = forceFullScan
				? YEAR1900
				: lastScanTime - dataSource.getToleranceMillis();

		dataSource.getLocal().executeQuery(
				decorateSqlWithTimeSpan("SELECT taskRunId, taskRunType FROM SystemActivities WHERE [localModificationTime][localAvailableTime]>=?", lastScanTimeWithSafety),
				s -> s.setTimestamp(1, lastScanTimeWithSafety),
				s -> s.forEach(s::error, () -> scanRow(s, callBack))
		);

		// Advanced only after the query finishes, so a failed query is repeated from the same time
		// on the next call.
		lastScanTime = scanTime;
		modificationTime = newModificationTime;
	}

	/**
	 * Must run under indexFileLock. If any step throws, the callback is cleared and the index file
	 * is recreated empty; clearIndexFiles also resets lastScanTime to YEAR1900, so the following
	 * database scan rebuilds the index from every row.
	 */
	private void openAndScanIndexFiles(ScanCallBack callBack) throws Exception {
		assert indexFileLock.isHeldByCurrentThread();
		try {
			readPoolIndex();
			scanRowIndex(callBack);
			rowIndexOutputStream = openCacheForAppend(indexFileLock, indexFile);
		} catch (Exception e) {
			try (AutoLock lock = clearLock.lock()) {
				callBack.clearAll();
				handleException(e, dataSource, dictionaryFile);
				clearIndexFiles();
			}
		}
	}

	/**
	 * The stored taskRunId may carry a partition decoration; it is split into the plain id and a
	 * partition count before the descriptor is looked up.
	 */
	private void scanRow(ExtendedResultSet row, ScanCallBack callBack) throws Exception {
		if (logNewIndexFiles) {
			log.info("Building new system activity index files");
		}
		logNewIndexFiles = false;
		String decoratedTaskRunId = row.getRequiredString("taskRunId");
		String taskRunId = getTaskRunId(decoratedTaskRunId);
		short partitionCount = getPartitionCount(decoratedTaskRunId, taskRunId);
		String systemActivityTypeName = row.getRequiredString("taskRunType");
		// legacy type name, read as its replacement
		if (TextUtils.equals(systemActivityTypeName, "ARCHIVE_WARM_STATE_IMPORT")) {
			systemActivityTypeName = "ARCHIVE_IMPORT";
		}
		SystemActivityType systemActivityType = SystemActivityType.get(systemActivityTypeName);
		if (systemActivityType == null)
			throw new DataStoreException(String.format("Corrupt local data store, invalid systemActivityType:%s", systemActivityTypeName));
		// SSD descriptors are created only as temporary descriptors and so never appear in the
		// table.
		assert systemActivityType != SystemActivityType.SSD;

		// The plain id is parsed into prefix, main int id and sub int id; interning the prefix
		// lets equal prefixes share one string.
		int idPrefixLength = getIdPrefixLength(taskRunId);
		int mainIntIdLength = getMainIntIdLength(taskRunId, idPrefixLength);
		String idPrefix = intern(taskRunId.substring(0, idPrefixLength));
		int mainIntId = getMainIntId(taskRunId, idPrefixLength, mainIntIdLength);
		int subIntId = getSubIntId(taskRunId, idPrefixLength, mainIntIdLength);
		if (TextUtils.equals(idPrefix, "SA")) {
			maxStandAloneSessionMainIntId.getAndAccumulate(mainIntId, Math::max);
		}
		SystemActivityDescriptor systemActivityDescriptor = callBack.found(idPrefix, mainIntId, subIntId, partitionCount, systemActivityType);
		// During an initial scan an already indexed, non-partitioned descriptor that was not added
		// by this instance means the same id occurs twice. Partitioned runs are excluded because
		// each partition is its own row and only the first one finds the descriptor unindexed.
		if (lastScanTime == YEAR1900
				&& !systemActivityDescriptor.isPartitionedRun()
				&& systemActivityDescriptor.isIndexed()
				&& !systemActivityDescriptor.isNew())
			throw new SQLException(String.format("Duplicated row found in database %s", taskRunId));

		// Descriptors loaded from the index file or added here are not queued again, which keeps
		// the overlap of the tolerance window harmless.
		if (systemActivityDescriptor.isIndexed()) {
			return;
		}
		systemActivityDescriptor.markIndexed();
		unflushedRowIndexRows.offer(systemActivityDescriptor);
		flushRowIndexFileWhenNeededAndPossible();
	}

	/**
	 * Nothing is written until more than 100 rows wait. tryLock keeps the caller from blocking
	 * while another thread holds the lock; the queue is then drained at a later flush.
	 */
	private void flushRowIndexFileWhenNeededAndPossible() throws Exception {
		if (unflushedRowIndexRows.size() <= 100)
			return;

		try (AutoLock lock = indexFileLock.tryLock()) {
			if (lock == null) {
				return;
			}
			flushRowIndexFile();
		}
	}

	/**
	 * Only ARCHIVE_INTEGRATION archives are temporary; the others are inserted with an expiry ten
	 * days after the current server time.
	 */
	@Override
	public SystemActivityDescriptor addArchived(
			SystemActivityType type,
			String idPrefix,
			int mainIntId,
			int subIntId,
			Consumer<SystemActivityDescriptor, Exception> initDescriptor
	) throws Exception {
		return addSystemActivityDescriptor(
				type,
				idPrefix, mainIntId, subIntId,
				type == SystemActivityType.ARCHIVE_INTEGRATION,
				dataSource.getCurrentServerTime() + 10 * DateUtils.DAY_MILLIS,
				initDescriptor);
	}

	@Override
	public void updateType(SystemActivityDescriptor descriptor) throws Exception {
		// Allowed only for an embedded data source. Each partition row gets the new type; the
		// descriptor is then queued again so the index file receives a second record with that
		// type, which readIndexedRow uses to switch an earlier descriptor to ARCHIVE_IMPORT.
		illegalStateWhen(!dataSource.isEmbedded(), "Only allowed for SA");

		dataSource.execute(
				"UPDATE SystemActivities SET taskRunType=? WHERE taskRunId=?",
				(Consumer<ExtendedPreparedStatement, Exception>) prepared -> {
					if (FssPartitionedRun.getPartitionCount() == 0) {
						// Long.MIN_VALUE tells setParameters to leave expiryTime unset; partition
						// -1 with count 1 is passed for unpartitioned ids.
						setParameters(prepared, descriptor, (short) -1, (short) 1, Long.MIN_VALUE);
						prepared.setString("taskRunType", descriptor.getType().getName());
						executeUpdate(prepared);
					} else {
						short partitionCount = FssPartitionedRun.getPartitionCount();
						for (short partition = 1; partition <= partitionCount; partition++) {
							setParameters(prepared, descriptor, partition, partitionCount, Long.MIN_VALUE);
							prepared.setString("taskRunType", descriptor.getType().getName());
							executeUpdate(prepared);
						}
					}
					// Commits once, after every partition row has been updated.
					commit(prepared);
					unflushedRowIndexRows.offer(descriptor);
					flushRowIndexFileWhenNeededAndPossible();
				}
		);
	}

	@Override
	public SystemActivityDescriptor addSASession(Consumer<SystemActivityDescriptor, Exception> initDescriptor) throws Exception {
		// Starting at -1 forces at least one draw, since the maximum starts at 0. Values are drawn
		// until one exceeds the highest known "SA" main id; for example with a maximum of 42 and
		// the sequence at 40, the draws are 40, 41, 42 and 43, and 43 is used.
		int mainIntId = -1;
		while (mainIntId <= maxStandAloneSessionMainIntId.get()) {
			mainIntId = dataSource.getInt("SELECT NEXT VALUE FOR taskRunIdSequence");
		}
		maxStandAloneSessionMainIntId.getAndAccumulate(mainIntId, Math::max);
		return addSystemActivityDescriptor(
				SystemActivityType.SO,
				"SA",
				mainIntId,
				-1,
				false, dataSource.getCurrentServerTime() + 10 * DateUtils.DAY_MILLIS,
				initDescriptor
		);
	}

	@Override
	public SystemActivityDescriptor addSSD(Consumer<SystemActivityDescriptor, Exception> initDescriptor) throws Exception {
		// SSD sessions are temporary and get their main id from the local counter; the temporary
		// branch of addSystemActivityDescriptor does not use the expiry passed here.
		int mainIntId = newSsdAutoIncrementId.getAndIncrement();
		return addSystemActivityDescriptor(
				SystemActivityType.SSD,
				"SSD", mainIntId, -1,
				true, DateUtils.YEAR2100,
				initDescriptor
		);
	}

	@Override
	public SystemActivityDescriptor addOCSession(long runStarted, Consumer<SystemActivityDescriptor, Exception> initDescriptor) throws Exception {
		// Requires the globalRowId column; without it a DataStoreException is thrown before a
		// sequence value is used.
		if (!dataSource.getTableColumnNames("SystemActivities").contains("globalRowId"))
			throw new DataStoreException("Database not upgraded to 2017.02");

		String mcId = getMcId(dataSource);
		int mainIntId = dataSource.tryExecute(c -> (int) c.getLong("SELECT NEXT VALUE FOR taskRunIdSequence"));
		// The prefix pads the main id with zeros to nine digits: main id 1234 has four digits and
		// gets five zeros, while ids of nine digits or more get none.
		String idPrefix = mcId + ":" + "0".repeat(Math.max(0, 9 - getNumberOfDigits(mainIntId)));
		return addSystemActivityDescriptor(SystemActivityType.OC, idPrefix, mainIntId, -1, false, runStarted, initDescriptor);
	}

	@Override
	public SystemActivityDescriptor addServiceSession(long runStarted, Consumer<SystemActivityDescriptor, Exception> initDescriptor) throws Exception {
		if (!dataSource.getTableColumnNames("SystemActivities").contains("globalRowId"))
			throw new DataStoreException("Database not upgraded to 2017.02");

		String mcId = getMcId(dataSource);
		int mainIntId = dataSource.tryExecute(c -> (int) c.getLong("SELECT NEXT VALUE FOR taskRunIdSequence"));
		String idPrefix = mcId + ":" + "0".repeat(Math.max(0, 9 - getNumberOfDigits(mainIntId)));
		return addSystemActivityDescriptor(SystemActivityType.SERVICE, idPrefix, mainIntId, -1, false, runStarted, initDescriptor);
	}

	@Override
	public SystemActivityDescriptor addRun(
			SystemActivityType type,
			SystemActivityDescriptor parent,
			Consumer<SystemActivityDescriptor, Exception> initDescriptor
	) throws Exception {
		// ARCHIVE_INTEGRATION is rejected here and the parent must be set. The run shares the
		// parent's prefix and main id, takes a new sub id, and is temporary for SSD and IFD.
		Arguments.require.notSame(SystemActivityType.ARCHIVE_INTEGRATION, type).notNullAndNotNone(parent);
		boolean temporary = type == SystemActivityType.SSD || type == SystemActivityType.IFD;
		long expiration = dataSource.getCurrentServerTime() + 10 * DateUtils.DAY_MILLIS;
		return addSystemActivityDescriptor(
				type,
				parent.getIdPrefix(), parent.getMainIntId(),
				newPostfixAutoIncrementId.getAndIncrement(),
				temporary, expiration,
				initDescriptor);
	}

	private SystemActivityDescriptor addSystemActivityDescriptor(
			SystemActivityType type,
			String idPrefix, int mainIntId, int subIntId,
			boolean temporary, long expirationTime,
			Consumer<SystemActivityDescriptor, Exception> initDescriptor) throws Exception {

		// Temporary descriptors get partition count 0, are initialised and kept only in the
		// in-memory set, with no database row or index record.
		if (temporary) {
			SystemActivityDescriptor descriptor = new SystemActivityDescriptor(idPrefix, mainIntId, subIntId, (short) 0, type, true);
			initDescriptor.accept(descriptor);
			temporarySystemActivityDescriptors.add(descriptor);
			return descriptor;
		}

		SystemActivityDescriptor descriptor = new SystemActivityDescriptor(idPrefix, mainIntId, subIntId, FssPartitionedRun.getPartitionCount(), type, false);
		// Marked indexed before the insert so a database scan that meets the new row skips
		// queueing it; marked new so the initial-scan duplicate check in scanRow does not reject
		// it.
		descriptor.markIndexed();
		descriptor.markNew();
		boolean success = false;
		// clearLock covers both initialisation and insert, so a failed load cannot clear the
		// callback while this descriptor is half added.
		try (AutoLock lock = clearLock.lock()) {
			initDescriptor.accept(descriptor);
			dataSource.execute(
					"INSERT INTO SystemActivities (taskRunType, taskRunId[,expiryTime])",
					(Consumer<ExtendedPreparedStatement, Exception>) prepared -> {
						if (FssPartitionedRun.getPartitionCount() == 0) {
							setParameters(prepared, descriptor, (short) -1, (short) 1, expirationTime);
							executeInsert(prepared);
						} else {
							short partitionCount = FssPartitionedRun.getPartitionCount();
							for (short partition = 1; partition <= partitionCount; partition++) {
								setParameters(prepared, descriptor, partition, partitionCount, expirationTime);
								executeInsert(prepared);
							}
						}
						// The committer commits the inserts and receives the decorated id for the
						// partition reported by FssPartitionedRun.getPartition().
						committer.commitAndDownload(
								prepared,
								descriptor.getDecoratedId(FssPartitionedRun.getPartition()));
						// Queued only after the commit, inside the statement callback.
						unflushedRowIndexRows.offer(descriptor);
						flushRowIndexFileWhenNeededAndPossible();
					}
			);
			if (TextUtils.equals(idPrefix, "SA")) {
				maxStandAloneSessionMainIntId.getAndAccumulate(mainIntId, Math::max);
			}
			success = true;
			return descriptor;
		} finally {
			// A descriptor whose insert failed is marked deleted; compactIndexFiles skips deleted
			// descriptors.
			if (!success) {
				descriptor.markDeleted();
			}
		}
	}

	/**
	 * The stored id is the descriptor id decorated with partition and partition count; expiryTime
	 * is set only when it is not Long.MIN_VALUE.
	 */
	private static void setParameters(ExtendedPreparedStatement preparedStatement, SystemActivityDescriptor descriptor, short partition, short partitionCount, long expirationTime) throws SQLException {
		String decoratedId = decorate(descriptor.getId(), partition, partitionCount);
		if (expirationTime != Long.MIN_VALUE) {
			preparedStatement.setTimestamp("expiryTime", expirationTime);
		}
		preparedStatement.setString("taskRunId", decoratedId);
		preparedStatement.setString("taskRunType", descriptor.getType().getName());
	}

	@Override
	public void deleteTemporaryRun(SystemActivityDescriptor systemActivityDescriptor) {
		// Only temporary descriptors may be passed; they are removed from the in-memory set, and
		// the assertion reports one that was not there when assertions are enabled.
		Arguments.require.notNullAnd(SystemActivityDescriptor::isTemporary, systemActivityDescriptor);
		boolean removed = temporarySystemActivityDescriptors.remove(systemActivityDescriptor);
		assert removed;
	}

	@Override
	public void tryUpdateExpiryTime(SystemActivityDescriptor systemActivityDescriptor, long expiryTime) throws Exception {
		// Each decorated id, one per partition row, is updated on its own. When the update fails a
		// lookup follows: an id with no row is skipped silently, and only an existing row leads to
		// the warning.
		systemActivityDescriptor.getTaskRunId().forEachDecorated(id -> {
			if (tryUpdateExpiryTimeDecorated(id, expiryTime))
				return;

			Boolean exists = dataSource.parseSingleRow(
					"SELECT 1 FROM SystemActivities WHERE taskRunId = ?",
					s -> s.setString("taskRunId", id),
					row -> true,
					false
			);
			if (!exists)
				return;

			log.warn("Failed to update the expiry time time for system activity %s", id);
		});
	}

	/**
	 * Returns true as soon as the committer reports a successful update and commit, and false
	 * after ten failed attempts.
	 */
	private boolean tryUpdateExpiryTimeDecorated(String systemActivityId, long expiryTime) throws Exception {
		for (int attempt = 0; attempt < 10; attempt++) {
			boolean updated = dataSource.tryExecute(
					"UPDATE SystemActivities SET expiryTime = ? WHERE taskRunId = ?",
					prepared -> {
						prepared.setString("taskRunId", systemActivityId);
						prepared.setTimestamp("expiryTime", expiryTime);
						return committer.tryCommitUpdateAndDownload(prepared, systemActivityId);
					}
			);
			if (updated) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void compactIndexFiles(SystemActivityDescriptors systemActivityDescriptors) throws Exception {
		// Under the lock the queue is flushed and the append stream closed, then every descriptor
		// that is neither temporary nor deleted is written to a temporary file as one compressed
		// stream with a fresh dictionary. The dictionary file is written before the temporary file
		// replaces the index file.
		try (AutoLock lock = indexFileLock.lock()) {
			// The last scan time is read once at the start, and that value is stored in the new
			// dictionary.
			long scanTime = lastScanTime;

			flushRowIndexFile();
			closeCache(indexFileLock, rowIndexOutputStream, rowIndexTransaction, true);
			rowIndexOutputStream = null;

			boolean success = false;
			File newIndexFile = new File(indexFile + ".tmp");
			try {
				int rowCount = 0;
				UniqueList<String> newUniqueStrings = Clasz.strings.newUniqueList();
				try (Transaction transaction = new Transaction();
						FastBufferedOutputStream os = createCompressedOutputStream(indexFileLock, newIndexFile, transaction, "SystemActivitiesTablePoolCache", "8.1", schemaModificationTime)
				) {
					for (SystemActivityDescriptor r : systemActivityDescriptors) {
						if (r.isTemporary() || r.isDeleted())
							continue;
						assert r.getType() != SystemActivityType.SSD;

						appendRowIndexFile(os, r, newUniqueStrings);
						rowCount++;
					}
					transaction.commit();
				}
				long indexFileLength = getFileLength(newIndexFile);
				// Row count and file length are passed twice because the whole new file is one
				// compressed part.
				createPoolIndexFile(scanTime, rowCount, rowCount, indexFileLength, indexFileLength, newUniqueStrings);
				move(newIndexFile, indexFile, REPLACE_EXISTING);
				// The new prefix list is used only after the move, so records appended later refer
				// to the strings saved with the new file.
				this.uniqueStrings = newUniqueStrings;
				indexedRowsCount.set(rowCount);
				compressedRowCount = rowCount;
				indexFileSizeAfterLastCompact = indexFileLength;
				success = true;
			} finally {
				// On failure the temporary file is deleted. Either way the index file is reopened
				// for append and rows queued during compaction are flushed.
				if (!success) {
					deleteIfExists(newIndexFile);
				}
				rowIndexOutputStream = openCacheForAppend(indexFileLock, indexFile);
				flushRowIndexFile();
			}
		}
	}

	@Override
	public boolean forEach(
			SystemActivityDescriptors storage,
			Consumer<SystemActivityDescriptor, Exception> action,
			boolean complete,
			boolean quiet
	) throws Exception {
		// Temporary descriptors come first, then one action call per table row whose plain id is
		// known to storage; a partitioned run has one row per partition.
		CollectionUtils.forEach(temporarySystemActivityDescriptors, action);
		if (complete) {
			log.info("Validate system activity index started");
		}
		return dataSource.getLocal().parse(
				"SELECT taskRunId, [localModificationTime][localAvailableTime] FROM SystemActivities",
				set -> {
					int databaseFound = 0;
					int databaseFoundNotIndexed = 0;
					String firstDatabaseFoundNotIndexed = null;
					long firstDatabaseFoundNotIndexedModificationTime = Long.MIN_VALUE;
					// A complete check passes Long.MAX_VALUE to isVisibleOnNextContinueScan;
					// otherwise it passes the last scan time minus tolerance. Unknown rows it
					// reports visible are skipped instead of counted missing.
					long toleranceTime = complete ? Long.MAX_VALUE : lastScanTime - dataSource.getLocal().getToleranceMillis();
					while (set.next())
						try {
							databaseFound++;
							String taskRunId = getTaskRunId(set.getRequiredString("taskRunId"));
							SystemActivityDescriptor systemActivityDescriptor = storage.get(taskRunId);
							markLocalModificationTimeUsed(set);
							if (systemActivityDescriptor == null && isVisibleOnNextContinueScan(set, toleranceTime))
								continue;

							if (systemActivityDescriptor == null) {
								databaseFoundNotIndexed++;
								if (firstDatabaseFoundNotIndexed == null) {
									firstDatabaseFoundNotIndexed = taskRunId;
									// The query selects only one of the two time columns, so
									// findColumn is given both names.
									int columnIndex = set.findColumn("localModificationTime", "localAvailableTime");
									firstDatabaseFoundNotIndexedModificationTime = set.getTimeStampAsMillis(columnIndex);
								}
							} else {
								assert systemActivityDescriptor.getType() != SystemActivityType.SSD;
								action.accept(systemActivityDescriptor);
							}
						} catch (Exception e) {
							// A failing row is handed to the result set's error handler and the
							// loop goes on with the next row.
							set.error(e);
						}
					// Returns false when any row was missing from storage, logging the count and
					// the first missing id with its time.
					if (databaseFoundNotIndexed != 0) {
						log.error(
								"DataStore.Error: %d of %d database system activity rows are missing in the index (first missing %s modification time %tc)",
								databaseFoundNotIndexed,
								databaseFound,
								firstDatabaseFoundNotIndexed,
								firstDatabaseFoundNotIndexedModificationTime
						);
						return false;
					} else {
						if (!quiet) {
							log.info("All %d system activity rows are available in the index", databaseFound);
						}
						return true;
					}
				}
		);
	}

	private void flushRowIndexFile() throws Exception {
		// Requires indexFileLock and an open append stream. Inside an uninterruptible() scope each
		// polled descriptor is appended with the current prefix list, counted and flagged as a
		// change; rows queued during the loop are written too.
		assert indexFileLock.isHeldByCurrentThread();
		try (UncheckedAutoCloseable ignored = uninterruptible()) {
			SystemActivityDescriptor descriptor;
			while ((descriptor = unflushedRowIndexRows.poll()) != null) {
				assert rowIndexOutputStream != null;
				appendRowIndexFile(rowIndexOutputStream, descriptor, uniqueStrings);
				indexedRowsCount.getAndIncrement();
				rowIndexFileChanged = true;
			}
		}
	}

	/**
	 * The parameters shadow the fields of the same names. The field order written here must match
	 * readPoolIndex exactly, and the transaction is committed only after every field is written.
	 */
	private void createPoolIndexFile(
			long lastScanTime,
			int indexedRowsCount,
			int compressedRowCount,
			long indexFileLength,
			long indexFileSizeAfterLastCompact,
			UniqueList<String> uniqueStrings
	) throws Exception {
		try (Transaction transaction = new Transaction();
				FastBufferedOutputStream os = createCompressedOutputStream(indexFileLock, dictionaryFile, transaction, "SystemActivitiesTablePoolCache", "8.1", schemaModificationTime)
		) {
			// When modificationTime is 1, the value 1 is stored in place of the scan time, and
			// readPoolIndex restores modificationTime to 1 when it reads it back.
			os.writeLong(modificationTime == 1L ? 1L : lastScanTime);
			os.writeInt(indexedRowsCount);
			os.writeInt(compressedRowCount);
			os.writeLong(indexFileLength);
			os.writeLong(indexFileSizeAfterLastCompact);
			writeUniqueStrings(os, uniqueStrings);
			transaction.commit();
		}
		rowIndexFileChanged = false;
	}

	/**
	 * Reads the fields in the order createPoolIndexFile writes them, and ensureEndReached rejects
	 * trailing bytes. The index file is then cut back to its recorded length, dropping bytes
	 * appended after the last dictionary write.
	 */
	private void readPoolIndex() throws Exception {
		long indexFileLength;
		try (FastBufferedInputStream is = createCompressedInputStream(indexFileLock, dictionaryFile, "SystemActivitiesTablePoolCache", "8.1", schemaModificationTime)) {
			lastScanTime = is.readLong();
			indexedRowsCount.set(is.readInt());
			compressedRowCount = is.readInt();
			indexFileLength = is.readLong();
			indexFileSizeAfterLastCompact = is.readLong();
			uniqueStrings = readUniqueStrings(is);
			is.ensureEndReached();
		}
		if (lastScanTime == 1L) {
			modificationTime = 1L;
		}
		rowIndexFileTruncated = truncateCacheFile(indexFileLock, indexFile, indexFileLength);
	}

	/**
	 * The first compressedRowCount records come from the compressed part, whose size is bounded by
	 * indexFileSizeAfterLastCompact; the appended tail is read from the outer stream. A count
	 * mismatch makes ensureEndReached fail, which leads to a rebuild.
	 */
	private void scanRowIndex(ScanCallBack callBack) throws Exception {
		callBack.ensureCapacity(indexedRowsCount.get());
		try (FastBufferedInputStream is = openPartiallyCompressedFile(indexFileLock, indexFile)) {
			try (FastBufferedInputStream is2 = createInputStreamForCompressedPart(is, "SystemActivitiesTablePoolCache", schemaModificationTime, indexFileSizeAfterLastCompact)) {
				for (int rowId = 0; rowId < compressedRowCount; rowId++) {
					readIndexedRow(is2, callBack);
				}
				is2.ensureEndReached();
			}
			for (int rowId = compressedRowCount; rowId < indexedRowsCount.get(); rowId++) {
				readIndexedRow(is, callBack);
			}
			is.ensureEndReached();
		}
	}

	private void readIndexedRow(FastBufferedInputStream is, ScanCallBack callBack) throws Exception {
		// Record layout mirrors appendRowIndexFile: prefix index, main id as a plain int, sub id,
		// partition count, then one type byte.
		String idPrefix = uniqueStrings.get(readCompressedInt(is));
		int mainIntId = is.readInt();
		int subIntId = readCompressedInt(is);
		// toShortExact throws for counts outside the short range, and openAndScanIndexFiles turns
		// that failure into a rebuild.
		short partitionCount = MathUtils.toShortExact(readCompressedInt(is));
		if (TextUtils.equals(idPrefix, "SA")) {
			maxStandAloneSessionMainIntId.getAndAccumulate(mainIntId, Math::max);
		}
		byte typeIntId = is.readByte();
		SystemActivityType systemActivityType = SystemActivityType.getByIntId(typeIntId);
		// Unknown type ids are loaded as SERVICE and logged, not rejected.
		if (systemActivityType == null) {
			log.info("Unknown system activity %d type int id", typeIntId);
			systemActivityType = SystemActivityType.SERVICE;
		}
		SystemActivityDescriptor systemActivityDescriptor = callBack.found(idPrefix, mainIntId, subIntId, partitionCount, systemActivityType);
		// An ARCHIVE_IMPORT record for a descriptor already found with another type is the extra
		// record written by updateType, so the type is changed and no duplicate is reported.
		if (systemActivityType == SystemActivityType.ARCHIVE_IMPORT && systemActivityDescriptor.getType() != SystemActivityType.ARCHIVE_IMPORT) {
			systemActivityDescriptor.markIndexed();
			systemActivityDescriptor.changeTypeToArchiveImport();
			return;
		}
		if (systemActivityDescriptor.isIndexed()) {
			log.warn("Duplicate row %s found in index file%n%s", systemActivityDescriptor.getId(), indexFile.getName());
		}
		systemActivityDescriptor.markIndexed();
	}

	private void clearIndexFiles() throws Exception {
		// Resetting lastScanTime to YEAR1900 makes the next database scan initial, so every table
		// row is indexed again. The old stream is closed with false, and a new compressed stream
		// with its own transaction starts over the index file.
		lastScanTime = YEAR1900;
		unflushedRowIndexRows.clear();
		indexedRowsCount.set(0);
		temporarySystemActivityDescriptors.clear();
		closeCache(indexFileLock, rowIndexOutputStream, rowIndexTransaction, false);
		rowIndexTransaction = new Transaction();
		rowIndexOutputStream = createCompressedOutputStream(indexFileLock, indexFile, rowIndexTransaction, "SystemActivitiesTablePoolCache", "8.1", schemaModificationTime);
	}

	private static void appendRowIndexFile(
			FastBufferedOutputStream os,
			SystemActivityDescriptor descriptor,
			UniqueList<String> uniqueStrings
	) throws Exception {
		// Record layout read back by readIndexedRow; the prefix is stored as its internIndexOf
		// position in the given prefix list.
		assert descriptor.getType() != SystemActivityType.SSD;
		writeCompressedInt(os, uniqueStrings.internIndexOf(descriptor.getIdPrefix()));
		os.writeInt(descriptor.getMainIntId());
		writeCompressedInt(os, descriptor.getSubIntId());
		writeCompressedInt(os, descriptor.getPartitionCount());
		os.writeByte(descriptor.getType().getIntId());
	}

	@Override
	public void close() {
		try (UncheckedAutoCloseable ignore = uninterruptible();
				AutoLock ignore2 = indexFileLock.lock()
		) {
			// Nothing happens when no append stream is open. Otherwise pending rows are flushed
			// and the stream closed, and the dictionary is rewritten when rows changed and no row
			// transaction is pending. Exceptions are logged, not thrown.
			if (rowIndexOutputStream == null)
				return;

			flushRowIndexFile();
			closeCache(indexFileLock, rowIndexOutputStream, rowIndexTransaction, true);
			rowIndexOutputStream = null;

			if (rowIndexFileChanged && rowIndexTransaction == null) {
				createPoolIndexFile(
						lastScanTime,
						indexedRowsCount.get(),
						compressedRowCount,
						getFileLength(indexFile),
						indexFileSizeAfterLastCompact,
						uniqueStrings);
			}
		} catch (Exception e) {
			log.error(e);
		}
	}

	@Override
	@Nullable
	public String getUserId(SystemActivityDescriptor systemActivityDescriptor) throws Exception {
		// Looks the user up by the undecorated id and returns null when FewsSessions has no
		// matching row.
		return dataSource.getLocal().parseSingleRow(
				"SELECT userId FROM FewsSessions WHERE taskRunId = ?",
				q -> q.setString("taskRunId", systemActivityDescriptor.getId()),
				r -> r.getString("userId"),
				null
		);
	}

	@Override
	public File getDictionaryFile() {
		return dictionaryFile;
	}

	@Override
	public File getIndexFile() {
		return indexFile;
	}

	@Override
	public AutoLock getIndexFileLock() {
		return indexFileLock;
	}

	@Override
	public long getIndexFileSizeAfterLastCompact() {
		return indexFileSizeAfterLastCompact;
	}

}
