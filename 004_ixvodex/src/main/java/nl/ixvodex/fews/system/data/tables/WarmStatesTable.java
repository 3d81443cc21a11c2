/*
 * Stores warm states in the WarmStates database table and keeps a local cache index of them in two
 * files: a row index file with one binary record per saved state, and a pool file holding the
 * string and ensemble pools those records point into, plus the row counts, scan time and file
 * lengths. The first continueScan reads both files once and reports their rows through the
 * ScanCallBack; it and every later call then query rows changed since the last scan and queue the
 * new ones. Queued rows are appended to the row index only while indexFileLock is held, and the
 * pool file is rewritten after a full build, a truncation, a compaction or a close. addAll, which
 * is refused until the initial scan has started, keeps temporary-run states in memory or temporary
 * files, moves zip-file states into the blob dir and inserts all other states into the table.
 * consume reads the bytes back from whichever of these places holds them.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.NoSuchFileException;
import java.nio.file.StandardCopyOption;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.WarmStateDeletedException;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.WarmState;
import nl.ixvodex.fews.system.data.runs.WarmStateUtils;
import nl.ixvodex.fews.system.data.runs.WarmStates;
import nl.ixvodex.fews.system.data.runs.WarmStatesStorage;
import nl.ixvodex.sql.BlobInputStream;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSetMetaData;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.AutoCloseOnFailure;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;
import nl.ixvodex.util.io.FastDataInputStream;
import nl.ixvodex.util.io.FastDataOutputStream;
import nl.ixvodex.util.io.TemporaryRandomAccessFile;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Table 'WarmStates' in RDB.
 *
 */
public class WarmStatesTable implements WarmStatesStorage, IndexFileSupporter
{
	private static final Logger log = LogManager.getLogger();

	private final ExtendedDataSource dataSource;
	private final long schemaModificationTime;
	private final Committer committer;
	/**
	 * Pool of strings that index records refer to by position; it is replaced wholesale by
	 * readPoolIndexFile and compactIndexFiles and must always match the row index file it was
	 * written with.
	 */
	private UniqueList<String> uniqueStrings = Clasz.strings.newUniqueList(1000);
	/**
	 * Pool of non-main ensemble members referred to by position in index records; the main member
	 * is never stored and is written as -1 instead.
	 */
	private UniqueList<EnsembleMember> uniqueEnsembleMembers = EnsembleMember.clasz.newUniqueList();
	/**
	 * Row index file: a compressed part of compressedRowCount records followed by an uncompressed
	 * tail of appended records.
	 */
	private final File indexFile;
	/**
	 * Pool file holding both pools, lastScanTime, the two row counts and the two index file
	 * lengths, in the order written by createPoolIndexFile.
	 */
	private final File dictionaryFile;
	/**
	 * Bytes of temporary-run warm states that never spilled to a file, keyed by warm state;
	 * removed per run in deleteTemporaryRun and closed in close.
	 */
	private final TemporaryRandomAccessFile<WarmState> temporarySmallWarmStates;
	/**
	 * Temporary-run warm states whose bytes spilled to a temporary file; the files are deleted by
	 * deleteTemporaryRun for their run, or by close.
	 */
	private final Map<WarmState, File> temporaryLargeWarmStates = new HashMap<WarmState, File>();
	/**
	 * Directory for warm states saved as zip files; may be null, in which case file-based states
	 * are refused and cleanUpBlobDir does nothing.
	 */
	private final File blobDir;
	/**
	 * Formats the state time in zip file names in GMT; one shared instance, so getZipFileName
	 * synchronizes on it.
	 */
	private final FastDateFormat zipFileDateFormat = FastDateFormat.getInstance("yyyyMMddHHmmss", TimeZoneUtils.GMT, Locale.US, null);

	/**
	 * Rows waiting to be appended to the row index; any thread may offer without the lock, but
	 * only flushRowIndexFile drains it, under indexFileLock.
	 */
	private final ConcurrentLinkedQueue<RowIndexRow> unflushedRowIndexRows = new ConcurrentLinkedQueue<RowIndexRow>();

	/**
	 * Set when the first continueScan starts reading the index files and reset if that read
	 * throws, so a later call retries; addAll refuses to run while it is false.
	 */
	private final AtomicBoolean initialScanPerformed = new AtomicBoolean(false);
	/**
	 * Guards rowIndexOutputStream, the index files and the queue draining; tryLock lets producers
	 * skip flushing when another thread holds it.
	 */
	private final AutoLock indexFileLock = new AutoLock();
	/**
	 * Append stream on the row index file; null before the initial scan, during the reopen steps
	 * and after close.
	 */
	private FastDataOutputStream rowIndexOutputStream = null;
	/**
	 * Non-null only while a fresh row index file is being built after clearIndexFiles;
	 * continueScan commits and clears it, and close writes no pool file while it is set.
	 */
	private Transaction rowIndexTransaction = null;
	/**
	 * Number of records in the row index file, incremented once per appended record and reset on
	 * clear or compaction.
	 */
	private final AtomicInteger indexedRowsCount = new AtomicInteger();

	/**
	 * number of rows in row index file to read compressed. Rows 0..compressedRowCount are compressed, rest is not.
	 */
	private volatile int compressedRowCount = 0;

	/**
	 * Length of the row index file right after its compressed part was written; passed to the
	 * reader of the compressed part and stored in the pool file.
	 */
	private volatile long indexFileSizeAfterLastCompact = 0;
	/**
	 * Time of the last database scan; DateUtils.YEAR1900 means no usable index yet, which makes
	 * continueScan treat the next scan as a full build.
	 */
	private volatile long lastScanTime = DateUtils.YEAR1900;
	/**
	 * Table modification time seen by the last scan; when it still matches, continueScan skips the
	 * query. The value 1 is kept across restarts: createPoolIndexFile stores 1 as scan time, and
	 * readPoolIndexFile restores it.
	 */
	private long modificationTime = DateUtils.YEAR1900;

	/**
	 * Set when records are appended and cleared when the pool file is written; close writes the
	 * pool file only while it is set.
	 */
	private boolean rowIndexFileChanged = false;
	/**
	 * Result of truncating the row index file at startup; when true the next continueScan rewrites
	 * the pool file so the stored length matches the file again.
	 */
	private boolean rowIndexFileTruncated = false;
	/**
	 * Set when a scanned row refers to a task run that is not known yet, so the next continueScan
	 * queries again even if the table modification time is unchanged.
	 */
	private boolean lastScanForeignKeyMissing = false;
	/**
	 * Makes scanRow log the start of an index build once, on the first row it sees.
	 */
	private boolean logNewIndexFiles = false;

	/**
	 * Both cache file paths live under parentCacheDir; blobDir may be null, but when given it must
	 * already exist or a DataStoreException is thrown. The schema modification time is read once
	 * and passed to every cache file reader and writer, which check it against the value in the
	 * file header.
	 */
	WarmStatesTable(final ExtendedDataSource dataSource, final File parentCacheDir, final File blobDir) throws Exception
	{
		Arguments.require.notNull(dataSource).notNull(parentCacheDir);
		this.dataSource = dataSource;
		this.schemaModificationTime = FewsSqlUtils.getSchemaModificationTime(dataSource.getLocal());
		committer = new Committer("WarmStates", "taskRunId", "stateId");
		indexFile = CacheFileUtils.ensureWritableRenameObsolete(parentCacheDir, "warmState_index.cbin");
		dictionaryFile = CacheFileUtils.ensureWritableRenameObsolete(parentCacheDir, "warmState_dictionary.cbin");
		if (blobDir != null && !blobDir.exists())
			throw new DataStoreException(String.format("Warm state zip dir not found %s", blobDir));
		this.blobDir = blobDir;
		temporarySmallWarmStates = new TemporaryRandomAccessFile<WarmState>("fewsTempWarmStates");
	}

	/**
	 * Returns without checks when the table does not exist; otherwise verifies the primary key on
	 * taskRunId and stateId, the indices, the absence of a conflicting synchLevel index and the
	 * foreign key to TaskRuns.
	 */
	public void checkKeysAndIndices() throws SQLException
	{
		if (!dataSource.tableExists("WarmStates"))
			return;

		FewsSqlUtils.checkPrimaryKey(dataSource, "WarmStates", "taskRunId", "stateId");
		FewsSqlUtils.checkIndex(dataSource, "WarmStates", true, "globalRowId");
		FewsSqlUtils.checkIndex(dataSource, "WarmStates", false, "localModificationTime");
		FewsSqlUtils.checkIndex(dataSource, "WarmStates", false, "expiryTime");
		FewsSqlUtils.checkForConflictingIndex(dataSource, "WarmStates", "synchLevel");
		FewsSqlUtils.checkForeignKey(dataSource, "WarmStates", "TaskRuns", "taskRunId");
	}

