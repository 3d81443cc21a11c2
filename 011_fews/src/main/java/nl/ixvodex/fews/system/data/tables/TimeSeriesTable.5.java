/*
 * Stores time series blobs as rows of the TimeSeries table, and writes temporary, IFD, SSD and
 * archive integration blobs to per-activity random access files instead. fullScanRow turns one
 * scanned result set row into a TimeSeriesBlob and hands it, with its blob stream when requested,
 * to a RowScanCallBack. addAll splits incoming blobs: the ones that use a temporary file are saved
 * first, then a second selection is inserted into the table, registered in rowIds, cached and
 * appended to the row index file. addAll may only run after the initial scan has finished. The
 * file maps and the memory caches are shared by these save paths.
 */
package nl.ixvodex.fews.system.data.tables;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.TouchedRows;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.RowIdList;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobUnsavedSegments;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.sql.BlobInputStream;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.ExtendedStatement;
import nl.ixvodex.sql.MemoryResultSetMetaData;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ReusableGZipInputStream;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.ChunkedByteArrayInputStream;
import nl.ixvodex.util.timeseries.TimeSeriesArray;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Storage of time series blobs in the TimeSeries database table, with temporary files for
 * temporary, IFD and SSD blobs.
 */
public class TimeSeriesTable implements TimeSeriesBlobsStorage, IndexFileSupporter {
	private static final Logger log = LogManager.getLogger();

	/**
	 * SQL insert statements indexed by the largest unsaved segment count among the blobs of one
	 * insert, as chosen in insertBlobs.
	 */
	private final String[] insertSql = new String[27];

	/**
	 * While false, fullScanRow takes the blob gzip compression ratio as 0 and does not read that
	 * column.
	 */
	private volatile boolean segmentedBlobAndGzSupported = false;

	/**
	 * When null, no record of once-loaded blobs is kept; addNonTemporaryBlobs adds new row ids
	 * only when it is set.
	 */
	private RowIdSet blobsOnceLoaded = null;
	private final RowIdSet rowIds = new RowIdSet();
	private final ExtendedDataSource dataSource;
	/**
	 * Row ids found to be corrupt; null means deleteDetectedCorruptBlobs has nothing to delete.
	 */
	private RowIdSet corruptRowIds = null;
	private boolean initialScanFinished = false;

	/**
	 * Random access files for temporary blobs, one per system activity, created lazily by
	 * getRandomAccessFile.
	 */
	private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> temporaryTimeSeriesFiles =
			new ConcurrentHashMap<>();
	private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ifdTimeSeriesFiles =
			new ConcurrentHashMap<>();
	private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ssdTimeSeriesFiles =
			new ConcurrentHashMap<>();
	private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;

	@SuppressWarnings("MismatchedQueryAndUpdateOfCollection")
	private final LongKeyCache<byte[][]> bytesMemoryCache;
	@SuppressWarnings("MismatchedQueryAndUpdateOfCollection")
	private final LongKeyCache<byte[][]>[] bytesSegmentsMemoryCache;
	/**
	 * Number of IFD files opened since the last mass close; incrementOpenIfdFilesCount closes them
	 * all once it passes 100.
	 */
	private int openIfdTimeSeriesFileCount = 0;

	/**
	 * Deletes each corrupt row with its own DELETE statement and returns the same set, or null
	 * when no corrupt rows were recorded.
	 */
	public RowIdSet deleteDetectedCorruptBlobs() throws Exception {
		final RowIdSet ids = corruptRowIds;
		if (ids == null)
			return null;

		ids.forEach(id -> dataSource
				.execute("DELETE FROM TimeSeries WHERE globalRowId=?", (BiConsumer) (connection,
				                                                                     statement) ->
						_lambda$deleteDetectedCorruptBlobs$21(id, (ExtendedConnection) connection,
								(ExtendedPreparedStatement) statement)));
		return ids;
	}

