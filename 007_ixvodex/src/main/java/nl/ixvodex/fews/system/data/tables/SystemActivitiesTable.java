/*
 * Keeps a local cache of the SystemActivities table as two files: a row index of descriptors, and
 * a dictionary holding the scan time, row counts, file sizes and the pool of id prefixes. On the
 * first continueScan the cached files are read and replayed into the callback. After that, rows
 * changed in the database since the last scan are queried and queued for the index. New
 * non-temporary activities are inserted into the database and queued the same way, while temporary
 * ones live only in an in-memory set. Queued rows are written under indexFileLock, either when
 * more than 100 are waiting and the lock is free, or at the end of scans, compaction and close.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.File;
import java.io.InputStream;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.FssPartitionedRun;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptorsStorage;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.sqlserver.SqlServerExtendedDataSource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.FastDataInputStream;
import nl.ixvodex.util.io.FastDataOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * All writes to rowIndexOutputStream, the row counters and the dictionary happen while
 * indexFileLock is held; flushRowIndexFile asserts this.
 */
class SystemActivitiesTable implements SystemActivityDescriptorsStorage, IndexFileSupporter {

	/** log */
	private static final Logger log = LogManager.getLogger();

	/** version of row index cache files format */
	static final String INDEX_FILE_FORMAT_VERSION = "2.01";

	/** row index cache file */
	private final File indexFile;
	/** cache file with dictionary data */
	private final File dictionaryFile;
	private final ExtendedDataSource dataSource;
	/** The configuration modification / creation time for the index */
	private final long schemaModificationTime;

	/**
	 * Bound to table SystemActivities with key column taskRunId; every insert and expiry update is
	 * committed through it.
	 */
	private final Committer committer;

	/** Indicates table has already read/created row index at least once. */
	private volatile boolean refreshed = false;

	/** unique strings in pool */
	private volatile UniqueList<String> uniqueStrings = new UniqueList<>();
	/** last successful end of database scan */
	private volatile long lastScanTime = DateUtils.YEAR1900;
	/** table modification time */
	private long modificationTime = lastScanTime;

	/**
	 * unordered collection of temporary descriptors.
	 * Iteration is only allowed within a synchronized block.
	 */
	private final Set<SystemActivityDescriptor> temporarySystemActivityDescriptors = Collections.synchronizedSet(new HashSet<>());

	/** normal (non temporary) rows which should be appended at end of continue scan when row index is locked */
	private final ConcurrentLinkedQueue<SystemActivityDescriptor> unflushedRowIndexRows = new ConcurrentLinkedQueue<>();

	/** next new postfix id for runs, i.e. after restart generated from next one */
	private final AtomicInteger newPostfixAutoIncrementId = new AtomicInteger(0);
	/** next new ssd id, i.e. after restart generated from next one */
	private final AtomicInteger newSsdAutoIncrementId = new AtomicInteger(0);
	/**
	 * Set by the first continueScan so the index files are opened once; reset when opening fails
	 * so a later call tries again.
	 */
	private final AtomicBoolean initialScanPerformed = new AtomicBoolean(false);


	/**
	 * Guards the output stream, rowIndexTransaction, the counters and both cache files, and is
	 * passed to every CacheFileUtils call on them.
	 */
	private final AutoLock indexFileLock = new AutoLock();
	/** rowIndexOutputStream or null when closed */
	private FastDataOutputStream rowIndexOutputStream = null;
	/** transaction if we are creating / compressing index files */
	private Transaction rowIndexTransaction = null;
	/** number of rows in rowIndexFile, is set after writing new file, update at the end of continue scan. */
	private volatile int indexedRowsCount = 0;
	/** number of rows to compress, always less or equal to number of rows written  already */
	private int compressedRowCount = 0;
	/** file length at which compressedRowCount was set */
	private long indexFileSizeAfterLastCompact = 0L;
	/** whether rowIndexFile was changed, dictionary also should be written. */
	private boolean rowIndexFileChanged = false;
	/** whether rowIndexFile was truncated after opening, first continue scan should write new dictionary. */
	private boolean rowIndexFileTruncated = false;

	/**
	 * Held while the callback is cleared after a failed index read and while a new descriptor is
	 * handed to the callback and inserted, so the two never overlap.
	 */
	private final AutoLock clearLock = new AutoLock();