	/**
	 * Brings the callback up to date: reads the index files once, then queries rows whose local
	 * modification or available time is at or after the last scan time minus the tolerance,
	 * reports each through scanRow and queues it for the row index. With forceRefresh the whole
	 * table is read. After a full build or a truncated index file it also flushes, closes and
	 * reopens the row index and rewrites the pool file.
	 */
	@Override
	public void continueScan(final ModuleRunDescriptors descriptors, final ScanCallBack back, final long lastScanTime, final boolean forceRefresh) throws Exception
	{
		// Reading this before the query means a change committed while the query runs yields a
		// newer value, so the next call scans again instead of being skipped.
		final long tableModificationTime = dataSource.getLocal().getTableModificationTime("WarmStates"); // get modification time before any other statement

		// read index files
		boolean indexOk = false;
		// getAndSet lets only the first caller read the index files; if that read throws, the
		// finally block resets the flag so a later call tries again.
		if (!initialScanPerformed.getAndSet(true))
		{
			try (final AutoLock lock = indexFileLock.lockInterruptibly())
			{
				openAndScanIndexFiles(descriptors.getTaskRunDescriptors(), back);
				assert rowIndexOutputStream != null : "";
				indexOk = true;
			}
			finally
			{
				if (!indexOk)
					initialScanPerformed.set(false);
			}
		}

		// Nothing changed since the last scan and no row was left unresolved, so the query is
		// skipped.
		if (modificationTime == tableModificationTime && !forceRefresh && !lastScanForeignKeyMissing)
			return;

		// True after clearIndexFiles or when no pool file was read, so every row scanned now
		// builds the index from scratch.
		final boolean buildingIndex = this.lastScanTime == DateUtils.YEAR1900;
		logNewIndexFiles = buildingIndex;
		lastScanForeignKeyMissing = false;
		// Going back by the tolerance catches rows stamped slightly before the last scan time;
		// with lastScanTime 10:00:00 and a tolerance of 5000 ms, rows from 09:59:55 on are read
		// again, and rows the callback already knows are just not added.
		final long startTime = forceRefresh
			? DateUtils.YEAR1900 // read whole table when forced
			: this.lastScanTime - dataSource.getToleranceMillis();

		// read new rows from database
		dataSource.getLocal().executeQuery(FewsSqlUtils.decorateSqlWithTimeSpan("SELECT stateId, moduleInstanceId, taskRunId, creationTime, stateTime, synchLevel, expiryTime, [localModificationTime][localAvailableTime] FROM WarmStates WHERE [localModificationTime][localAvailableTime]>=?", startTime),
			statement -> statement.setTimestamp(1, startTime),
			set -> set.forEach(e -> set.error(e), () -> scanRow(set, descriptors.getTaskRunDescriptors(),
				forceRefresh ? DateUtils.YEAR1900 : this.lastScanTime - dataSource.getLocal().getToleranceMillis(), back)));
		// set modification time and last scan time also when no rows are added, prevents scanning the database again
		this.lastScanTime = lastScanTime;
		modificationTime = tableModificationTime;

		// when building new index files or after the row index file was truncated, flush unflushed rows and rewrite the pool index file
		if (!buildingIndex && !rowIndexFileTruncated)
			return;

		// Flushes queued rows, commits a build transaction if one is open, and reopens the row
		// index so the pool file written next describes the file exactly.
		rowIndexFileTruncated = false;
		try (final AutoLock lock = indexFileLock.lockInterruptibly())
		{
			flushRowIndexFile();
			if (rowIndexTransaction != null)
				rowIndexTransaction.commit();
			CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
			rowIndexOutputStream = null;
			rowIndexTransaction = null;
			// After a full build the whole file counts as compressed: compressedRowCount equals
			// the row count, and its current length marks the end of the compressed part; rows
			// appended after the reopen form the uncompressed tail.
			if (buildingIndex)
			{
				// logNewIndexFiles is cleared by the first scanned row, so the finish message only
				// follows a logged start.
				if (!logNewIndexFiles)
					log.info("Build new warm state index files finished");
				indexFileSizeAfterLastCompact = CacheFileUtils.getFileLength(indexFile);
				compressedRowCount = indexedRowsCount.get();
			}
			createPoolIndexFile(uniqueStrings, uniqueEnsembleMembers, this.lastScanTime, indexedRowsCount.get(),
				compressedRowCount, CacheFileUtils.getFileLength(indexFile), indexFileSizeAfterLastCompact);
			rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, indexFile);
		}
	}

	/**
	 * Loads the pool file, then the row index file, then opens the row index for appending. If any
	 * step throws, the callback is cleared, the exception goes to CacheFileUtils.handleException
	 * and clearIndexFiles starts empty files, so continueScan rebuilds the index from the table.
	 */
	private void openAndScanIndexFiles(final TaskRunDescriptors descriptors, final ScanCallBack back) throws Exception
	{
		try
		{
			readPoolIndexFile();
			readRowIndexFile(descriptors, back);
			rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, indexFile);
		}
		catch (Exception e)
		{
			back.clearAll();
			CacheFileUtils.handleException(e, dataSource, dictionaryFile);
			clearIndexFiles();
		}
	}

	/**
	 * Handles one database row during continueScan: resolves its task run, splits the decorated
	 * ids, reports it through back.found and queues it for the row index when it is new. Rows of
	 * unknown task runs mark all columns used and set lastScanForeignKeyMissing; rows of temporary
	 * runs are skipped.
	 */
	private void scanRow(final ExtendedResultSet set, final TaskRunDescriptors descriptors, final long scanStartTime, final ScanCallBack back) throws Exception
	{
		if (logNewIndexFiles)
		{
			log.info("Building new warm state index files");
			logNewIndexFiles = false;
		}
		final String taskRunIdField = set.getString("taskRunId"); // taskRunId
		// The stored taskRunId field is decorated with the partition; the plain id is used for
		// lookups and the partition is recovered from both values below.
		final String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(taskRunIdField);
		final TaskRunDescriptor descriptor = TableUtils.readTaskRunDescriptor(set, descriptors, taskRunId, scanStartTime);
		if (descriptor == null)
		{
			((MemoryResultSetMetaData)set.getMetaData()).forEachColumn(set::markColumnUsed);
			lastScanForeignKeyMissing = true;
			return;
		}
		if (descriptor.getSystemActivityDescriptor().isTemporary())
		{
			// skip warm states in temporary task runs
			return; // records for temporary run should already be deleted, do not create error exception
		}
		assert descriptor.getSystemActivityDescriptor().getType() != SystemActivityType.SSD : descriptor;
		final short partition = TaskRunIdDecorationUtils.getPartition(taskRunIdField, taskRunId);
		final int stateId = FewsSqlUtils.readStringAsInt(set, "stateId"); // stateId
		final String moduleInstanceIdField = set.getString("moduleInstanceId"); // moduleInstanceId
		// A decorated module instance id has the form
		// "<moduleInstanceId>$<ensembleId>$<memberId>"; for example "Sobek$Eps$3" yields module
		// instance "Sobek", ensemble "Eps" and member "3", while a field without '$' means the
		// main member.
		final int index = moduleInstanceIdField.indexOf('$');
		final String moduleInstanceId = TextUtils.intern(index == -1 ? moduleInstanceIdField : moduleInstanceIdField.substring(0, index), uniqueStrings);
		final EnsembleMember ensemble = getEnsemble(moduleInstanceIdField, index);
		final long creationTime = set.getTimeStampAsMillis("creationTime"); // creationTime
		final int synchLevel = set.getInt("synchLevel");
		final long stateTime = set.getTimeStampAsMillis("stateTime"); // stateTime
		// A null expiry time reads as Long.MAX_VALUE, and the result is capped by the run's expiry
		// time.
		final long expiryTime = Math.min(set.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE), descriptor.getExpiryTime()); // warm state might have longer expiry time then the run
		// back.found returns false for a state it already holds, which is normal on a refresh;
		// during a full build (lastScanTime still YEAR1900) it means a duplicate primary key and
		// the check below throws an IOException.
		boolean added = back.found(descriptor, partition, stateId, moduleInstanceId, ensemble, stateTime, creationTime, expiryTime, synchLevel, true);
		if (added)
		{
			// The row is appended later in a batch; see flushRowIndexFileWhenNeededAndPossible.
			unflushedRowIndexRows.offer(new RowIndexRow(descriptor, partition, moduleInstanceId, ensemble, stateId, stateTime, creationTime, expiryTime, synchLevel));
			flushRowIndexFileWhenNeededAndPossible();
		}
		// else record for this run already added, normal when refreshing
		if (!(added || lastScanTime != DateUtils.YEAR1900)) // initial scan should not find the same state twice
			throw new IOException("Duplicate primary state key found in database");
	}

	/**
	 * Splits the ensemble part after the first '$' at the next '$': the text between them is the
	 * ensemble id and the rest is the member id. All three values are interned so equal members
	 * share one instance and one pool index. index is the position of the first '$' or -1 for the
	 * main member.
	 */
	private EnsembleMember getEnsemble(final String moduleInstanceId, final int index)
	{
		if (index == -1)
			return EnsembleMember.MAIN;
		final int index2 = moduleInstanceId.indexOf('$', index + 1);
		final String ensembleId = uniqueStrings.intern(moduleInstanceId.substring(index + 1, index2));
		final String memberId = uniqueStrings.intern(moduleInstanceId.substring(index2 + 1));
		return uniqueEnsembleMembers.intern(new EnsembleMember(ensembleId, memberId, true));
	}

	/**
	 * Builds the decorated form parsed by scanRow and getEnsemble: the plain id for the main
	 * member, otherwise "<moduleInstanceId>$<ensembleId>$<memberId>".
	 */
	private static String getDecorateModuleInstanceId(final WarmState warmState)
	{
		final EnsembleMember ensembleMember = warmState.getEnsembleMember();
		final String moduleInstanceId = warmState.getModuleInstanceId();
		if (ensembleMember == EnsembleMember.MAIN)
			return moduleInstanceId;
		return moduleInstanceId + "$" + ensembleMember.getEnsembleId() + "$" + ensembleMember.getId();
	}

	/**
	 * Saves a batch of new warm states. Zip files are closed and moved first, since the database
	 * row only holds a marker, and temporary-run states are stored in memory or in temporary
	 * files. Only if any other state remains, streamed states are inserted one by one on their own
	 * connections, then all remaining ones in a single batch. Throws IllegalStateException before
	 * the initial scan has started, because queued rows need the index files.
	 */
	@Override
	public void addAll(final WarmState[] warmStates) throws Exception
	{
		Arguments.require.notNull(warmStates);
		if (!initialScanPerformed.get())
			throw new IllegalStateException("Not allowed before the initial refresh (indexing) is finished");

		closeZipFiles(warmStates);
		addTemporary(warmStates);

		// Decided by the exact class of each state's unsaved bytes, not by the task run.
		if (!containsNonTemporary(warmStates))
			return; // only temporary runs in set

		final String sql = "INSERT INTO WarmStates (name, description, moduleInstanceId, blob, stateTime, synchLevel, expiryTime, taskRunId, stateId[, warmStateType])";
		addStreamingWarmStates(warmStates, sql);

		addNonStreamingWarmStates(warmStates, sql);
		flushRowIndexFileWhenNeededAndPossible();
	}

	/**
	 * States whose WarmStateOutputStream switched to a database blob must be inserted on the
	 * connection that created the blob. Closing the stream at the end of the try frees the blob,
	 * closes that connection and releases its allocation, so the row is queued only after the
	 * insert committed.
	 */
	private void addStreamingWarmStates(final WarmState[] warmStates, final String sql) throws Exception
	{
		for (final WarmState warmState : warmStates)
		{
			if (!warmState.getTaskRunDescriptor().isTemporary() && hasTransaction(warmState)) // only add non-temporary warm states
			{
				try (WarmStateOutputStream outputStream = (WarmStateOutputStream)warmState.getUnsavedBytes())
				{
					ExtendedConnection connection = outputStream.connection;
					assert connection != null;
					connection.execute(sql, statement ->
					{
						setParameters(statement, warmState);
						FewsSqlUtils.commitInsert(statement, warmState.getCreationTime());
					});
				}
				unflushedRowIndexRows.offer(new RowIndexRow(warmState));
				flushRowIndexFileWhenNeededAndPossible();
			}
		}
	}

	/**
	 * Inserts every remaining non-temporary state (zip markers and in-memory buffers) in one batch
	 * with a single commit. Rows are queued for the index only after the commit, so a failed batch
	 * leaves nothing in the index.
	 */
	private void addNonStreamingWarmStates(final WarmState[] warmStates, final String sql) throws Exception
	{
		final ArrayList<WarmState> warmStatesForRowIndex = new ArrayList<WarmState>();
		dataSource.execute(sql, (Consumer<ExtendedPreparedStatement, Exception>) statement ->
		{
			for (final WarmState warmState : warmStates)
			{
				if (!warmState.getTaskRunDescriptor().isTemporary() && !hasTransaction(warmState)) // only add non-temporary warm states
				{
					setParameters(statement, warmState);
					FewsSqlUtils.addInsertBatch(statement, warmState.getCreationTime());
					warmStatesForRowIndex.add(warmState);
				}
			}
			statement.executeBatch();
			FewsSqlUtils.commit(statement);
			for (final WarmState warmState : warmStatesForRowIndex)
				unflushedRowIndexRows.offer(new RowIndexRow(warmState));
		});
	}

	/**
	 * Closes each zip-file stream and atomically moves its temporary file to the final zip name in
	 * the blob dir; the temporary file was created in that dir, so the move stays within one
	 * directory.
	 */
	private void closeZipFiles(final WarmState[] warmStates) throws Exception
	{
		for(final WarmState warmState : warmStates)
		{
			final UnsavedBytes unsavedBytes = warmState.getUnsavedBytes();
			if (unsavedBytes instanceof WarmStateZipFileOutputStream)
			{
				final WarmStateZipFileOutputStream zipFileOutputStream = (WarmStateZipFileOutputStream) unsavedBytes;
				zipFileOutputStream.close();
				// Clearing file after the move keeps a repeated addAll with the same states from
				// moving again.
				if (zipFileOutputStream.file != null) // only move when not moved before
				{
					FileUtils.move(zipFileOutputStream.file, getZipFile(warmState), StandardCopyOption.ATOMIC_MOVE);
					zipFileOutputStream.file = null;
				}
			}
		}
	}

	/**
	 * Closes each temporary-run stream: a spilled stream registers its file in
	 * temporaryLargeWarmStates, otherwise its buffered bytes are copied into
	 * temporarySmallWarmStates.
	 */
	private void addTemporary(final WarmState[] warmStates) throws Exception
	{
		for (final WarmState warmState : warmStates)
		{
			final UnsavedBytes unsavedBytes = warmState.getUnsavedBytes();
			if (unsavedBytes.getClass() == WarmStateTemporaryOutputStream.class)
			{
				final WarmStateTemporaryOutputStream temporaryOutputStream = (WarmStateTemporaryOutputStream)unsavedBytes;
				temporaryOutputStream.close();
				if (temporaryOutputStream.temporaryFile != null) // large temporary warm state, bytes are in the temporary file
					CollectionUtils.extend(temporaryLargeWarmStates, warmState, temporaryOutputStream.temporaryFile);
				else
					temporaryOutputStream.consume(stream -> temporarySmallWarmStates.write(warmState, stream));
			}
		}
	}

	/**
	 * True as soon as one state's unsaved bytes are not a WarmStateTemporaryOutputStream.
	 */
	private static boolean containsNonTemporary(final WarmState[] warmStates)
	{
		for (final WarmState warmState : warmStates)
			if (warmState.getUnsavedBytes().getClass() != WarmStateTemporaryOutputStream.class)
				return true;
		return false;
	}

	/**
	 * Binds one insert row. Zip-file states store a single zero byte that isBlobStoredInDir
	 * recognises later; buffered states store their in-memory bytes; streamed states close the
	 * buffered blob stream so its last bytes reach the blob, then bind the blob itself. Any other
	 * kind of unsaved bytes gives a RuntimeException.
	 */
	private void setParameters(final ExtendedPreparedStatement statement, final WarmState warmState) throws Exception
	{
		statement.setString("taskRunId", TaskRunIdDecorationUtils.decorate(warmState.getTaskRunDescriptor().getId(), warmState.getPartition(), warmState.getTaskRunDescriptor().getSystemActivityDescriptor().getPartitionCount()));
		statement.setInt("stateId", warmState.getId());
		statement.setString("moduleInstanceId", getDecorateModuleInstanceId(warmState));
		statement.setString("name", "none");

		statement.setString("description", "none");
		statement.setTimestamp("stateTime", warmState.getTime());

		final UnsavedBytes unsavedBytes = warmState.getUnsavedBytes();
		if (unsavedBytes instanceof WarmStateZipFileOutputStream)
		{
			statement.setBlob("blob", new byte[] { 0 } ); // use single zero byte blob as indication that files are in zip
		}
		else
		{
			if (!(unsavedBytes instanceof WarmStateOutputStream))
				throw new RuntimeException();
			WarmStateOutputStream outputStream = (WarmStateOutputStream)unsavedBytes;
			if (outputStream.blob == null)
				statement.setBinaryStream("blob", outputStream.byteArrayOutputStream.toInputStream()); // binary stream already closed
			else
			{
				// The stream's own close() would free the blob and close its connection, so the
				// stream must still be open when the blob is bound here.
				if (outputStream.closed)
					throw new IOException("Output stream should be closed after creating warm state and not before");
				outputStream.blobOutputStream.close();
				outputStream.blobOutputStream = null;
				statement.setBlob("blob", outputStream.blob);
			}
		}

		statement.setTimestamp("expiryTime", warmState.getExpiryTime());
		statement.setInt("synchLevel", warmState.getSynchLevel());
		statement.setInt("warmStateType", 0);
	}

	/**
	 * Feeds the warm state bytes to consumer from the first source that has them: a spilled
	 * temporary file, the small temporary store, unsaved in-memory buffers, an unsaved temporary
	 * stream, a blob handle if the database supports them, and finally a query on the table. A
	 * zero-byte marker blob is resolved to the zip file in both database paths.
	 */
	public <E extends Throwable> void consume(final WarmState warmState, final Consumer<InputStream, E> consumer) throws Exception, E
	{
		final File temporaryFile = temporaryLargeWarmStates.get(warmState);
		if (temporaryFile != null)
		{
			FileUtils.consume(temporaryFile, consumer);
			return;
		}
		
		try(final InputStream stateIS = temporarySmallWarmStates.read(warmState))
		{
			if (stateIS!=null)
			{
				consumer.accept(stateIS);
				return;
			}
		}

		if (warmState.getUnsavedBytes() instanceof WarmStateOutputStream)
		{
			final WarmStateOutputStream outputStream = (WarmStateOutputStream)warmState.getUnsavedBytes();
			// A stream that still holds a blob stream has been streamed to the database, so there
			// is no in-memory copy to read.
			if (outputStream.blobOutputStream != null)
				throw new IllegalStateException("Streaming blobs are saved immediately");
			outputStream.consume(consumer);
			return;
		}

		if (warmState.getUnsavedBytes() instanceof WarmStateTemporaryOutputStream)
		{
			((WarmStateTemporaryOutputStream)warmState.getUnsavedBytes()).consume(consumer);
			return;
		}

		if (dataSource.getLocal().isBlobHandleSupported())
		{
			try (final InputStream in = createBlobHandleInputStream(warmState))
			{
				consumer.accept(in);
			}
			return;
		}

		consumeNonTemporary(warmState, consumer);
	}

	/**
	 * Looks up the blob handle when it is not cached yet (-1), opens the blob and, when the blob
	 * dir is set and the blob is only the zip marker, returns a stream on the zip file instead.
	 * markSuccessful hands the blob stream to the caller; in the zip branch it is not marked and
	 * stays with AutoCloseOnFailure.
	 */
	private InputStream createBlobHandleInputStream(final WarmState warmState) throws Exception
	{
		try
		{
			if (warmState.getBlobHandle() == -1L)
				updateBlobHandle(warmState);
			try (AutoCloseOnFailure out = new AutoCloseOnFailure(getBlobInputStream(warmState)))
			{
				if (blobDir != null && isBlobStoredInDir((BlobInputStream)ObjectUtils.ignoreCloseable((BlobInputStream)out.get())))
					return FileUtils.newBufferedInputStream(getZipFile(warmState));
				return (InputStream)out.markSuccessful();
			}
		}
		catch (final NoSuchFileException e)
		{
			File zipFile = getZipFile(warmState);
			final File[] zipFiles = blobDir.listFiles();
			if (zipFiles == null)
				throw new DataStoreException(String.format("State zip dir not found %s", blobDir));
			if (zipFiles.length == 0)
				throw new DataStoreException(String.format("State zip dir is empty %s", blobDir));
			if (!dataSource.getLocal().isEmbedded())
				throw new DataStoreException(String.format("State zip not found %s", zipFile));
			if (warmState.getExpiryTime() < dataSource.getLocal().getCurrentServerTime())
				throw new DataStoreException(String.format("State is expired, state zip file no longer exists %s", zipFile));
			throw new DataStoreException(String.format("Non-expired state zip not found %s", zipFile));
		}
	}

	/**
	 * An SQLException on a cached handle is taken to mean the handle is stale: it is reset to -1,
	 * looked up again and used once more; a second failure propagates.
	 */
	private BlobInputStream getBlobInputStream(final WarmState warmState) throws Exception
	{
		try
		{
			return dataSource.getLocal().getBlobInputStream(warmState.getBlobHandle());
		}
		catch (final SQLException e)
		{
			warmState.setBlobHandle(-1L);
			updateBlobHandle(warmState);
			return dataSource.getLocal().getBlobInputStream(warmState.getBlobHandle());
		}
	}

	/**
	 * Reads the blob with a query on taskRunId and stateId on one connection allocated to the
	 * current thread, always released in finally. No row and a null stream both end in
	 * WarmStateDeletedException.
	 */
	private <E extends Throwable> void consumeNonTemporary(final WarmState warmState, final Consumer<InputStream, E> consumer) throws E, SQLException
	{
		final TaskRunDescriptor taskRunDescriptor = warmState.getTaskRunDescriptor();
		final String taskRunId = TaskRunIdDecorationUtils.decorate(taskRunDescriptor.getId(), warmState.getPartition(), taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount());
		final AtomicBoolean rowFound = new AtomicBoolean(false);
		dataSource.getLocal().allocateConnectionsToCurrentThread(1, true, "download warm state");
		try
		{
			dataSource.getLocal().consumeBlob("SELECT blob FROM WarmStates WHERE taskRunId=? AND stateId=?",
				statement ->
				{
					statement.setString("taskRunId", taskRunId);
					statement.setInt("stateId", warmState.getId());
				},
				stream ->
				{
					rowFound.set(true);
					if (stream == null)
						throw new WarmStateDeletedException(String.format("Warm state row missing %s %d", taskRunId, warmState.getId()));
					if (isBlobStoredInDir(stream))
						FileUtils.consume(getZipFile(warmState), consumer);
					else
						consumer.accept(stream);
				});
			if (!rowFound.get())
				throw new WarmStateDeletedException(String.format("Warm state row missing %s %d", taskRunId, warmState.getId()));
		}
		catch (Error | RuntimeException e)
		{
			throw e;
		}
		catch (Throwable e) // E or SQLException
		{
			@SuppressWarnings("unchecked")
			final E e2 = (E)e;
			throw e2;
		}
		finally
		{
			dataSource.getLocal().deallocateConnectionsFromCurrentThread();
		}
	}

	/**
	 * Tells a zip marker from real blob data without consuming it: size 0 (null blob) is a marker,
	 * size above 1 is data, and size 1 is a marker only if the single byte is 0. For example {0}
	 * reads 0 then -1 and gives true, {0x50} gives false. mark and reset put the stream back at
	 * its start for the consumer.
	 */
	private static boolean isBlobStoredInDir(final BlobInputStream blobIS) throws IOException
	{
		if (blobIS.getBlobSize() == 0) // zero bytes when blob null
			return true;
		if (blobIS.getBlobSize() > 1) // each zip starts with letter 'P' (0x50)
			return false;
		try
		{
			blobIS.mark(2);
			final int b1 = blobIS.read();
			if (b1 == -1)
				return true; // empty stream (should not happen)
			if (b1 != 0)
				return false;
			final int b2 = blobIS.read();
			return b2 == -1; // length = 1 when used as warm state file indicator
		}
		finally
		{
			blobIS.reset();
		}
	}

	/**
	 * Temporary runs get a stream that never touches the database; useFilesInsteadOfBlob writes to
	 * a temporary file in the blob dir, refused when no dir is configured; otherwise a buffered
	 * stream that may switch to a database blob and then calls startStreamingRunnable.
	 */
	@Override
	public OutputStream createOutputStream(final TaskRunDescriptor taskRunDescriptor, final boolean useFilesInsteadOfBlob, final nl.ixvodex.util.function.Runnable<Exception> startStreamingRunnable) throws Exception
	{
		if (taskRunDescriptor.isTemporary())
			return new WarmStateTemporaryOutputStream();

		if (useFilesInsteadOfBlob)
		{
			if (blobDir == null)
				throw new IllegalStateException("No warm state dir configured");
			else
				return new WarmStateZipFileOutputStream(File.createTempFile("temp", "tmp", blobDir));
		}

		return new WarmStateOutputStream(startStreamingRunnable);
	}

	/**
	 * True for a stream that switched to a database blob and holds its connection, and for a
	 * temporary stream that spilled to a file; addAll uses it to choose between the streamed and
	 * the batched insert.
	 */
	@Override
	public boolean hasTransaction(final WarmState warmState)
	{
		final UnsavedBytes unsavedBytes = warmState.getUnsavedBytes();
		if (unsavedBytes instanceof WarmStateOutputStream)
			return((WarmStateOutputStream)unsavedBytes).connection != null; // indicates whether connection is in use
		if (unsavedBytes instanceof WarmStateTemporaryOutputStream)
			return((WarmStateTemporaryOutputStream)unsavedBytes).temporaryFile != null; // indicates whether temporary file should be deleted
		return false;
	}

	@Override
	public long getSize(final UnsavedBytes unsavedBytes)
	{
		// Zip-file and temporary streams report 0; only WarmStateOutputStream counts its bytes.
		if (!(unsavedBytes instanceof WarmStateOutputStream))
			return 0; // no size for zip file and temporary warm states
		return ((WarmStateOutputStream)unsavedBytes).size;
	}

	/**
	 * Drops all in-memory and temporary-file bytes of one temporary run, matching states by
	 * descriptor identity; the argument must be a temporary run.
	 */
	@Override
	public void deleteTemporaryRun(final TaskRunDescriptor taskRunDescriptor) throws Exception
	{
		Arguments.require.notNull(taskRunDescriptor). isTrue(taskRunDescriptor.isTemporary());

		//delete large warm states
		for (final Iterator<Map.Entry<WarmState, File>> it = temporaryLargeWarmStates.entrySet().iterator(); it.hasNext(); )
		{
			final Map.Entry<WarmState, File> state = it.next();
			if (state.getKey().getTaskRunDescriptor() != taskRunDescriptor)
				continue; // from other temporary run
			FileUtils.deleteIfExists(state.getValue());
			it.remove();
		}
		// delete small warm states
		final Predicate<WarmState> inTaskRun = new Predicate<WarmState>()
		{
			@Override
			public boolean test(final WarmState warmState)
			{
				return warmState.getTaskRunDescriptor() == taskRunDescriptor;
			}
		};
		temporarySmallWarmStates.remove(inTaskRun);
	}

	/**
	 * forEachDecorated supplies each decorated form of the run's id, and each form gets its own
	 * UPDATE handled by the committer.
	 */
	@Override
	public void updateExpiryTime(TaskRunDescriptor taskRunDescriptor, final long expiryTime) throws Exception
	{
		taskRunDescriptor.getSystemActivityDescriptor().getTaskRunId().forEachDecorated(taskRunId ->
		{
			dataSource.execute("UPDATE WarmStates SET expiryTime = ? WHERE taskRunId = ?",
				(Consumer<ExtendedPreparedStatement, Exception>) statement ->
				{
					statement.setTimestamp("expiryTime", expiryTime);
					statement.setString("taskRunId", taskRunId);
					committer.tryCommitUpdateAndDownload(statement, taskRunId);
				});

		});
	}

	/**
	 * Requires a saved state without a cached handle. Runs the same query up to 1000 times and
	 * stores the handle from the first execution that returns a row; if none does,
	 * WarmStateDeletedException reports the row missing, noting when the state has expired.
	 */
	private void updateBlobHandle(final WarmState warmState) throws Exception
	{
		assert warmState.isSaved();
		assert warmState.getBlobHandle() == -1L;
		final TaskRunDescriptor taskRunDescriptor = warmState.getTaskRunDescriptor();
		dataSource.getLocal().execute("SELECT blob FROM WarmStates WHERE taskRunId=? AND stateId=?",
			(Consumer<ExtendedPreparedStatement, Exception>) statement ->
			{
				statement.setString("taskRunId", TaskRunIdDecorationUtils.decorate(taskRunDescriptor.getId(), warmState.getPartition(), taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount()));
				statement.setInt("stateId", warmState.getId());
				for (int i = 0; i < 1000; i++) // try up to 1000 times
				{
					try (ExtendedResultSet set = statement.executeQuery())
					{
						if (set.next())
							warmState.setBlobHandle(set.getBlobHandle("blob"));
						else
							continue;
					}
					return;
				}
				if (warmState.getExpiryTime() < System.currentTimeMillis())
					throw new WarmStateDeletedException(String.format("Expired warm state row missing %s %d", taskRunDescriptor.getId(), warmState.getId()));
				throw new WarmStateDeletedException(String.format("Warm state row missing %s %d", taskRunDescriptor.getId(), warmState.getId()));
			});
	}

	/**
	 * Reads compressedRowCount records from the compressed part, then the rest up to
	 * indexedRowsCount from the uncompressed tail; each part must end exactly where expected or an
	 * exception makes openAndScanIndexFiles rebuild. For example counts 1050 and 1000 read 1000
	 * compressed records and 50 tail records.
	 */
	private void readRowIndexFile(final TaskRunDescriptors taskRunDescriptors, final ScanCallBack back) throws Exception
	{
		// Pre-sizes the callback's groups by the number of pooled strings.
		back.ensureCapacityGroups(uniqueStrings.size());
		try (UnsyncBufferedInputStream bufferedInputStream = CacheFileUtils.openPartiallyCompressedFile(indexFileLock, indexFile))
		{
			try (FastDataInputStream is = CacheFileUtils.createInputStreamForCompressedPart(indexFile, bufferedInputStream, "WarmStatesTableRowCache",
				"8.1", schemaModificationTime, indexFileSizeAfterLastCompact))
			{
				for (int i = 0; i < compressedRowCount; i++)
					scanIndexedRow(is, taskRunDescriptors, back);
				IOUtils.ensureEndReached(indexFile, is);
			}

			try (FastDataInputStream is = CacheFileUtils.createInputStreamForUncompressedPart(bufferedInputStream))
			{
				for (int i = compressedRowCount; i < indexedRowsCount.get(); i++)
					scanIndexedRow(is, taskRunDescriptors, back);
				IOUtils.ensureEndReached(indexFile, is);
			}
		}
	}

	/**
	 * Reads one record in exactly the field order written by appendRowIndexFile. Records whose
	 * task run can no longer be found are skipped; expiry is capped by the run's expiry as in
	 * scanRow, and duplicates are only logged.
	 */
	private void scanIndexedRow(final FastDataInputStream is, final TaskRunDescriptors taskRunDescriptors, final ScanCallBack back) throws Exception
	{
		final String taskRunIdFirstPart = uniqueStrings.get(CacheFileUtils.readCompressedInt(is));
		final int mainIntTaskRunId = is.readInt();
		final int subIntTaskRunId = CacheFileUtils.readCompressedInt(is);
		final int partition = CacheFileUtils.readCompressedInt(is);
		final int stateId = is.readInt();
		final String moduleInstanceId = uniqueStrings.get(is.readInt());
		final int ensembleIndex = is.readInt();
		final EnsembleMember ensembleMember = (ensembleIndex == -1) ? EnsembleMember.MAIN : uniqueEnsembleMembers.get(ensembleIndex);
		final long stateTime = is.readLong();
		final long creationTime = is.readLong();
		final long expiryTime = is.readLong();
		final int synchLevel = is.readInt();
		TaskRunDescriptor td = taskRunDescriptors.get(taskRunIdFirstPart, mainIntTaskRunId, subIntTaskRunId);
		// A main int id of -1 means the record carries no numeric id, so the run is looked up by
		// its id prefix alone.
		if (td == null && mainIntTaskRunId == -1)
			// no int id available, make one more try with just the taskRunId
			td = taskRunDescriptors.get(taskRunIdFirstPart);
		if (td==null)
			return;

		if (!back.found(td, partition, stateId, moduleInstanceId, ensembleMember, stateTime, creationTime, Math.min(expiryTime, td.getExpiryTime()), synchLevel, false))
			log.warn("Duplicate row found %s %d in index file%n%s", td.getId(), stateId, indexFile.getName());
	}

	/**
	 * Writes one record: pooled id prefix, main int id, sub int id and partition, state id, pooled
	 * module instance id, ensemble index or -1, state, creation and expiry times, and synch level.
	 * Pools grow while records are written, so the pool file must be written after the records it
	 * describes. The caller must hold indexFileLock.
	 */
	private void appendRowIndexFile(final FastDataOutputStream os, final UniqueList<String> uniqueStrings, final UniqueList<EnsembleMember> uniqueEnsembleMembers, final RowIndexRow rowIndexRow) throws Exception
	{
		assert indexFileLock.isHeldByCurrentThread();
		final SystemActivityDescriptor systemActivityDescriptor = rowIndexRow.taskRunDescriptor.getSystemActivityDescriptor();
		assert !systemActivityDescriptor.isTemporary() : rowIndexRow.taskRunDescriptor;
		assert systemActivityDescriptor.getType() != SystemActivityType.SSD : rowIndexRow.taskRunDescriptor;
		assert rowIndexRow.partitionIndex < 255 : rowIndexRow.partitionIndex;

		CacheFileUtils.writeCompressedInt(os, uniqueStrings.internIndexOf(systemActivityDescriptor.getIdPrefix()));
		os.writeInt(systemActivityDescriptor.getMainIntId());
		CacheFileUtils.writeCompressedInt(os, systemActivityDescriptor.getSubIntId());
		CacheFileUtils.writeCompressedInt(os, rowIndexRow.partitionIndex);
		os.writeInt(rowIndexRow.id);
		os.writeInt(uniqueStrings.internIndexOf(rowIndexRow.moduleInstanceId));
		if (rowIndexRow.ensembleMember == EnsembleMember.MAIN)
			os.writeInt(-1); // marker
		else
		{
			// The member's ids are interned into the string pool because
			// writeUniqueEnsembleMembers stores them as string indices and asserts they are
			// present.
			uniqueStrings.intern(rowIndexRow.ensembleMember.getEnsembleId());
			uniqueStrings.intern(rowIndexRow.ensembleMember.getId());
			os.writeInt(uniqueEnsembleMembers.internIndexOf(rowIndexRow.ensembleMember));
		}
		os.writeLong(rowIndexRow.time);
		os.writeLong(rowIndexRow.creationTime);
		os.writeLong(rowIndexRow.expiryTime);
		os.writeInt(rowIndexRow.synchLevel);
	}

	/**
	 * Writes the pool file under a transaction in the field order readPoolIndexFile expects. The
	 * stored row index length is later passed to truncateCacheFile, so bytes appended after this
	 * call are not read back, and the stored scan time and counts describe the same prefix.
	 */
	private void createPoolIndexFile(final UniqueList<String> uniqueStrings, final UniqueList<EnsembleMember> uniqueEnsembleMembers,
		final long lastScanTime, final int indexedRowsCount, final int compressedRowCount, final long indexFileSize, final long indexFileSizeAfterLastCompact) throws Exception
	{
		try (Transaction t = new Transaction();
			 FastDataOutputStream os = CacheFileUtils.createCompressedOutputStream(indexFileLock, dictionaryFile, t, "WarmStatesTablePoolCache",
				 "8.1", schemaModificationTime))
		{
			CacheFileUtils.writeUniqueStrings(os, uniqueStrings);
			writeUniqueEnsembleMembers(os, uniqueStrings, uniqueEnsembleMembers);
			assert !dataSource.getLocal().getLocal().isEmbedded() || lastScanTime != DateUtils.YEAR1900 : lastScanTime;
			// Keeps the value 1 across restarts; readPoolIndexFile turns a stored 1 back into
			// modificationTime 1.
			os.writeLong(modificationTime == 1 ? 1 : lastScanTime);
			os.writeInt(indexedRowsCount);
			os.writeInt(compressedRowCount);
			os.writeLong(indexFileSize);
			assert indexFileSizeAfterLastCompact != 0 : indexFileSizeAfterLastCompact;
			os.writeLong(indexFileSizeAfterLastCompact);

			t.commit();
		}
		rowIndexFileChanged = false;
	}

	/**
	 * Writes the member count, then the ensemble id and member id of each member as string pool
	 * indices.
	 */
	private static void writeUniqueEnsembleMembers(final FastDataOutputStream os, final UniqueList<String> uniqueStrings, final UniqueList<EnsembleMember> uniqueEnsembleMembers) throws IOException
	{
		os.writeInt(uniqueEnsembleMembers.size());
		uniqueEnsembleMembers.forEach(ensembleMember ->{
			assert ensembleMember != EnsembleMember.MAIN; // main is the default, not in the array
			writeString(os, uniqueStrings, ensembleMember.getEnsembleId());
			writeString(os, uniqueStrings, ensembleMember.getId());
		});
	}

	private static void writeString(final FastDataOutputStream os, final UniqueList<String> uniqueStrings, final String string) throws IOException
	{
		final int index = uniqueStrings.indexOf(string);
		assert index != -1;
		os.writeInt(index);
	}

	/**
	 * Resolves ids through this.uniqueStrings, so the string pool must already have been read from
	 * the same file.
	 */
	private UniqueList<EnsembleMember> readUniqueEnsembleMembers(final FastDataInputStream fs) throws Exception
	{
		final int size = fs.readInt();
		final UniqueList<EnsembleMember> uniqueEnsembleMemberList = EnsembleMember.clasz.newUniqueList();
		for(int i=0; i<size; i++)
		{
			final String ensembleId = uniqueStrings.get(fs.readInt());
			final String memberId = uniqueStrings.get(fs.readInt());
			uniqueEnsembleMemberList.add(new EnsembleMember(ensembleId, memberId, true));
		}
		return uniqueEnsembleMemberList;
	}

	/**
	 * Reads the pool file in the order createPoolIndexFile writes it, then truncates the row index
	 * file to the stored length and keeps the result in rowIndexFileTruncated.
	 */
	private void readPoolIndexFile() throws Exception
	{
		long truncateFileLength;
		try (FastDataInputStream is = CacheFileUtils.createCompressedInputStream(indexFileLock, dictionaryFile, "WarmStatesTablePoolCache",
			"8.1", schemaModificationTime))
		{
			uniqueStrings = CacheFileUtils.readUniqueStrings(is);
			uniqueEnsembleMembers = readUniqueEnsembleMembers(is);
			lastScanTime = is.readLong();
			indexedRowsCount.set(is.readInt());
			compressedRowCount = is.readInt();
			truncateFileLength = is.readLong();
			indexFileSizeAfterLastCompact = is.readLong();
			IOUtils.ensureEndReached(indexFile, is);
		}
		if (lastScanTime == 1)
			modificationTime = 1;

		rowIndexFileTruncated = CacheFileUtils.truncateCacheFile(indexFileLock, indexFile, truncateFileLength);
	}

	/**
	 * Resets every in-memory index value, deletes the pool file and starts a new compressed row
	 * index file with a new build transaction; lastScanTime YEAR1900 then makes continueScan
	 * rebuild from the whole table.
	 */
	private void clearIndexFiles() throws Exception
	{
		CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
		lastScanTime = DateUtils.YEAR1900;
		rowIndexOutputStream = null;
		uniqueStrings.clear();
		uniqueEnsembleMembers.clear();
		indexedRowsCount.set(0);
		compressedRowCount = 0;
		indexFileSizeAfterLastCompact = 0;
		FileUtils.deleteIfExists(dictionaryFile);
		unflushedRowIndexRows.clear();

		rowIndexTransaction = new Transaction();
		rowIndexOutputStream = CacheFileUtils.createCompressedOutputStream(indexFileLock, indexFile, null, "WarmStatesTableRowCache",
			"8.1", schemaModificationTime);
	}

	/**
	 * Rewrites the row index from the given in-memory states into a temporary file with fresh
	 * pools, all compressed, writes the matching pool file and replaces the index file. The
	 * finally block reopens the row index for appending and flushes rows queued meanwhile; on
	 * failure the temporary file is deleted and the current pools stay in use.
	 */
	@Override
	public void compactIndexFiles(final WarmStates warmStates) throws Exception
	{
		try (final AutoLock lock = indexFileLock.lockInterruptibly())
		{
			// Captured before the flush, so the pool file gets the scan time that held when
			// compaction began.
			final long lastScanTime = this.lastScanTime;
			flushRowIndexFile();
			CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
			rowIndexOutputStream = null;
			boolean ok = false;
			final File tmpFile = new File(indexFile + ".tmp");
			try
			{
				int rowCount = 0;
				final UniqueList<String> uniqueStrings = Clasz.strings.newUniqueList(1000);
				final UniqueList<EnsembleMember> uniqueEnsembleMembers = EnsembleMember.clasz.newUniqueList();
				try (Transaction t = new Transaction();
					FastDataOutputStream os = CacheFileUtils.createCompressedOutputStream(indexFileLock, tmpFile, t, "WarmStatesTableRowCache",
						"8.1", schemaModificationTime))
				{
					for (final WarmState warmState : (Iterable<WarmState>) warmStates)
					{
						if (warmState.getTaskRunDescriptor().getSystemActivityDescriptor().isTemporary())
							continue; // temporary warm states are not saved in index files
						assert warmState.getTaskRunDescriptor().getSystemActivityDescriptor().getType() != SystemActivityType.SSD : warmState.getTaskRunDescriptor();
						// Unsaved states have no database row yet; their records are queued when
						// addAll saves them.
						if (!warmState.isSaved()) // warm state is not written to db
							continue; // exclude files not yet saved, they are picked up when flushed to db
						appendRowIndexFile(os, uniqueStrings, uniqueEnsembleMembers, new RowIndexRow(warmState));
						rowCount++;
					}
					t.commit();
				}
				final long fileLength = CacheFileUtils.getFileLength(tmpFile);
				// write pool file and swap temp and index file

				createPoolIndexFile(uniqueStrings, uniqueEnsembleMembers, lastScanTime, rowCount, rowCount,
					fileLength, fileLength);
				FileUtils.move(tmpFile, indexFile, StandardCopyOption.REPLACE_EXISTING);
				indexedRowsCount.set(rowCount);
				compressedRowCount = rowCount;
				// The new pools replace the old ones only after the file swap, because later
				// appends must use the indices of the new file.
				this.uniqueStrings = uniqueStrings;
				this.uniqueEnsembleMembers = uniqueEnsembleMembers;
				this.indexFileSizeAfterLastCompact = fileLength;
				ok = true;
			}
			finally
			{
				if (!ok)
					FileUtils.deleteIfExists(tmpFile);
				rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, indexFile);
				flushRowIndexFile();
			}
		}
	}

	/**
	 * Appends only when more than 100 rows wait and the lock is free right now; tryLock returns
	 * null when another thread holds it, and the rows stay queued for a later flush.
	 */
	private void flushRowIndexFileWhenNeededAndPossible() throws Exception
	{
		if (unflushedRowIndexRows.size() <= 100)
			return;
		try (AutoLock autoLock = indexFileLock.tryLock())
		{
			if (autoLock == null)
				return;
			flushRowIndexFile();
		}
	}

	/**
	 * Drains the whole queue into the row index; the caller must hold indexFileLock.
	 */
	private void flushRowIndexFile() throws Exception
	{
		assert indexFileLock.isHeldByCurrentThread();
		RowIndexRow rowIndexRow;
		while ((rowIndexRow = unflushedRowIndexRows.poll()) != null)
		{
			appendRowIndexFile(rowIndexOutputStream, uniqueStrings, uniqueEnsembleMembers, rowIndexRow);
			rowIndexFileChanged = true; // write pool file when closing index files
			indexedRowsCount.getAndIncrement();
		}
	}

	/**
	 * Returns at once when the row index was never opened or is already closed. Flushes queued
	 * rows, closes the row index, writes the pool file if records were added outside a build, and
	 * deletes the temporary warm state files. Failures are logged, not thrown.
	 */
	@Override
	public void close()
	{
		if (rowIndexOutputStream == null)
			return;
		try (final AutoLock lock = indexFileLock.lockInterruptibly())
		{
			flushRowIndexFile();
			CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
			rowIndexOutputStream = null;

			if (rowIndexFileChanged && rowIndexTransaction == null)
				createPoolIndexFile(uniqueStrings, uniqueEnsembleMembers, lastScanTime, indexedRowsCount.get(),
					compressedRowCount, CacheFileUtils.getFileLength(indexFile), indexFileSizeAfterLastCompact);
			// cleanup temporary files
			for (final File file : temporaryLargeWarmStates.values())
			{
				try
				{
					FileUtils.deleteIfExists(file);
				}
				catch (final IOException e)
				{
					log.error("Can not delete %s %s", file, e);
				}
			}
			temporarySmallWarmStates.close();
		}
		catch (final Exception e)
		{
			log.error(e);
		}
	}

	/**
	 * Deletes zip files in the blob dir that are more than one hour old, carry this master
	 * controller's name prefix, do not start with the prefix of one of its running task runs, and
	 * do not belong to a warm state in memory. Names are compared in upper case; failed deletes
	 * are only logged.
	 */
	@Override
	public void cleanUpBlobDir(final TaskRunDescriptors taskRunDescriptors, final WarmStates memoryWarmStates, final String masterControllerId)
	{
		Arguments.require.notNull(memoryWarmStates).notNull(masterControllerId);
		if (blobDir == null)
			return; // nothing to do when warm states are not saved in zip files
		final long now = System.currentTimeMillis();
		final File[] obsoleteZipFiles = blobDir.listFiles(FileUtils.getExtFilter("zip"));
		if (obsoleteZipFiles == null)
		{
			log.warn("%s not reachable, cleanup is performed next time", blobDir);
			return;
		}
		if (obsoleteZipFiles.length == 0)
		{
			log.debug("%s is empty", blobDir);
			return;
		}
		final String[] runningTaskRunZipFilePrefixes = getRunningTaskRunZipFilePrefixes(taskRunDescriptors, masterControllerId);
		// For example master controller "mc1" gives prefix "MC1_".
		final String zipFilePrefix = FileUtils.replaceInvalidFileNameChars(masterControllerId, '_').toUpperCase() + "_"; // zip file starts with "<mc>_<taskRunId>_...".toUpperCase
		final Map<String, File> obsoleteZipFilesMap = new HashMap<String, File>(obsoleteZipFiles.length);
		for (final File obsoleteZipFile : obsoleteZipFiles)
		{
			if (now - obsoleteZipFile.lastModified() < 3600000L)
				continue; // skip files created or modified in the last hour
			final String obsoleteZipFileName = obsoleteZipFile.getName().toUpperCase();
			if (!obsoleteZipFileName.startsWith(zipFilePrefix))
				continue; // created by other master controller
			if (!startsWithAnyPrefix(obsoleteZipFileName, runningTaskRunZipFilePrefixes))
				obsoleteZipFilesMap.putIfAbsent(obsoleteZipFileName, obsoleteZipFile);
		}
		if (obsoleteZipFilesMap.isEmpty())
		{
			log.debug("%s contains only files created/modified in the last hour", blobDir);
			return;
		}
		// remove files of the warm states in memory, rest is obsolete
		for (WarmState warmState : (Iterable<WarmState>) memoryWarmStates)
			obsoleteZipFilesMap.remove(getZipFileName(warmState).toUpperCase());

		if (obsoleteZipFilesMap.isEmpty())
		{
			log.debug("No obsolete warm state files found");
			return;
		}
		for (final File obsoleteZipFile : obsoleteZipFilesMap.values())
		{
			try
			{
				FileUtils.deleteIfExists(obsoleteZipFile);
				log.info("Deleted %s", obsoleteZipFile);
			}
			catch (final IOException e)
			{
				log.warn("Failed to delete %s", obsoleteZipFile);
			}
		}
	}

	private static boolean startsWithAnyPrefix(final String fileName, final String[] prefixes)
	{
		for (final String prefix : prefixes)
			if (fileName.startsWith(prefix))
				return true;
		return false;
	}

	/**
	 * Builds one upper-case prefix per task run of this master controller that is neither
	 * completed nor terminated; for example "mc1" and run "abc" give "MC1_ABC_".
	 */
	private static String[] getRunningTaskRunZipFilePrefixes(final TaskRunDescriptors taskRunDescriptors, final String masterControllerId)
	{
		final List<String> prefixes = new ArrayList<String>();
		for (final TaskRunDescriptor descriptor : taskRunDescriptors)
		{
			if (descriptor.getStatus().isCompletedOrTerminated() || !TextUtils.equals(descriptor.getMasterControllerId(), masterControllerId))
				continue;
			// file name starts with mc_taskRunId_
			prefixes.add(FileUtils.replaceInvalidFileNameChars(masterControllerId + "_" + descriptor.getId()+"_", '_').toUpperCase());
		}
		return Clasz.strings.newArrayFrom(prefixes);
	}

	private File getZipFile(final WarmState warmState)
	{
		return new File(blobDir, getZipFileName(warmState));
	}

	/**
	 * Joins master controller id, task run id, partition when it is not -1, state id, module
	 * instance id and the formatted state time with '_', adds ".zip" and replaces characters
	 * invalid in file names with '_'; for example "mc1_r7_2_5_Sobek_<time>.zip".
	 */
	private String getZipFileName(final WarmState warmState)
	{
		// zipFileDateFormat is instance variable so not thread safe, synchronize
		String dateString;
		synchronized (zipFileDateFormat)
		{
			dateString = zipFileDateFormat.format(warmState.getTime());
		}
		final List<Object> nameElements = new ArrayList<Object>();
		nameElements.add(warmState.getTaskRunDescriptor().getMasterControllerId());
		nameElements.add(warmState.getTaskRunDescriptor().getId());
		if (warmState.getPartition() != -1) // only for partitioned runs
			nameElements.add(warmState.getPartition());
		nameElements.add(warmState.getId());
		nameElements.add(warmState.getModuleInstanceId());
		nameElements.add(dateString);
		return FileUtils.replaceInvalidFileNameChars(TextUtils.join(nameElements, ('_'), (char) 0) + ".zip", '_');
	}

	@Override
	public File getBlobDir()
	{
		return blobDir;
	}

	/**
	 * Checks that the index covers the table: first reports temporary states, then reads every
	 * row's key columns and passes it to back.found with Long.MIN_VALUE times and synch level -1.
	 * A row for which found returns false counts as missing unless the next continueScan would
	 * pick it up; with forceFullScan the start time is Long.MAX_VALUE. Returns true when no row is
	 * missing.
	 */
	@Override
	public boolean forEach(final TaskRunDescriptors taskRunDescriptors, final ScanCallBack back, final boolean printDetails, final boolean forceFullScan) throws Exception
	{
		// first report the temporary warm states from memory
		WarmStateUtils.forEach(back, temporaryLargeWarmStates.keySet());
		WarmStateUtils.forEach(back, temporarySmallWarmStates);
		if (printDetails)
			log.info("Validate warm states index started");
		final long startTime = forceFullScan ? Long.MAX_VALUE : lastScanTime - dataSource.getLocal().getToleranceMillis();

		return (Boolean) dataSource.getLocal().parse("SELECT stateId, moduleInstanceId, taskRunId, [localModificationTime][localAvailableTime] FROM WarmStates",
			set ->
			{
				int totalRowCount = 0;
				int missingRowCount = 0;
				String firstDatabaseTaskRunThatIsMissingInIndex = null;

				while (set.next())
				{
					try
					{
						final String taskRunIdField = set.getString("taskRunId");
						final int stateId = FewsSqlUtils.readStringAsInt(set, "stateId");
						final String moduleInstanceIdField = set.getString("moduleInstanceId"); // moduleInstanceId
						final String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(taskRunIdField);
						final TaskRunDescriptor descriptor = taskRunDescriptors.get(taskRunId);
						// Rows of unknown task runs, and partitions at or above Short.MAX_VALUE,
						// are left out of the counts.
						if (descriptor == null)
							continue;
						short partition = TaskRunIdDecorationUtils.getPartition(taskRunIdField, taskRunId);
						if (partition >=Short.MAX_VALUE)
						{
							log.error("Max ensemble partition is %s", Short.MAX_VALUE);
							continue;
						}
						final int index = moduleInstanceIdField.indexOf('$');
						final String moduleInstanceId = TextUtils.intern(index == -1 ? moduleInstanceIdField : moduleInstanceIdField.substring(0, index), uniqueStrings);
						final EnsembleMember ensemble = getEnsemble(moduleInstanceIdField, index);
						final boolean added = back.found(descriptor, partition, stateId, moduleInstanceId, ensemble, Long.MIN_VALUE, Long.MIN_VALUE, Long.MIN_VALUE, -1, false);
						FewsSqlUtils.markLocalModificationTimeUsed(set);
						if (!added && FewsSqlUtils.isVisibleOnNextContinueScan(set, startTime))
							continue;
						totalRowCount++;
						if (!added)
						{
							missingRowCount++;
							if (firstDatabaseTaskRunThatIsMissingInIndex == null)
								firstDatabaseTaskRunThatIsMissingInIndex = taskRunId;
						}
					}
					catch (final Exception e)
					{
						set.error(e);
					}
				}
				if (missingRowCount == 0)
				{
					if (printDetails)
						log.info("All %d warm state rows are available in the index", totalRowCount);
					return true;
				}
				log.error("DataStore.Error: %d of %d database warm state rows are missing in the index file  (first missing %s)",
					missingRowCount, totalRowCount, firstDatabaseTaskRunThatIsMissingInIndex);
				return false;
			}
		);
	}

    /**
     * Deletes each saved, non-temporary state by its decorated task run id and state id and
     * commits once after all deletes; zero or several deleted rows are logged as errors.
     */
    @Override
    public void delete(final WarmState[] warmStates) throws Exception
    {
        dataSource.execute("DELETE FROM WarmStates WHERE taskRunId = ? AND stateId = ?",
            (connection, statement) ->
            {
                for (final WarmState warmState : warmStates)
                {
                    if (warmState.getTaskRunDescriptor().isTemporary() || !warmState.isSaved())
                        continue;
                    statement.setString("taskRunId", TaskRunIdDecorationUtils.decorate(warmState.getTaskRunDescriptor().getId(),
                        warmState.getPartition(), warmState.getTaskRunDescriptor().getSystemActivityDescriptor().getPartitionCount()));
                    statement.setInt("stateId", warmState.getId());
                    final int deleteCount = statement.executeUpdate();
                    if (deleteCount == 0)
                        log.error("Can not delete %s", warmState);
                    if (deleteCount > 1)
                        log.error("Multiple warmState deleted, multiple warmState share the same id %s", warmState);
                }
                FewsSqlUtils.commit(statement);
            });
    }

    /**
     * Removes every row of the table in one statement and logs the count.
     */
    @Override
    public void deleteAll() throws Exception
    {
        dataSource.execute("DELETE FROM WarmStates", (connection, statement) ->
        {
            final int deleteCount = statement.executeUpdate();
            FewsSqlUtils.commit(statement);
            log.info("%s warm states are deleted", deleteCount);
        });
    }


    public File getDictionaryFile()
	{
		return dictionaryFile;
	}

	public File getIndexFile()
	{
		return indexFile;
	}

	/**
	 * Callers that touch the index files should hold this lock, as the methods above do.
	 */
	public AutoLock getIndexFileLock()
	{
		return indexFileLock;
	}

	public long getIndexFileSizeAfterLastCompact()
	{
		return indexFileSizeAfterLastCompact;
	}

	// buffers a warm state in memory and switches to a streamed database blob when it becomes large
	private class WarmStateOutputStream extends OutputStream implements UnsavedBytes
	{
		/**
		 * Run once, at the switch to a database blob, before a connection is allocated.
		 */
		private final nl.ixvodex.util.function.Runnable<Exception> startStreamingRunnable;
		private ExtendedConnection connection = null; // dedicated connection for streamed blob
		private long size = 0; // number of bytes written

		/**
		 * Holds all bytes until the switch; null afterwards.
		 */
		private ChunkedByteArrayOutputStream byteArrayOutputStream = new ChunkedByteArrayOutputStream();
		/**
		 * Non-null once the stream switched to a blob on its dedicated connection.
		 */
		private Blob blob = null;
		/**
		 * Buffers writes into the blob; setParameters closes it and sets it to null before the
		 * blob is bound.
		 */
		private BufferedOutputStream blobOutputStream = null;
		private boolean closed = false;

		private WarmStateOutputStream(final nl.ixvodex.util.function.Runnable<Exception> startStreamingRunnable)
		{
			this.startStreamingRunnable = startStreamingRunnable;
		}

		/**
		 * The switch happens before the byte that would grow the buffer beyond 262144 bytes, and
		 * only when the data source supports blobs; otherwise the buffer keeps growing. Failures
		 * are wrapped in RuntimeException because this override declares no checked exceptions.
		 */
		@Override
		public void write(final int b)
		{
			if (blob == null && byteArrayOutputStream.size() + 1 > 262144L && dataSource.isBlobSupported())
				try
				{
					switchToBlob();
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}

			size++;
			if (blobOutputStream != null)
				try
				{
					blobOutputStream.write(b);

				}
				catch (IOException e)
				{
					throw new RuntimeException(e);
				}
			else
				byteArrayOutputStream.write(b);
		}

		/**
		 * For example 200000 buffered bytes plus a write of 100000 exceed 262144, so the stream
		 * switches first and the 100000 bytes go to the blob.
		 */
		@Override
		public void write(final byte[] data, final int offset, final int length)
		{
			if (blob == null && byteArrayOutputStream.size() + length > 262144L && dataSource.isBlobSupported())
				try
				{
					switchToBlob();
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}

			size += length;
			if (blobOutputStream != null)
				try
				{
					blobOutputStream.write(data, offset, length);

				}
				catch (IOException e)
				{
					throw new RuntimeException(e);
				}
			else
				byteArrayOutputStream.write(data, offset, length);
		}

		/**
		 * Order matters: the callback runs, a connection is allocated and obtained, the blob is
		 * created on it, and the buffered bytes are copied to the raw blob stream before later
		 * writes go through the buffered wrapper, so the bytes stay in sequence.
		 */
		private void switchToBlob() throws Exception
		{
			assert blob == null;
			startStreamingRunnable.run();
			dataSource.allocateConnectionsToCurrentThread(1, true, "upload warm state");
			connection = dataSource.getConnection(); // dedicated connection to upload blob to rdb
			blob = connection.createBlob();
			final OutputStream blobStream = blob.setBinaryStream(1);
			blobOutputStream = new BufferedOutputStream(blobStream);
			byteArrayOutputStream.writeTo(blobStream);
			byteArrayOutputStream = null; // all bytes are copied, next bytes are written to the blob stream
		}

		/**
		 * Only valid after close and when no blob was created; the bytes come from the in-memory
		 * buffer.
		 */
		private <E extends Throwable> void consume(final Consumer<InputStream, E> consumer) throws Exception, E
		{
			assert closed;
			assert blob == null;
			try (InputStream bais = byteArrayOutputStream.toInputStream())
			{
				consumer.accept(bais);
			}
		}

		/**
		 * Closing twice does nothing. Closes the blob stream, frees the blob, closes the dedicated
		 * connection and releases its allocation, and trims a remaining buffer.
		 */
		@Override
		public void close()
		{
			if (closed)
				return;
			ExceptionUtils.close(blobOutputStream);
			if (blob != null)
			{
				ExceptionUtils.close(blob::free);
			}
			if (connection != null)
			{
				connection.close();
				dataSource.deallocateConnectionsFromCurrentThread();
			}
			if (byteArrayOutputStream != null)
				byteArrayOutputStream.trimToSize();
			closed = true;
		}
	}

	/**
	 * Buffers a temporary-run warm state in memory and spills it to a temporary file, deleted on
	 * exit, once it would exceed 262144 bytes; it never touches the database.
	 */
	private final static class WarmStateTemporaryOutputStream extends OutputStream implements UnsavedBytes
	{
		private File temporaryFile = null;
		private BufferedOutputStream fileOutputStream = null;
		private ChunkedByteArrayOutputStream byteArrayOutputStream = new ChunkedByteArrayOutputStream();
		private boolean closed = false;

		@Override
		public void write(final int b)
		{
			if (temporaryFile == null && byteArrayOutputStream.size() + 1 > 262144L)
				try
				{
					switchToFile();
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}

			if (fileOutputStream != null)
				try
				{
					fileOutputStream.write(b);
				}
				catch (IOException e)
				{
					throw new RuntimeException(e);
				}
			else
				byteArrayOutputStream.write(b);
		}

		@Override
		public synchronized void write(final byte[] data, final int offset, final int length)
		{
			if (temporaryFile == null && byteArrayOutputStream.size() + length > 262144L)
				try
				{
					switchToFile();
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}

			if (fileOutputStream != null)
				try
				{
					fileOutputStream.write(data, offset, length);
				}
				catch (IOException e)
				{
					throw new RuntimeException(e);
				}
			else
				byteArrayOutputStream.write(data, offset, length);
		}

		/**
		 * Copies the buffered bytes into the new file, then routes later writes through a buffered
		 * stream on the same file.
		 */
		private void switchToFile() throws Exception
		{
			assert temporaryFile == null;
			temporaryFile = File.createTempFile("warmState", ".tmp");
			temporaryFile.deleteOnExit();
			final OutputStream fos = FileUtils.newOutputStreamForAppend(temporaryFile);
			byteArrayOutputStream.writeTo(fos);
			byteArrayOutputStream = null; // all bytes are copied, next bytes are written to the file stream
			fileOutputStream = new BufferedOutputStream(fos);
		}

		/**
		 * Closing twice does nothing; flushes and closes the file stream and trims a remaining
		 * buffer.
		 */
		@Override
		public void close()
		{
			if (closed)
				return;
			ExceptionUtils.close(fileOutputStream);
			if (byteArrayOutputStream != null)
				byteArrayOutputStream.trimToSize();
			closed = true;
		}

		/**
		 * Only valid after close and when the stream never spilled to a file.
		 */
		private <E extends Throwable> void consume(final Consumer<InputStream, E> consumer) throws Exception, E
		{
			assert closed;
			assert temporaryFile == null;
			try (InputStream bais = byteArrayOutputStream.toInputStream())
			{
				consumer.accept(bais);
			}
		}
	}

	// writes a warm state to a temporary file in the blob dir, moved to its zip file name when added
	private static final class WarmStateZipFileOutputStream extends BufferedOutputStream implements UnsavedBytes
	{
		/**
		 * Temporary file in the blob dir; set to null by closeZipFiles once moved to its zip name.
		 */
		private File file;

		private WarmStateZipFileOutputStream(final File file) throws IOException
		{
			super(FileUtils.newOutputStream(file));
			this.file = file;
		}
	}
}