	/**
	 * Reads the columns of the current row for entry i of rowIds, validates them, and calls
	 * callBack.found once, unless the row is skipped: no system activity for the task run, no
	 * modifier descriptor, a missing task run close to expiry, or a corrupt row that could be
	 * resolved. Constraint violations raise SQLException.
	 */
	private void fullScanRow(final ExtendedResultSet rs,
	                         final TaskRunDescriptors taskRunDescriptors,
	                         final ModifierDescriptors modifierDescriptors,
	                         final RowIdList rowIds,
	                         final int i,
	                         final TimeSeriesBlobsStorage.RowScanCallBack callBack,
	                         final boolean getBlobs,
	                         final ReusableGZipInputStream axmlReader,
	                         final AutoLock reader) throws Exception {
		final long globalRowId = rowIds.getRowId(i);
		final TimeSeriesGroup timeSeriesGroup = rowIds.getTimeSeriesGroup(i);
		final String moduleInstanceId = rowIds.getModuleInstanceId(i);
		final Ensemble ensembleMembers = rowIds.getEnsembleMembers(i);
		final Period timeSeriesPeriod = rowIds.getPeriod(i);

		final String creatorTaskRunId = rs.getString("creatorTaskRunId");
		if (creatorTaskRunId == null)
			throw new SQLException("creatorTaskRunId == null, problem with constraints in database");

		// The decorated creatorTaskRunId yields the plain task run id plus the partition and
		// partition count of an ensemble split.
		final String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(creatorTaskRunId);
		final int partition = TaskRunIdDecorationUtils.getPartition(creatorTaskRunId, taskRunId);
		final int partitionCount = TaskRunIdDecorationUtils.getPartitionCount(creatorTaskRunId, taskRunId);

		SystemActivityDescriptor systemActivityDescriptor = taskRunDescriptors.getSystemActivityDescriptors().get(taskRunId);
		if (systemActivityDescriptor == null)
			// no system activity for this task run, skip the row
			return;

		final int blobId = FewsSqlUtils.readStringAsInt(rs, "blobId");
		if (blobId == -1)
			throw new SQLException("blobId == null, problem with constraints in database");

		final ModifierDescriptor modifierDescriptor = timeSeriesGroup.isModifier()
				? TableUtils.readModifierDescriptor(dataSource.getLocal(), rs, modifierDescriptors,
				systemActivityDescriptor, Long.MAX_VALUE) : ModifierDescriptor.NONE;
		if (modifierDescriptor == null)
			return;

		final int synchLevel = rs.getInt("synchLevel");

		TaskRunDescriptor taskRunDescriptor = taskRunDescriptors.get(systemActivityDescriptor);
		if (taskRunDescriptor == null)
			taskRunDescriptor = TaskRunDescriptor.NONE;

		// A known task run must have the same partition count as the one decoded from the row,
		// otherwise the ensemble partitions are inconsistent.
		if (taskRunDescriptor != TaskRunDescriptor.NONE &&
				taskRunDescriptor.getSystemActivityDescriptor().getPartitionCount() != partitionCount)
			throw new SQLException(String.format(
					"Inconsistent ensemble partitions  %s", taskRunId));

		long expiryTime = rs.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE);

		// A missing task run for a blob that needs a module run is skipped when the expiry lies
		// within one hour of server time, for example expiry 30 minutes from now; otherwise it is
		// an error.
		if (timeSeriesGroup.isModuleRunRequired() && taskRunDescriptor == TaskRunDescriptor.NONE) {
			if (Math.abs(expiryTime - dataSource.getLocal().getCurrentServerTime()) < 3600000L)
				return;
			throw new SQLException(String.format("Can not find task run for simulated forecast  %s for blob %d", taskRunId, blobId));
		}

		final long externalForecastingStartTime;
		if (timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime()) {
			externalForecastingStartTime = rs.getTimeStampAsMillis(
					"externalForecastingStartTime", Long.MIN_VALUE);
			if (externalForecastingStartTime == Long.MIN_VALUE && !timeSeriesGroup.isModifier())
				throw new SQLException("ExternalForecastingStartTime is required for external forecast blobs");
		} else externalForecastingStartTime = Long.MIN_VALUE;

		final long creationTimestamp = rs.getTimeStampAsMillis("creationTime");
		if (creationTimestamp == Long.MIN_VALUE)
			throw new SQLException("creationTimestamp == null, problem with constraints in database");