	/**
	 * Only records the data source, schema time and file locations; no cache file is read until
	 * the first continueScan. The schema time and INDEX_FILE_FORMAT_VERSION are passed to every
	 * cache stream this class opens or creates.
	 */
	@SuppressWarnings("ThisEscapedInObjectConstruction")
	SystemActivitiesTable(final ExtendedDataSource dataSource, final File cacheDir) throws Exception {
		Arguments.require.notNull(dataSource);
		this.dataSource = dataSource;
		schemaModificationTime = FewsSqlUtils.getSchemaModificationTime(dataSource.getLocal());
		committer = new Committer("SystemActivities", "taskRunId");

		indexFile = CacheFileUtils.ensureWritableRenameObsolete(cacheDir, "systemActivity_index.cbin");
		dictionaryFile = CacheFileUtils.ensureWritableRenameObsolete(cacheDir, "systemActivity_dictionary.cbin");
	}

	/**
	 * The localModificationTime index serves the time-filtered query in continueScanDatabase, and
	 * taskRunId is the key the committer works with.
	 */
	public void checkKeysAndIndices() throws SQLException {
		FewsSqlUtils.checkIndex(dataSource, "SystemActivities", true, "globalRowId");
		FewsSqlUtils.checkPrimaryKey(dataSource, "SystemActivities", "taskRunId");
		FewsSqlUtils.checkIndex(dataSource, "SystemActivities", false, "localModificationTime");
	}