		final long l = rs.getLong("blobSize");
		int blobSize = (int) l;
		// A row counts as singular only with at most 8 bytes, a singular scalar or sample group,
		// exactly one ensemble member and no modifier; then the flag and max value are read even
		// without getBlobs.
		final boolean singularTimeSeries = blobSize <= 8 && timeSeriesGroup.isSingular() &&
				ensembleMembers.size() == 1 && timeSeriesGroup.getValueType().isScalarOrSample() &&
				!timeSeriesGroup.isModifier();

		// make sure column is included in partial memory result sets
		//noinspection ConstantConditions
		MemoryResultSetMetaData meta = (MemoryResultSetMetaData) rs.getMetaData();
		if (meta.containsColumn("maxValue")) rs.markColumnUsed("maxValue");
		if (meta.containsColumn("constantFlag")) rs.markColumnUsed("constantFlag");
		if (meta.containsColumn("blob")) rs.markColumnUsed("blob");

		byte constantFlag;
		float maxValue;
		if (getBlobs || singularTimeSeries) {
			// A null flag becomes 100, the value treated as no constant flag; a single-time
			// singular row must carry a real constant flag.
			constantFlag = (byte) rs.getInt("constantFlag");
			if (rs.wasNull())
				constantFlag = 100;
			else if (!TimeSeriesArray.isValidFlag(constantFlag))
				throw new SQLException(String.format("Invalid flag %s", constantFlag));
			if (singularTimeSeries && timeSeriesPeriod.containsSingleTime() && constantFlag == 100)
				throw new SQLException("Flag should be constant when there is only one value stored in a row");
			maxValue = (float) rs.getDouble("maxValue", Double.NaN);
		}
		else {
			constantFlag = 100;
			maxValue = Float.NaN;
		}

		// blobs of module runs do not outlive their task run
		if (timeSeriesGroup.isModuleRunRequired())
			expiryTime = Math.min(expiryTime, taskRunDescriptor.getExpiryTime());

		final long columnHandle;
		// Blobs of 0 or 1 byte get no column handle and are treated as empty.
		if (blobSize <= 1) {
			columnHandle = -1;
			blobSize = 0;
		}
		else if (rs.isBlobHandleSupported()) {
			columnHandle = rs.getBlobHandle("blob");
			if (columnHandle == -1)
				throw new SQLException(String.format("Blob handle not found for %d", globalRowId));
		}
		else
			columnHandle = -1;

		final byte blobGZipCompressionRatio = segmentedBlobAndGzSupported
				? rs.getByte("blobGZipCompressionRatio") : 0;

		// Scales the compressed size up to the uncompressed size; for example 300 bytes at ratio
		// 40 give 300 * 100 / 60 = 500. Ratios of 0 or 100 and above leave the size unchanged.
		if (blobGZipCompressionRatio > 0 && blobGZipCompressionRatio < 100)
			// estimate the uncompressed size from the compressed size
			blobSize = blobSize * 100 / (100 - blobGZipCompressionRatio);

		byte azGZipCompressionRatio = 0;
		//noinspection ConstantConditions
		meta = (MemoryResultSetMetaData) rs.getMetaData();
		// Older result sets may lack this column, in which case the ratio stays 0.
		if (meta.containsColumn("azGZipCompressionRatio"))
			azGZipCompressionRatio = rs.getByte("azGZipCompressionRatio", (byte) 0);

		final TimeSeriesBlob timeSeriesBlob;
		try {
			timeSeriesBlob = new TimeSeriesBlob(globalRowId,
					systemActivityDescriptor, taskRunDescriptor, partition, blobId, synchLevel, modifierDescriptor, timeSeriesPeriod,
					externalForecastingStartTime, creationTimestamp, expiryTime, columnHandle,
					timeSeriesGroup, moduleInstanceId, ensembleMembers, constantFlag, maxValue, blobSize,
					blobGZipCompressionRatio, azGZipCompressionRatio);
		}
		catch (Exception e) {
			// Construction failure means a corrupt row. For a memory result set both database
			// actions run through the data source; if the second one reports true the row is
			// skipped, otherwise an IOException is thrown.
			if (rs.isMemoryResultSet()) {
				// memory result set: handle the corrupt row directly in the database
				dataSource.execute(c -> _lambda$fullScanRow$23(globalRowId, c));
				if ((Boolean) dataSource.tryExecute(c -> _lambda$fullScanRow$24(timeSeriesGroup, globalRowId, c)))
					return;
				throw new IOException(String.format("Corrupted blob %s", e.getMessage()), e);
			}
			// duplicate global row ids may corrupt a blob, so check for them first
			final ExtendedConnection c1 = (ExtendedConnection) ObjectUtils.ignoreCloseable(
					((ExtendedStatement) ObjectUtils.ignoreCloseable(rs.getStatement())).getConnection());
			checkForDuplicateRowIds(c1, globalRowId, globalRowId);

			//noinspection deprecation
			if (analyzeTimeSeriesGroupCorruption(c1, timeSeriesGroup, globalRowId))
				return;
			throw new IOException(String.format("Corrupted blob %s", e.getMessage()), e);
		}