	/**
	 * Brings the callback up to date: the index files on the first call, then database rows
	 * changed since lastScanTime. On the first refresh against SQL Server, a validation pass with
	 * an empty consumer may find rows missing from the index. It then forces a second database
	 * scan. When the index was rebuilt or truncated, pending rows are flushed, the stream closed
	 * and committed, the dictionary rewritten and the stream reopened for append.
	 */
	@Override
	public void continueScan(final ScanCallBack callBack, final long scanTime, final boolean force) throws Exception {
		// getAndSet lets only one caller open the files; the finally block clears the flag on
		// failure so the next call retries.
		if (!initialScanPerformed.getAndSet(true)) {
			boolean success = false;
			try (AutoLock ignore = indexFileLock.lockInterruptibly()) {
				openAndScanIndexFiles(callBack);
				assert rowIndexOutputStream != null;
				success = true;
			} finally {
				if (!success) initialScanPerformed.set(false);
			}
		}

		// While lastScanTime is still YEAR1900 no completed scan is recorded, so this call builds
		// the index from every database row.
		final boolean createIndex = lastScanTime == DateUtils.YEAR1900;
		if (createIndex && log.isInfoEnabled()) log.info("Building new system activity index files");

		continueScanDatabase(callBack, scanTime, force);

		if (!refreshed && dataSource.getLocal() instanceof SqlServerExtendedDataSource) {
			final boolean ok = forEach(callBack.getCaller(), descriptor -> {
			}, false, false);
			if (!ok) {
				// Setting modificationTime to YEAR1900 defeats the early return in
				// continueScanDatabase. With lastScanTime at YEAR2000 the rescan still covers rows
				// from then on, and the duplicate check in scanRow, which runs only at YEAR1900,
				// stays off.
				lastScanTime = DateUtils.YEAR2000;
				modificationTime = DateUtils.YEAR1900;
				continueScanDatabase(callBack, scanTime, force);
			}
		}

		// rowIndexFileTruncated comes from readPoolIndex when the index file had bytes beyond the
		// size the dictionary recorded.
		if (createIndex || rowIndexFileTruncated) {
			rowIndexFileTruncated = false;
			try (AutoLock ignore = indexFileLock.lockInterruptibly()) {
				flushRowIndexFile();

				// close / commit write to disk immediately
				if (rowIndexTransaction != null) rowIndexTransaction.commit();
				rowIndexTransaction = null;
				CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
				rowIndexOutputStream = null;

				// reset compacted size, row index file starts with compressed part up till the end.
				if (createIndex) {
					if (log.isInfoEnabled()) log.info("Build new system activities index files finished");
					indexFileSizeAfterLastCompact = CacheFileUtils.getFileLength(indexFile);
					compressedRowCount = indexedRowsCount;
				}

				// The current file length is stored as the known good size, so on the next start
				// readPoolIndex cuts off anything appended later that this dictionary does not
				// count.
				createPoolIndexFile(lastScanTime, indexedRowsCount, compressedRowCount, CacheFileUtils.getFileLength(indexFile), indexFileSizeAfterLastCompact, uniqueStrings);

				// Rows flushed from now on form the uncompressed tail that scanRowIndex reads
				// after the compressed part.
				rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, indexFile);
				refreshed = true;
			}
		} else {
			refreshed = true;
		}
	}

	/** fills callBack from database rows modified since the last scan */
	private void continueScanDatabase(final ScanCallBack callBack, final long lastScanTime, final boolean force) throws Exception {
		final long tableModificationTime = dataSource.getLocal().getTableModificationTime("SystemActivities");
		if (modificationTime == tableModificationTime && !force) return;

		// Example: lastScanTime 12:00:00 with a tolerance of 5000 ms queries rows from 11:59:55
		// on.
		final long firstScanTime = force? DateUtils.YEAR1900: this.lastScanTime - dataSource.getToleranceMillis();
		dataSource.getLocal().executeQuery(
			FewsSqlUtils.decorateSqlWithTimeSpan("SELECT taskRunId, taskRunType FROM SystemActivities WHERE [localModificationTime][localAvailableTime]>=?", firstScanTime),
			statement -> statement.setTimestamp(1, firstScanTime),
			statement -> statement.forEach(statement::error, () -> scanRow(statement, callBack)));


		// Updated only after every row was delivered, so an exception keeps the old lower bound
		// and the next call rescans the same window.
		this.lastScanTime = lastScanTime;
		this.modificationTime = tableModificationTime;
	}

	/**
	 * On any failure the callback is emptied, the exception handed to CacheFileUtils and an empty
	 * index started; lastScanTime falls back to YEAR1900, so continueScan rebuilds from the
	 * database. Either path leaves rowIndexOutputStream open, as continueScan asserts.
	 */
	private void openAndScanIndexFiles(final ScanCallBack callBack) throws Exception{
		assert indexFileLock.isHeldByCurrentThread();
		try {
			readPoolIndex();
			scanRowIndex(callBack);
			this.rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, indexFile);
		} catch (Exception e) {
			try (AutoLock ignore = clearLock.lockInterruptibly()) {
				callBack.clearAll();
				CacheFileUtils.handleException(e, dataSource, dictionaryFile);

				clearIndexFiles();
			}
		}
	}

	/** reads row from database, adds descriptor ot the callBack and adds row to row index file */
	private void scanRow(final ExtendedResultSet resultSet, final ScanCallBack callBack) throws Exception {
		final String id = resultSet.getString("taskRunId");
		final String preFixedRunId = TaskRunIdDecorationUtils.getTaskRunId(id);
		final int partitionCount = TaskRunIdDecorationUtils.getPartitionCount(id, preFixedRunId);

		final String typeName = resultSet.getString("taskRunType");
		final SystemActivityType type = SystemActivityType.get(typeName);
		if (type == null) throw new DataStoreException("Corrupt local data store, invalid systemActivityType:" + typeName);
		assert type != SystemActivityType.SSD;

		final int idPrefixLength = TaskRunIdDecorationUtils.getIdPrefixLength(preFixedRunId);
		final int mainIntIdLength = TaskRunIdDecorationUtils.getMainIntIdLength(preFixedRunId, idPrefixLength);

		final SystemActivityDescriptor descriptor = callBack.found(
			TextUtils.intern(preFixedRunId.substring(0, idPrefixLength)),
			TaskRunIdDecorationUtils.getMainIntId(preFixedRunId, idPrefixLength, mainIntIdLength),
			TaskRunIdDecorationUtils.getSubIntId(preFixedRunId, idPrefixLength, mainIntIdLength),
			partitionCount, type);

		// During a full rebuild, a non-partitioned descriptor that is already indexed and was not
		// inserted in this session means two rows share one id. Partitioned runs are exempt
		// because each partition is its own row under the same undecorated id.
		if (lastScanTime == DateUtils.YEAR1900 && !descriptor.isPartitionedRun() && descriptor.isIndexed() && !descriptor.isSavedInCurrentSession())
			throw new SQLException("Duplicated row found in database " + preFixedRunId);

		if (descriptor.isIndexed()) return; // no need to add row because already scanned

		// Marking before queuing keeps a row that shows up again in the tolerance window from
		// being queued twice.
		descriptor.markIndexed();
		unflushedRowIndexRows.offer(descriptor);
		flushRowIndexFileWhenNeededAndPossible();
	}

	/** it is not safe to add row to row file index when lastScanTime has not been updated if descriptors do not have one to one mapping with database rows */
	private void flushRowIndexFileWhenNeededAndPossible() throws Exception {
		// Rows are batched, so 100 or fewer pending rows are not written here. tryLock gives null
		// when another thread holds the lock; the rows then stay queued for a later flush.
		if (unflushedRowIndexRows.size() <= 100) return;
		try (AutoLock l = indexFileLock.tryLock()) {
			if (l == null) return;
			flushRowIndexFile();
		}
	}

	@Override
	public SystemActivityDescriptor addArchived(SystemActivityType type, String prefix, int mainIntId, int subIntId, Consumer<SystemActivityDescriptor, Exception> callBack) throws Exception {

		// Only ARCHIVE_INTEGRATION entries are temporary and stay in memory; other archived types
		// are inserted into the database.
		final boolean temporary = type == SystemActivityType.ARCHIVE_INTEGRATION;
		// expires ten days from now
		final long expiryTime = dataSource.getCurrentServerTime() + 864000000L;

		return addSystemActivityDescriptor(type, prefix, mainIntId, subIntId, temporary, expiryTime, callBack);
	}

	@Override
	public SystemActivityDescriptor addSASession(Consumer<SystemActivityDescriptor, Exception> callBack) throws Exception {
		final int nextId = dataSource.getInt("SELECT NEXT VALUE FOR taskRunIdSequence");
		final long expiryTime = dataSource.getCurrentServerTime() + 864000000L;
		return addSystemActivityDescriptor(SystemActivityType.SO, "SA", nextId, -1, false, expiryTime, callBack);
	}

	@Override
	public SystemActivityDescriptor addSSD(final Consumer<SystemActivityDescriptor, Exception> callBack) throws Exception {
		// SSD ids come from an in-memory counter starting at 0, and SSD descriptors are always
		// temporary, so they never reach the index writers, which assert this.
		final int nextId = newSsdAutoIncrementId.getAndIncrement();
		return addSystemActivityDescriptor(SystemActivityType.SSD, "SSD", nextId, -1, true, DateUtils.YEAR2100, callBack);
	}


	@Override
	public SystemActivityDescriptor addOCSession(final long expiryTime, final Consumer<SystemActivityDescriptor, Exception> callBack) throws Exception {
		if (!dataSource.getTableMetaData("SystemActivities").containsColumn("globalRowId"))
			throw new DataStoreException("Database not upgraded to 2017.02");

		final String globalId = FewsSqlUtils.getMcId(dataSource);
		// tryExecute returns an Object, hence the cast; the sequence value is read as a long and
		// narrowed to int.
		final int nextId = (Integer) dataSource.tryExecute(connection -> (int) connection.getLong("SELECT NEXT VALUE FOR taskRunIdSequence"));

		// Pads the prefix with zeros up to nine digits of nextId: for 4711, which has 4 digits,
		// five zeros follow the colon. Numbers of nine or more digits get no padding.
		final String prefix = globalId + ":" + TextUtils.string('0', Math.max(0, 9 - TextUtils.getNumberOfDigits(nextId)));
		return addSystemActivityDescriptor(SystemActivityType.OC, prefix, nextId, -1, false, expiryTime, callBack);
	}

	@Override
	public SystemActivityDescriptor addServiceSession(long expiryTime, Consumer<SystemActivityDescriptor, Exception> callBack) throws Exception {
		if (!dataSource.getTableMetaData("SystemActivities").containsColumn("globalRowId"))
			throw new DataStoreException("Database not upgraded to 2017.02");

		String globalId = FewsSqlUtils.getMcId(dataSource);
		int nextId = (Integer) dataSource.tryExecute(connection -> (int) connection.getLong("SELECT NEXT VALUE FOR taskRunIdSequence"));

		String prefix = globalId + ":" + TextUtils.string('0', Math.max(0, 9 - TextUtils.getNumberOfDigits(nextId)));
		return addSystemActivityDescriptor(SystemActivityType.SERVICE, prefix, nextId, -1, false, expiryTime, callBack);
	}

	@Override
	public SystemActivityDescriptor addRun(final SystemActivityType type, final SystemActivityDescriptor sourceTaskRun, final Consumer<SystemActivityDescriptor, Exception> callBack) throws Exception {
		Arguments.require.notSame(SystemActivityType.ARCHIVE_INTEGRATION, type).notNullAndNotSame(SystemActivityDescriptor.NONE, sourceTaskRun);
		final boolean temporary = type == SystemActivityType.SSD || type == SystemActivityType.IFD;
		final long expiryTime = dataSource.getCurrentServerTime() + 864000000L;
		return addSystemActivityDescriptor(type, sourceTaskRun.getIdPrefix(), sourceTaskRun.getMainIntId(), newPostfixAutoIncrementId.getAndIncrement(), temporary, expiryTime, callBack);
	}

	/** Stores descriptor to temporarySystemActivityDescriptors or row index cache file. */
	private SystemActivityDescriptor addSystemActivityDescriptor(final SystemActivityType type, final String idPrefix, final int mainIntId, final int subIntId, final boolean temporary, final long expiryTime, final Consumer<SystemActivityDescriptor, Exception> callBack) throws Exception {

		if (temporary) {
			final SystemActivityDescriptor descriptor = new SystemActivityDescriptor(idPrefix, mainIntId, subIntId, 0, type, true);
			callBack.accept(descriptor);
			temporarySystemActivityDescriptors.add(descriptor);
			return descriptor;
		}

		final SystemActivityDescriptor descriptor = new SystemActivityDescriptor(idPrefix, mainIntId, subIntId, FssPartitionedRun.getPartitionCount(), type, false);
		descriptor.markIndexed();
		descriptor.markSavedInCurrentSession();

		boolean success = false;
		// The callback receives the descriptor before the insert; if the insert or commit throws,
		// the finally block marks it deleted and compactIndexFiles skips it.
		try (AutoLock ignore = clearLock.lockInterruptibly()) {
			callBack.accept(descriptor);

			dataSource.execute("INSERT INTO SystemActivities (taskRunType, taskRunId[,expiryTime])", statement -> {

				// Without partitioning, one row is inserted with partition -1 and count 1.
				// Otherwise there is one row per partition: 3 partitions give rows decorated for
				// 1, 2 and 3, each with count 3.
				if (FssPartitionedRun.getPartitionCount() == 0) {
					setParameters(statement, descriptor, -1, 1, expiryTime);
					FewsSqlUtils.executeInsert(statement);

				} else {
					final int partitionCount = FssPartitionedRun.getPartitionCount();
					for (int i = 1; i <= partitionCount; i++) {
						setParameters(statement, descriptor, i, partitionCount, expiryTime);
						FewsSqlUtils.executeInsert(statement);
					}
				}

				// The descriptor is queued for the index only after the commit returned, inside
				// the same statement callback.
				committer.commitAndDownload(statement, descriptor.getDecoratedId(FssPartitionedRun.getPartition()));
				unflushedRowIndexRows.offer(descriptor);
				flushRowIndexFileWhenNeededAndPossible();
			});
			success = true;

		} finally {
			if (!success) descriptor.markDeleted();
		}


		return descriptor;
	}

	/**
	 * Decorates the descriptor id with partition and count into the stored taskRunId, the form
	 * that scanRow strips again with getTaskRunId.
	 */
	private static void setParameters(final ExtendedPreparedStatement statement, final SystemActivityDescriptor descriptor, final int partition, final int partitionCount, final long expiryTime) throws SQLException {
		final String taskRunId = TaskRunIdDecorationUtils.decorate(descriptor.getId(), partition, partitionCount);
		statement.setTimestamp("expiryTime", expiryTime);
		statement.setString("taskRunId", taskRunId);
		statement.setString("taskRunType", descriptor.getType().getName());
	}

	/** Does not remove row from database, do remove descriptor from internal memory */
	@SuppressWarnings("UseBulkOperation")
	@Override
	public void deleteTemporaryRun(SystemActivityDescriptor descriptor) {
		// Only temporary descriptors are accepted; the assert catches removing one that is not in
		// the set.
		Arguments.require.notNullAnd(SystemActivityDescriptor::isTemporary, descriptor);
		boolean removed = temporarySystemActivityDescriptors.remove(descriptor);
		assert removed;
	}

	@Override
	public void tryUpdateExpiryTime(final SystemActivityDescriptor descriptor, final long expiryTime) throws Exception {
		descriptor.getTaskRunId().forEachDecorated(taskRunId -> {
			if (tryUpdateExpiryTimeDecorated(taskRunId, expiryTime)) return;

			if (Boolean.FALSE.equals(dataSource.parseSingleRow("SELECT 1 FROM SystemActivities WHERE taskRunId = ?", statement -> statement.setString("taskRunId", taskRunId), resultSet -> Boolean.TRUE, Boolean.FALSE)))
				return; // ignore, row missing
			log.warn("Failed to update the expiry time time for system activity %s", taskRunId);
		});

	}

	private boolean tryUpdateExpiryTimeDecorated(String taskRunId, final long expiryTime) throws Exception {
		// Up to ten attempts; the first one for which the committer reports success returns true.
		for (int i = 0; i < 10; i++) {
			//noinspection Convert2MethodRef
			if ((boolean) dataSource.tryExecute("UPDATE SystemActivities SET expiryTime = ? WHERE taskRunId = ?", statement -> {
				statement.setString("taskRunId", taskRunId);
				statement.setTimestamp("expiryTime", expiryTime);
				return committer.tryCommitUpdateAndDownload(statement, taskRunId);
			})) return true;
		}
		return false;
	}

	@Override
	public void compactIndexFiles(final SystemActivityDescriptors originalSystemActivityDescriptors) throws Exception {
		try (AutoLock ignore = indexFileLock.lockInterruptibly()) {
			final long compactTime = lastScanTime;
			flushRowIndexFile();

			CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
			rowIndexOutputStream = null;

			final File tempFile = new File(indexFile + ".tmp");
			boolean success = false;
			try {
				int rowCount = 0;
				final UniqueList<String> uniqueStringList = new UniqueList<>();
				//noinspection Duplicates
				try (Transaction t = new Transaction();
					 FastDataOutputStream output = CacheFileUtils.createCompressedOutputStream(indexFileLock, tempFile, t, "SystemActivitiesTablePoolCache", INDEX_FILE_FORMAT_VERSION, schemaModificationTime)) {
					for (SystemActivityDescriptor descriptor : originalSystemActivityDescriptors) {
						if (descriptor.isTemporary() || descriptor.isDeleted()) continue;
						assert descriptor.getType() != SystemActivityType.SSD;
						appendRowIndexFile(output, descriptor, uniqueStringList);
						rowCount++;
					}
					t.commit();
				}

				final long indexFileLength = CacheFileUtils.getFileLength(tempFile);
				createPoolIndexFile(compactTime, rowCount, rowCount, indexFileLength, indexFileLength, uniqueStringList);

				FileUtils.move(tempFile, indexFile, StandardCopyOption.REPLACE_EXISTING);

				// Example: compacting 800 rows sets indexedRowsCount and compressedRowCount to 800
				// and indexFileSizeAfterLastCompact to the temp file length, so the uncompressed
				// tail starts out empty.
				this.uniqueStrings = uniqueStringList;
				this.indexedRowsCount = rowCount;
				this.compressedRowCount = rowCount;
				this.indexFileSizeAfterLastCompact = indexFileLength;
				success = true;

			} finally {
				// On failure the temp file is deleted and the old index stays. Either way the
				// index is reopened for append, and rows queued while the lock was held are
				// flushed into it.
				if (!success) FileUtils.deleteIfExists(tempFile);

				rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, indexFile);
				flushRowIndexFile();
			}
		}
	}

	@Override
	public boolean forEach(final SystemActivityDescriptors descriptors, final Consumer<SystemActivityDescriptor, Exception> callBack, final boolean logProgress, final boolean allRows) throws Exception {

		CollectionUtils.forEach(temporarySystemActivityDescriptors, callBack);

		if (logProgress) log.info("Validate system activity index started");
		return dataSource.getLocal().parse("SELECT taskRunId, [localModificationTime][localAvailableTime] FROM SystemActivities", resultSet -> {
			// With allRows the threshold is Long.MAX_VALUE; otherwise it is computed like the
			// lower bound of continueScanDatabase.
			final long firstScanTime = allRows ? Long.MAX_VALUE : lastScanTime - dataSource.getLocal().getToleranceMillis();
			int rowCount = 0;
			int nNotIndexedRows = 0;
			String firstNotIndexedTaskRunId = null;
			long firstNotIndexedRowTime = Long.MIN_VALUE;

			while (resultSet.next()) {
				try {
					rowCount++;
					final String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(resultSet.getString("taskRunId"));
					final SystemActivityDescriptor descriptor = descriptors.get(taskRunId);

					FewsSqlUtils.markLocalModificationTimeUsed(resultSet);

					if (descriptor != null || !FewsSqlUtils.isVisibleOnNextContinueScan(resultSet, firstScanTime)) {
						if (descriptor == null) {
							nNotIndexedRows++;
							if (firstNotIndexedTaskRunId == null) {
								firstNotIndexedTaskRunId = taskRunId;
								firstNotIndexedRowTime = resultSet.getTimeStampAsMillis(resultSet.findColumn("localModificationTime", "localAvailableTime"));
							}
						} else {
							assert descriptor.getType() != SystemActivityType.SSD;
							callBack.accept(descriptor);
						}
					}

				} catch (Exception e) {
					// A failing row is reported to resultSet.error from inside the loop.
					resultSet.error(e);
				}
			}

			if (nNotIndexedRows != 0) {
				log.error("Datastore.Error: " + nNotIndexedRows + " of " + rowCount + " database system activity rows are missing in the index (first missing " + firstNotIndexedTaskRunId + " modification time " + DateUtils.toString(firstNotIndexedRowTime) + ")");
				return false;
			}

			if (logProgress && log.isInfoEnabled()) log.info("All " + rowCount + " system activity rows are available in the index");
			return true;
		});
	}

	/** Appends rows form unflushedRowIndexRows to written data after tableRowIndex data. */
	private void flushRowIndexFile() throws Exception {
		// Drains the whole queue. Each row raises indexedRowsCount and sets rowIndexFileChanged,
		// so close rewrites the dictionary.
		assert indexFileLock.isHeldByCurrentThread();

		for (SystemActivityDescriptor descriptor; (descriptor = unflushedRowIndexRows.poll()) != null; ) {
			appendRowIndexFile(rowIndexOutputStream, descriptor, uniqueStrings);
			indexedRowsCount++;
			rowIndexFileChanged = true;
		}
	}

	/** Creates dictionary file. */
	@SuppressWarnings("Duplicates")
	private void createPoolIndexFile(final long scanTime, final int indexedRowsCount, final int compressedRowCount, final long knownGoodIndexFileSize, final long compactedIndexFileSize, final UniqueList<String> ids) throws Exception  {

		try (Transaction t = new Transaction();
			 FastDataOutputStream out = CacheFileUtils.createCompressedOutputStream(indexFileLock, dictionaryFile, t, "SystemActivitiesTablePoolCache", INDEX_FILE_FORMAT_VERSION, schemaModificationTime)) {

			out.writeLong(scanTime);
			out.writeInt(indexedRowsCount);
			out.writeInt(compressedRowCount);
			out.writeLong(knownGoodIndexFileSize);
			out.writeLong(compactedIndexFileSize);
			CacheFileUtils.writeUniqueStrings(out, ids);

			t.commit();
		}

		rowIndexFileChanged = false;
	}

	/** reads the dictionary file to initialize table data */
	void readPoolIndex() throws Exception {

		final long knownGoodIndexFileSize;

		try (FastDataInputStream input = CacheFileUtils.createCompressedInputStream(indexFileLock, dictionaryFile, "SystemActivitiesTablePoolCache", INDEX_FILE_FORMAT_VERSION, schemaModificationTime)) {
			lastScanTime = input.readLong();
			indexedRowsCount = input.readInt();
			compressedRowCount = input.readInt();
			knownGoodIndexFileSize = input.readLong();
			indexFileSizeAfterLastCompact = input.readLong();
			uniqueStrings = CacheFileUtils.readUniqueStrings(input);

			IOUtils.ensureEndReached(dictionaryFile, input);
		}

		// Bytes beyond the known good size are rows appended after the last dictionary write; they
		// are cut off, and the flag makes the next continueScan write a fresh dictionary.
		rowIndexFileTruncated = CacheFileUtils.truncateCacheFile(indexFileLock, indexFile, knownGoodIndexFileSize);
	}

	/** read row Index cache rows into the <code>callBack</code> */
	private void scanRowIndex(final ScanCallBack callBack) throws Exception {
		callBack.ensureCapacity(indexedRowsCount);

		try (InputStream input = CacheFileUtils.openPartiallyCompressedFile(indexFileLock, indexFile)) {
			try (FastDataInputStream compressedInputStream = CacheFileUtils.createInputStreamForCompressedPart(indexFile, input, "SystemActivitiesTablePoolCache", INDEX_FILE_FORMAT_VERSION,
				schemaModificationTime, indexFileSizeAfterLastCompact)) {
				for (int i = 0; i < compressedRowCount; i++) readIndexedRow(compressedInputStream, callBack);
				IOUtils.ensureEndReached(indexFile, compressedInputStream);
			}

			try (FastDataInputStream decompressedInputStream = CacheFileUtils.createInputStreamForUncompressedPart(input)) {
				for (int i = compressedRowCount; i < indexedRowsCount; i++) readIndexedRow(decompressedInputStream, callBack);
				IOUtils.ensureEndReached(indexFile, decompressedInputStream);
			}
		}
	}

	/** reads one row from the index file and passes it to the callBack. */
	private void readIndexedRow(final FastDataInputStream input, final ScanCallBack callBack) throws Exception {

		// Field order mirrors appendRowIndexFile. The prefix is stored as a position in
		// uniqueStrings, so readPoolIndex must run first. A duplicate here only logs an error,
		// unlike scanRow, which throws during a rebuild.
		final String idPrefix = uniqueStrings.get(CacheFileUtils.readCompressedInt(input));
		final int mainIntId = input.readInt();
		final int subIntId = CacheFileUtils.readCompressedInt(input);
		final int partitionCount = CacheFileUtils.readCompressedInt(input);
		final SystemActivityType type = SystemActivityType.getByIntId(input.readByte());

		final SystemActivityDescriptor descriptor = callBack.found(idPrefix, mainIntId, subIntId, partitionCount, type);
		if (descriptor.isIndexed()) log.error("Duplicate row id %s in index file\n%s", descriptor.getId(), indexFile);
		descriptor.markIndexed();
	}

	/**
	 * Starts an empty index while the lock is held. The new file is written through a compressed
	 * stream inside rowIndexTransaction, which continueScan commits once the rebuild finishes.
	 */
	private void clearIndexFiles() throws Exception {
		// sets to before all database rows
		lastScanTime = DateUtils.YEAR1900;
		unflushedRowIndexRows.clear();
		indexedRowsCount = 0;

		// Temporary descriptors are dropped as well, in line with the callBack.clearAll done
		// before this call.
		temporarySystemActivityDescriptors.clear();
		//noinspection resource
		CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
		rowIndexTransaction = new Transaction();
		rowIndexOutputStream = CacheFileUtils.createCompressedOutputStream(indexFileLock, indexFile, rowIndexTransaction, "SystemActivitiesTablePoolCache", INDEX_FILE_FORMAT_VERSION, schemaModificationTime);
	}

	/** appends row to rowIndexOutputStream, without flushing. */
	private static void appendRowIndexFile(final FastDataOutputStream output, final SystemActivityDescriptor descriptor, final UniqueList<String> ids) throws Exception {
		assert descriptor.getType() != SystemActivityType.SSD;
		CacheFileUtils.writeCompressedInt(output, ids.internIndexOf(descriptor.getIdPrefix()));
		output.writeInt(descriptor.getMainIntId());
		CacheFileUtils.writeCompressedInt(output, descriptor.getSubIntId());
		CacheFileUtils.writeCompressedInt(output, descriptor.getPartitionCount());
		output.writeByte(descriptor.getType().getIntId());
	}

	/**
	 * Flushes pending rows and closes the stream. The dictionary is rewritten only when rows were
	 * added since its last write and no rebuild is open in rowIndexTransaction. Errors are logged,
	 * not thrown, and a second call returns at once because the stream is null.
	 */
	@Override
	public void close(){
		try(AutoLock ignore = indexFileLock.lockInterruptibly()) {
			if (rowIndexOutputStream == null) return;

			flushRowIndexFile();

			CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
			rowIndexOutputStream = null;

			if (rowIndexFileChanged && rowIndexTransaction == null)
				createPoolIndexFile(lastScanTime, indexedRowsCount, compressedRowCount, CacheFileUtils.getFileLength(indexFile), indexFileSizeAfterLastCompact, uniqueStrings);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Looks up the user in FewsSessions by the undecorated descriptor id, with null as the result
	 * when no row is found.
	 */
	@Override
	public String getUserId(final SystemActivityDescriptor descriptor) throws Exception {
		return dataSource.getLocal().parseSingleRow(
				"SELECT userId FROM FewsSessions WHERE taskRunId = ?",
				statement -> statement.setString("taskRunId", descriptor.getId()),
				resultSet -> resultSet.getString("userId"), null);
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