		// With a gzip ratio above 0 or a stream detected as gzip, the blob is decompressed into
		// memory chunks and the blob size is set to the uncompressed byte count before the
		// callback; otherwise the raw stream is passed. Without getBlobs, or for empty blobs, the
		// callback gets a null stream.
		if (getBlobs && blobSize != 0)
			try (final BlobInputStream blobIn = rs.getBinaryStream("blob")) {
				// the stream may be gzipped
				if (timeSeriesBlob.getBlobGZipCompressionRatio() > 0 || IOUtils.isGZipStream(blobIn)) {
					// decompress so the size is that of the uncompressed data
					axmlReader.setInputStream(blobIn);
					final byte[][] bytes = IOUtils.readChunks(axmlReader, 1024);
					timeSeriesBlob.setSize((int) ByteArrayUtils.countElements(bytes));
					callBack.found(rowIds, i, timeSeriesBlob, new ChunkedByteArrayInputStream(bytes), rs, reader);
				}
				else
					callBack.found(rowIds, i, timeSeriesBlob, blobIn, rs, reader);
			}
		else callBack.found(rowIds, i, timeSeriesBlob, null, rs, reader);
	}

	/**
	 * All blobs must be non-null and share one system activity descriptor. Temporary-file blobs
	 * are saved before the remaining selection is inserted into the table.
	 */
	@Override
	@SuppressWarnings("SimplifiableIfStatement")
	public void addAll(final TimeSeriesBlob[] blobs) throws Exception {
		//noinspection AccessStaticViaInstance
		Arguments.require.notNull(blobs).notContainsNull(blobs)
				.allEquals(blobs, TimeSeriesBlob::getSystemActivityDescriptor);
		ensureOpen();
		if (!initialScanFinished)
			throw new IllegalStateException("First call continueScan()");

		//noinspection AccessStaticViaInstance
		saveTemporaryBlobs(TimeSeriesBlob.clasz.newArrayFromWhere(blobs, TimeSeriesBlob::useTemporaryFile));
		//noinspection AccessStaticViaInstance
		addNonTemporaryBlobs(TimeSeriesBlob.clasz.newArrayFromWhere(blobs, blob -> _lambda$addAll$25(blob)));
	}

	/**
	 * Inserts in batch mode first and retries without batching; if the retry also fails, the
	 * original batch exception is rethrown. Only after a successful insert are the row ids made
	 * visible, the packed bytes cached, task run counts raised and the row index file appended.
	 */
	private void addNonTemporaryBlobs(final TimeSeriesBlob[] blobs) throws Exception {
		if (blobs.length == 0)
			return;

		try {
			insertBlobs(blobs, true);
		} catch (Exception exc) {
			try {
				insertBlobs(blobs, false);
				log.warn("Using batch mode failed, non batch mode used instead. %s", exc);
			} catch (Exception ex) {
				throw exc;
			}
		}

		// Allow now to find these blobs in the table
		synchronized (rowIds) {
			ObjectArrayUtils.forEach(blobs, blob -> _lambda$addNonTemporaryBlobs$26(blob));
		}
		// Single-element array through which cache reports the cache clear count, stored on the
		// blob and used to adjust that cache's memory size.
		final int[] id = new int[1];
		for (TimeSeriesBlob blob : blobs) {
			cache(blob, blob.getPackedBytes(), false, id);
			blob.setCacheClearCount(id[0]);
			// Removes the blob's loaded sub-blob and header memory from the cache accounting so
			// that memory is not counted twice.
			bytesMemoryCache.addMemorySize(id[0], -blob.getLoadedSubBlobsMemorySize() - blob.getLoadedHeaderMemorySize());
			if (blobsOnceLoaded != null)
				blobsOnceLoaded.add(blob.getRowId());
		}
		incrementBlobCount(blobs);
		if (log.isDebugEnabled())
			log.debug("Flushed blobs with global row ids %s", TextUtils.join(LongArrayUtils.box(TimeSeriesBlob.getRowIds(blobs)), ' '));
		appendRowIndexFile(blobs);
	}

	/**
	 * Picks the insert statement by the largest unsaved segment count over all blobs, so every
	 * blob in the statement fits its column set.
	 */
	private void insertBlobs(final TimeSeriesBlob[] blobs, final boolean allowBatch) throws Exception {
		final int j = TimeSeriesBlob.getMaxUnsavedSegmentCount(blobs);
		dataSource.execute(insertSql[j],
				(Consumer) statement -> _lambda$insertBlobs$27(blobs, j, allowBatch,
						(ExtendedPreparedStatement) statement));
	}

	/**
	 * Blobs without a task run (TaskRunDescriptor.NONE) do not count toward any task run.
	 */
	private static void incrementBlobCount(final TimeSeriesBlob[] blobs) {
		for (final TimeSeriesBlob blob : blobs) {
			final TaskRunDescriptor task = blob.getTaskRunDescriptor();
			if (task != TaskRunDescriptor.NONE)
				task.incrementTimeSeriesBlobCount();
		}
	}

	/**
	 * Blobs carry negative temporary row ids until insertion; each is replaced by the generated id
	 * looked up by its blob id, after the touched rows are validated.
	 */
	private static void applyGeneratedRowIds(final TimeSeriesBlob[] blobs, final TouchedRows ids)
			throws SQLException {
		ids.validate();
		for (final TimeSeriesBlob blob : blobs) {
			final long temporaryRowId = blob.getRowId();
			assert temporaryRowId < 0;
			final long rowId = ids.getRowId(blob.getBlobId());
			assert rowId >= 0;
			blob.setRowId(rowId);
		}
	}

	private void saveTemporaryBlobs(final TimeSeriesBlob[] blobs) throws Exception {
		for (TimeSeriesBlob blob : blobs) {
			final TimeSeriesBlobsRandomAccessFile file = getRandomAccessFile(blob);
			assert file != null;
			saveTemporaryBlob(file, blob);
		}
	}

	/**
	 * Checked in order: archive integration blobs go to the shared cache file, then temporary
	 * blobs, then IFD blobs of a temporary activity, then SSD blobs; anything else returns null.
	 */
	private TimeSeriesBlobsRandomAccessFile getRandomAccessFile(final TimeSeriesBlob blob)
			throws Exception {
		final SystemActivityType type = blob.getSystemActivityDescriptor().getType();
		if (type == SystemActivityType.ARCHIVE_INTEGRATION)
			return directDatabaseAndArchiveIntegrationCacheFile;
		else if (blob.isTemporary())
			return getRandomAccessFile(blob, "", temporaryTimeSeriesFiles);
		else if (type == SystemActivityType.IFD && blob.getSystemActivityDescriptor().isTemporary())
			return getRandomAccessFile(blob, "ifd", ifdTimeSeriesFiles);
		else if (type == SystemActivityType.SSD)
			return getRandomAccessFile(blob, "ssd", ssdTimeSeriesFiles);
		else
			return null;
	}

	/**
	 * Reuses the file already mapped for the blob's system activity, otherwise creates one in the
	 * temp dir named prefix, '_', the activity id with invalid file name characters replaced by
	 * '_', and ".tmp", for example "ssd_id.tmp".
	 */
	private TimeSeriesBlobsRandomAccessFile getRandomAccessFile(final TimeSeriesBlob blob,
	                                                            final String filePrefix,
	                                                            final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> files)
            throws Exception {
		final TimeSeriesBlobsRandomAccessFile existing = files.get(blob.getSystemActivityDescriptor());
		if (existing != null)
			return existing;

		final File intermediateFile = new File(SystemUtils.getTempDir(), filePrefix + '_' +
				FileUtils.replaceInvalidFileNameChars(blob.getSystemActivityDescriptor().getId(), '_') + ".tmp");
		// Counted before creation so that reaching the limit closes the existing IFD files first.
		if (filePrefix.equals("ifd"))
			incrementOpenIfdFilesCount();
		final TimeSeriesBlobsRandomAccessFile newFile = new TimeSeriesBlobsRandomAccessFile(intermediateFile,
				null, FewsSqlUtils.getGlobalRowIdRegenerationTime(dataSource.getLocal()));
		CollectionUtils.extend(files, blob.getSystemActivityDescriptor(), newFile);
		return newFile;
	}

	/**
	 * On the 101st open all IFD files are closed and the counter restarts at 1 for the file being
	 * opened; close errors are logged and do not stop the loop.
	 */
	private void incrementOpenIfdFilesCount() {
		openIfdTimeSeriesFileCount++;
		if (openIfdTimeSeriesFileCount <= 100)
			return;

		// reset counter to 1
		openIfdTimeSeriesFileCount = 1;
		// and close all
		for (TimeSeriesBlobsRandomAccessFile randomAccessFile : ifdTimeSeriesFiles.values())
			try {
				randomAccessFile.close();
			} catch (DataStoreException e) {
				log.error(e);
			}
	}

	/**
	 * A closed file can only be an IFD file closed by the open-file limit; reopening it counts as
	 * another open.
	 */
	private void saveTemporaryBlob(final TimeSeriesBlobsRandomAccessFile timeSeriesFile,
	                               final TimeSeriesBlob blob)
			throws Exception {
		if (timeSeriesFile.isClosed()) {
			assert timeSeriesFile.getBytesFile().getName().startsWith("ifd");
			incrementOpenIfdFilesCount();
			timeSeriesFile.reopen();
		}
		final TimeSeriesBlobUnsavedSegments unsavedSegments = blob.getUnsavedSegments();

		// Segment info is prefixed to the packed bytes before the main save, so the stored blob
		// records its segments.
		if (unsavedSegments != null)
			blob.prefixBytesWithSegmentInfoWhenNotAlreadyDone(unsavedSegments);
		timeSeriesFile.save(blob, blob.getPackedBytes());

		if (unsavedSegments == null)
			return;

		final char maxChar = unsavedSegments.getLastSegment();
		// Saves segments 'a' through the last segment letter, each also cached in the memory cache
		// for that letter, index i - 'a'.
		for (char i = 'a'; i <= maxChar; i++) {
			final byte[][] subSegment = unsavedSegments.getUncompressedSubSegments(i);
			timeSeriesFile.saveSegment(blob.getRowId(), i, subSegment);
			bytesSegmentsMemoryCache[i - 'a'].cache(blob.getRowId(), subSegment, MemorySizeUtils.sizeOf(subSegment));
		}
		// After saving, the segment compression ratio is set to 1 and the unsaved segments are
		// freed in favour of resources that read them back from this storage.
		blob.setAverageSegmentsGZipCompressionRatio((byte) 1);
		blob.freeUnsavedSegments(unsavedSegments
				.createResources(this, blob.getRowId(),
						blob.getSystemActivityDescriptor(), blob.getTaskRunDescriptor(), true));
	}

	/**
	 * Reads every row in the inclusive range rowIdFrom to rowIdTo; a DuplicateException from the
	 * row handler becomes an SQLException naming the repeated value. fullScanRow passes the same
	 * id twice to check a single row id.
	 */
	private static void checkForDuplicateRowIds(final ExtendedConnection c1, final long rowIdFrom, final long rowIdTo)
			throws SQLException {
		final RowIdSet dup = new RowIdSet(10);
		try {
			c1.executeQuery("SELECT [globalRowId][localIntId] " +
									"FROM TimeSeries WHERE [globalRowId][localIntId] BETWEEN ? AND ?",
					s -> _lambda$checkForDuplicateRowIds$28(rowIdFrom, rowIdTo, s),
					r -> _lambda$checkForDuplicateRowIds$30(dup, r));
		}
		catch (DuplicateException e) {
			throw new SQLException(String.format("Non unique global row id generated %s",
					e.getExistingValue()));
		}
	}
}
