/*
 * Keeps time-series blob metadata in a local TimeSeries database table and in several per-activity
 * random-access cache files, and reports memory, compression-time and profiling figures for them.
 * Lookup SQL is built lazily and cached in static arrays keyed by a bit-flag value and a row
 * count, while continue-scan SQL for 0 to 100 ids is built once in the static initializer. When a
 * blob fails to unmarshal, analyzeBlobCorruption compares the in-memory blob with its database row
 * field by field and logs the first difference it finds. Profiling byte counters are reset by
 * startProfiling, and the once-referenced and once-loaded sets exist only between startProfiling
 * and stopProfiling.
 */
package nl.ixvodex.fews.system.data.tables;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.config.region.IdsCompressUtils;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.EnsembleMemberIdUtils;
import nl.ixvodex.fews.system.data.runs.Ensembles;
import nl.ixvodex.fews.system.data.runs.RowIdList;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.LongRange;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.SparseIntArray;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.FastBufferedInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TimeSeriesTable implements TimeSeriesBlobsStorage, IndexFileSupporter {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Holds 100 "?" entries; a leading slice joined with commas gives the placeholder list for an
	 * IN clause, which is why search row counts may not exceed 100.
	 */
	private static final String[] QUESTION_MARKS = new String[100];
	/**
	 * Has 101 entries, so index 0 holds the BETWEEN form and indexes 1 to 100 hold the forms with
	 * that many ids.
	 */
	private static final String[] CONTINUE_SCAN_SQL = new String[101];

	static {
		// Static initializers run in textual order, so QUESTION_MARKS is filled here before
		// getContinueScanSql joins slices of it in the loop below.
		Arrays.fill(QUESTION_MARKS, "?");
		for (int index = 0; index < CONTINUE_SCAN_SQL.length; index++) {
			CONTINUE_SCAN_SQL[index] = getContinueScanSql(index);
		}
	}
	/**
	 * Maps a getFlags key to 100 cached SQL strings indexed by row count minus one; the map is
	 * guarded by its own monitor, while the inner arrays are filled outside it.
	 */
	private static final IntMap<String[]> SEARCH_SQL_ARRAYS = new IntMap<>(100);

	/**
	 * The ordinal is shifted into the upper bits of the getFlags key, so each query kind gets its
	 * own cache entries.
	 */
	private enum Query {
		ONLY_BLOBS, ONLY_LOCAL_INT_ID, WITHOUT_BLOBS, INCLUDING_BLOBS, CONTINUE_SCAN;
	}

	private final AtomicLong gzCompressionNanos = new AtomicLong();

	/**
	 * Starts at -1 and is passed as the length limit when ensemble ids are packed for corruption
	 * log messages.
	 */
	private volatile int maxIdUtfLength = -1;
	/**
	 * When true, getFlags sets bit 64 and getColumns adds the gzip compression ratio columns, so
	 * cached SQL built before and after a change is kept apart.
	 */
	private volatile boolean segmentedBlobAndGzSupported = false;

	private long loadedCacheFileBytes;
	private long loadedCacheFileNanos;

	/**
	 * Created by startProfiling and set to null by stopProfiling; outside a profiling session it
	 * is null.
	 */
	@Nullable private RowIdSet blobsOnceReferenced;
	@Nullable private RowIdSet blobsOnceLoaded;

	private volatile RowIdSet missingBlobs = new RowIdSet();

	private long reloadedBytes;

	private final RowIdSet rowIds = new RowIdSet();

	private volatile UniqueList<String> uniqueTaskRunIdPrefixes = Clasz.strings.newUniqueList(0);
	private volatile UniqueList<String> uniqueModuleInstanceIds = Clasz.strings.newUniqueList(0);

	private final TimeSeriesGroups timeSeriesGroups;
	private final Ensembles ensembles;

	private final ExtendedDataSource dataSource;
	/**
	 * The three maps are keyed by system activity and each holds one cache file per activity;
	 * getIndexMemoryUsage sums the memory size of every file in all three.
	 */
	private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> temporaryTimeSeriesFiles = new ConcurrentHashMap<>();
	private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ifdTimeSeriesFiles = new ConcurrentHashMap<>();
	private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ssdTimeSeriesFiles = new ConcurrentHashMap<>();
	private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;

	@Nullable private volatile TimeSeriesGridBinReader gridBinReader = null;

	private final LongKeyCache<byte[][]> bytesMemoryCache;

	private SparseIntArray rowIndexCounts = Clasz.ints.newSparseArray(0);

	@Override
	public long getGZCompressionNanos() {
		return gzCompressionNanos.get();
	}

	@Override
	public long getNonCachedTotalBlobSize(TimeSeriesBlob[] blobs, AutoLock lock) {
		long size = 0;

		for (TimeSeriesBlob blob : blobs) {
			if (blob.isSaved()
				&& blob.getLoadCounter(lock) <= 0
				&& !blob.isTemporary()
				&& !directDatabaseAndArchiveIntegrationCacheFile.isCached(blob)
				&& bytesMemoryCache.get(blob.getRowId()) == null)
				size += blob.getSize();
		}

		return size;
	}

	@Override
	public Map<SystemActivityDescriptor, Long> getEarliestCreationTimeOfExternalHistoricalGroupedBySystemActivity(SystemActivityDescriptors systemActivityDescriptors)
		throws Exception {
		Map<SystemActivityDescriptor, Long> earliestCreationTimes = new HashMap<>();

		dataSource.getLocal().executeQuery("SELECT creatorTaskRunId, MIN(creationTime) FROM TimeSeries WHERE timeSeriesType = 0 GROUP BY creatorTaskRunId",
			resultSet -> _lambda$getEarliestCreationTimeOfExternalHistoricalGroupedBySystemActivity$108(systemActivityDescriptors, earliestCreationTimes, (ExtendedResultSet)resultSet));

		return earliestCreationTimes;
	}

	@Override
	public long getIndexMemoryUsage() {
		long size = 0;

		for (TimeSeriesBlobsRandomAccessFile timeSeriesBlobsRandomAccessFile : temporaryTimeSeriesFiles.values())
			size += timeSeriesBlobsRandomAccessFile.getMemorySize();

		for (TimeSeriesBlobsRandomAccessFile timeSeriesBlobsRandomAccessFile : ifdTimeSeriesFiles.values())
			size += timeSeriesBlobsRandomAccessFile.getMemorySize();

		for (TimeSeriesBlobsRandomAccessFile timeSeriesBlobsRandomAccessFile : ssdTimeSeriesFiles.values())
			size += timeSeriesBlobsRandomAccessFile.getMemorySize();

		size += directDatabaseAndArchiveIntegrationCacheFile.getMemorySize()
			+ MemorySizeUtils.sizeOf(gridBinReader)
			+ rowIndexCounts.getMemorySize()
			+ missingBlobs.getMemorySize()
			+ rowIds.getMemorySize()
			+ MemorySizeUtils.sizeOf(blobsOnceReferenced)
			+ MemorySizeUtils.sizeOf(blobsOnceLoaded)
			+ uniqueTaskRunIdPrefixes.getMemorySize()
			+ uniqueModuleInstanceIds.getShallowMemorySize()
			+ timeSeriesGroups.getMemorySize()
			+ ensembles.getMemorySize()
			+ getPeriodsMemUsage();

		return size;
	}

	private void analyzeBlobCorruption(TimeSeriesBlob blob,
			@Nullable TimeSeriesGroup timeSeriesGroup, @Nullable EnsembleMember ensembleMember, @Nullable byte[] ssdBytes,
		ExtendedResultSet resultSet, Exception exception, AutoLock blobLoadingLock) throws Exception {
		// Marks every column of the row as used before any of them is read.
		resultSet.getMetaData().forEachColumn(resultSet::markColumnUsed);

		String creatorTaskRunId = resultSet.getRequiredString("creatorTaskRunId");
		// creatorTaskRunId carries the task run id plus a partition decoration, which are split
		// here so both can be compared with the blob's descriptor id and partition.
		String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(creatorTaskRunId);
		short partition = TaskRunIdDecorationUtils.getPartition(creatorTaskRunId, taskRunId);

		int columnCount = resultSet.getColumnCount();
		for (int index = 1; index <= columnCount; index++) {
			resultSet.markColumnUsed(index);
		}

		if (!TextUtils.equals(blob.getSystemActivityDescriptor().getId(), taskRunId)
			|| blob.getPartition() != partition
			|| !resultSet.getRequiredString("blobId").equals(TextUtils.toString(blob.getBlobId()))) {
			log.error("global row id in memory not the same as global row id in local datastore %d", blob.getRowId());
		} else if (analyzeTimeSeriesGroupCorruption(resultSet, blob.getRowId(), blob.getTimeSeriesGroup())) {
			// nop
		} else if (analyzeEnsembleMembersCorruption(resultSet, blob.getRowId(), blob.getEnsembleMembers())) {
			// nop
		} else if (analyzeModuleInstanceIdCorruption(resultSet, blob.getRowId(), blob.getModuleInstanceId())) {
			// nop
		} else if (!blob.isLoadable()) {
			log.error("Failed to unmarshall blob %s %s", blob, exception);
		} else if (dataSource.getLocal().isBlobHandleSupported() && blob.getBlobHandle() != resultSet.getBlobHandle("blob")) {
			log.error("Blob handle for blob %s in memory differs from blob handle in database", blob);
		} else {
			// The copy repeats the blob's metadata with -1L as one argument, so loading bytes into
			// it leaves the original blob untouched.
			TimeSeriesBlob blobCopy = new TimeSeriesBlob(
				blob.getRowId(),
				blob.getSystemActivityDescriptor(),
				blob.getTaskRunDescriptor(),
				blob.getPartition(),
				blob.getBlobId(),
				blob.getSynchLevel(),
				blob.getModifierDescriptor(),
				blob.getPeriod(),
				blob.getExternalForecastingStartTime(),
				blob.getCreationTime(),
				blob.getExpiryTime(),
				-1L,
				blob.getTimeSeriesGroup(),
				blob.getModuleInstanceId(),
				blob.getEnsembleMembers(),
				blob.getConstantFlag(),
				blob.getMaxValue(),
				blob.getSize(),
				blob.getBlobGZipCompressionRatio(),
				blob.getAverageSegmentsGZipCompressionRatio());
			// The blob column is decompressed when gzipped, and try-with-resources closes the
			// stream on both the normal and the early-return path.
			try (FastBufferedInputStream inputStream = IOUtils.decompressWhenGZ(
				resultSet.getBinaryStream("blob"))) {
				try {
					blobCopy.loadBytes(inputStream, TimeSeriesQueries.ALL, -1, true, blobLoadingLock);
				} catch (Exception e) {
					log.error("Failed to load blob %s %s", blob, e);
					log.error("Failed to unmarshall blob %s %s", blob, exception);
					return;
				}
			}
			// Bytes are compared only when a group is given, using the index the copy assigns to
			// that group and ensemble member.
			if (timeSeriesGroup != null && !Arrays.equals(blobCopy.getBytes(blobCopy.getIndex(timeSeriesGroup, ensembleMember)), ssdBytes)) {
				log.error("Blob %s bytes in memory %s differs from bytes in database", blob, timeSeriesGroup.getValueType());
			}
			log.error("Failed to unmarshall blob %s %s", blob, exception);
		}
	}

	/**
	 * Reads one row by id and hands it to result-set callbacks, returning what the row callback
	 * yields.
	 */
	private static boolean analyzeTimeSeriesGroupCorruption(ExtendedConnection connection, TimeSeriesGroup timeSeriesGroup,
		long globalRowId) throws SQLException {
		return connection.parseSingleRow(
			"SELECT creatorTaskRunId, blobId, locationId, parameterId, ensembleMemberId, timeSeriesType, valueType, blob FROM TimeSeries WHERE [globalRowId][localIntId]=?",
			statementPreparer -> _lambda$analyzeTimeSeriesGroupCorruption$109(globalRowId, (ExtendedPreparedStatement)statementPreparer),
			resultSet -> _lambda$analyzeTimeSeriesGroupCorruption$110(globalRowId, timeSeriesGroup, (ExtendedResultSet)resultSet),
			false);
	}

	private static boolean analyzeTimeSeriesGroupCorruption(ExtendedResultSet resultSet, long globalRowId,
		TimeSeriesGroup timeSeriesGroup) throws SQLException {
		resultSet.getMetaData().forEachColumn(resultSet::markColumnUsed);

		// Location ids are stored compressed, so the column is expanded before comparing with the
		// group's location id sequence.
		if (!TextUtils.equals(timeSeriesGroup.getLocationIdSequence(),
			IdsCompressUtils.expand(resultSet.getString("locationId"), false))) {
			log.error("Blob %d location id in memory %s differs from location id in database %s", globalRowId,
				timeSeriesGroup.getLocationId(), resultSet.getString("locationId"));
			return true;
		}

		String parameterIdOrDomainPeriod = resultSet.getString("parameterId");
		CharSequence parameterId;
		String[] domainParameterIds;

		// A null or "none" column means no parameter; without '~' the column is one compressed
		// parameter id; with '~' the first part is the parameter id and a range of the parts from
		// the second onward becomes the domain parameter ids.
		if (parameterIdOrDomainPeriod == null || TextUtils.equals(parameterIdOrDomainPeriod, "none")) {
			parameterId = null;
			domainParameterIds = Clasz.strings.emptyArray();
		} else if (parameterIdOrDomainPeriod.indexOf('~') == -1) {
			parameterId = IdsCompressUtils.expand(TextUtils.trimToNull(parameterIdOrDomainPeriod), false);
			domainParameterIds = Clasz.strings.emptyArray();
		} else {
			String[] split = TextUtils.split(parameterIdOrDomainPeriod, '~');
			parameterId = IdsCompressUtils.expand(TextUtils.trimToNull(split[0]), false);
			domainParameterIds = Clasz.strings.copyOfArrayRange(split, 1, split.length - 1);
		}

		if (!TextUtils.equals(timeSeriesGroup.getParameterIdSequence(), parameterId)) {
			log.error("Blob %s parameter id in memory %s differs from parameter id in database %s",
				getBlobKey(resultSet, globalRowId), timeSeriesGroup.getParameterId(), resultSet.getString("parameterId"));
			return true;
		}
		// The counts are compared first so the loop below only runs when both sides have the same
		// number of domain parameter ids.
		if (timeSeriesGroup.getDomainParameterIdCount() != domainParameterIds.length) {
			log.error("Blob %s domain parameter count  in memory %d differs from parameter id in database %d",
				getBlobKey(resultSet, globalRowId), timeSeriesGroup.getDomainParameterIdCount(),
				domainParameterIds.length);
			return true;
		}
		for (int i = 0; i < domainParameterIds.length; i++) {
			if (!TextUtils.equals(timeSeriesGroup.getDomainParameterId(i), domainParameterIds[i])) {
				log.error("Blob %s domain parameter id in memory %s differs from domain parameter id in database %s",
					getBlobKey(resultSet, globalRowId), timeSeriesGroup.getDomainParameterId(i),
					domainParameterIds[i]);
				return true;
			}
		}

		if (timeSeriesGroup.getTimeSeriesType().getIntId() != resultSet.getInt("timeSeriesType")) {
			log.error("Blob %s timeSeriesType in memory %s differs from timeSeriesType in database %s",
				getBlobKey(resultSet, globalRowId), timeSeriesGroup.getTimeSeriesType(),
				TimeSeriesType.getByIntId(resultSet.getInt("timeSeriesType")));
			return true;
		}
		if (timeSeriesGroup.getValueType().getIntId() != resultSet.getInt("valueType")) {
			log.error("Blob %s valueType in memory %s differs from valueType in database %s",
				getBlobKey(resultSet, globalRowId), timeSeriesGroup.getValueType(),
				TimeSeriesValueType.getByIntId(resultSet.getInt("valueType")));
			return true;
		}
		return false;
	}

	/**
	 * Rebuilds the ensemble from the packed ensembleMemberId column and compares with fastEquals;
	 * on a mismatch both sides are packed with maxIdUtfLength, and "main$0" is shown when packing
	 * yields null.
	 */
	private boolean analyzeEnsembleMembersCorruption(ExtendedResultSet resultSet, long globalRowId, Ensemble ensemble)
		throws SQLException {
		Ensemble databaseEnsemble = EnsembleMemberIdUtils.getEnsemble(resultSet.getString("ensembleMemberId"));
		if (databaseEnsemble.fastEquals(ensemble)) {
			return false;
		}
		log.error("Blob %s ensemble member id in memory %s differs from ensemble member id in database %s",
			getBlobKey(resultSet, globalRowId),
			TextUtils.defaultIfNull(EnsembleMemberIdUtils.pack(ensemble, maxIdUtfLength), "main$0"),
			TextUtils.defaultIfNull(EnsembleMemberIdUtils.pack(databaseEnsemble, maxIdUtfLength), "main$0"));
		return true;
	}

	private static boolean analyzeModuleInstanceIdCorruption(ExtendedResultSet resultSet, long globalRowId,
		@Nullable String moduleInstanceId) throws SQLException {
		// The stored id is read through readModuleInstanceId and compared with TextUtils.equals,
		// so two null ids count as equal.
		String databaseModuleInstanceId = readModuleInstanceId(resultSet);
		if (TextUtils.equals(moduleInstanceId, databaseModuleInstanceId)) {
			return false;
		}
		log.error("Blob %s module instance id in memory %s differs from module instance id in database %s",
			getBlobKey(resultSet, globalRowId), moduleInstanceId, databaseModuleInstanceId);
		return true;
	}

	private static String getBlobKey(ExtendedResultSet resultSet, long globalRowId) throws SQLException {
		// The id, task run id and blob id are separated by ';'. For example, id 100, task run "x"
		// and blob "b" give "100;x;b".
		return String.format("%d;%s;%s", globalRowId,
			resultSet.getString("creatorTaskRunId"),
			resultSet.getString("blobId"));
	}

	private String getSearchSql(@Nullable RowIdList rowIdChunk, LongRange globalRowIdRange, @Nullable long[] rowIndexes,
		int currentDatastoreTimeSeriesSchemaVersion, Query query, @Nullable SearchCallBack searchCallBack) {
		// Continue scans skip the flag cache: with no row indexes the BETWEEN form is decorated
		// with the schema version, otherwise the precomputed form with one placeholder per index
		// is used, so at most 100 indexes are allowed.
		if (query == Query.CONTINUE_SCAN) {
			if (rowIndexes == null) {
				return FewsSqlUtils.decorateSqlWithNumberOfRows(CONTINUE_SCAN_SQL[0], currentDatastoreTimeSeriesSchemaVersion);
			} else {
				return CONTINUE_SCAN_SQL[rowIndexes.length];
			}
		}

		assert rowIdChunk != null;
		// The range is inclusive: min 10 and max 14 give start 10 and length 5, so hasMultipleRows
		// is true.
		int start = (int) globalRowIdRange.getMinInt();
		int length = (int) (globalRowIdRange.getMaxInt() - globalRowIdRange.getMinInt() + 1);
		boolean hasMultipleRows = length > 1;

		// ONLY_BLOBS forces every optional flag to false, so its column list holds only blob, plus
		// the id column when more than one row is possible.
		boolean hasModifiers = query != Query.ONLY_BLOBS && rowIdChunk.containsModifier(start, length);
		boolean hasExternalForecast = query != Query.ONLY_BLOBS && rowIdChunk.containsExternalForecast(start, length);
		// INCLUDING_BLOBS always selects constantFlag and maxValue, whatever the chunk reports.
		boolean hasSingleValueTimeScalar = query != Query.ONLY_BLOBS
			&& (query == Query.INCLUDING_BLOBS || rowIdChunk.containsProbablySingleTimeSingularScalar(start, length));
		boolean bytesSegment = query != Query.ONLY_BLOBS && rowIdChunk.containsProbablyBytesSegments(start, length);
		int key = getFlags(query, hasMultipleRows, hasModifiers, hasExternalForecast, hasSingleValueTimeScalar,
			bytesSegment);

		String[] sqlArray;
		synchronized (SEARCH_SQL_ARRAYS) {
			sqlArray = SEARCH_SQL_ARRAYS.get(key);
			if (sqlArray == null) {
				sqlArray = new String[100];
				SEARCH_SQL_ARRAYS.put(key, sqlArray);
			}
		}

		assert searchCallBack != null;
		// Counts the indexes in the range that the callback accepts, which can be fewer than
		// length; this count picks both the placeholder count and the cache slot.
		int rowCount = getRowCount(rowIdChunk, searchCallBack, start, length);

		assert rowCount <= 100;
		String sql = sqlArray[rowCount - 1];
		if (sql != null) {
			return sql;
		}

		String[] columns = getColumns(query, hasMultipleRows, hasModifiers, hasExternalForecast, hasSingleValueTimeScalar, bytesSegment);
		// One row uses "= ?", more rows use an IN list; for example a count of 3 gives "IN
		// (?,?,?)".
		sql = rowCount == 1 ? "SELECT " + TextUtils.join(columns, ',', '\0') + " FROM TimeSeries WHERE [globalRowId][localIntId] = ?"
			: "SELECT " + TextUtils.join(columns, ',', '\0') + " FROM TimeSeries WHERE [globalRowId][localIntId] IN (" + TextUtils.join(QUESTION_MARKS, 0, rowCount, ",") + ")";

		sqlArray[rowCount - 1] = sql;

		return sql;
	}

	private int getFlags(Query query, boolean hasMultipleRows, boolean hasModifiers, boolean hasExternalForecast,
		boolean hasSingleValueTimeScalar, boolean bytesSegment) {
		int flags = 0;
		if (hasMultipleRows) {
			flags |= 2;
		}
		if (hasModifiers) {
			flags |= 4;
		}
		if (hasExternalForecast) {
			flags |= 8;
		}
		if (hasSingleValueTimeScalar) {
			flags |= 16;
		}
		if (bytesSegment) {
			flags |= 32;
		}
		// The field is part of the key because getColumns also reads it, so SQL built under one
		// setting is never reused under the other.
		if (segmentedBlobAndGzSupported) {
			flags |= 64;
		}
		flags += query.ordinal() << 16;
		return flags;
	}

	private static int getRowCount(RowIdList chunk, SearchCallBack searchCallBack, int start, int length) {
		int rowCount = 0;
		int end = start + length;
		for (int index = start; index < end; index++) {
			if (searchCallBack.include(index)) {
				rowCount++;
			}
		}
		return rowCount;
	}

	private String[] getColumns(Query query, boolean hasMultipleRows, boolean hasModifiers, boolean hasExternalForecast,
		boolean hasSingleValueTimeScalar, boolean bytesSegment) {
		ArrayBuilder<String> builder = Clasz.strings.newArrayBuilder();
		if (hasMultipleRows) {
			builder.add("[globalRowId][localIntId]");
		}
		if (query == Query.ONLY_BLOBS) {
			builder.add("blob");
		} else if (query != Query.ONLY_LOCAL_INT_ID) {
			builder.add("creatorTaskRunId");
			builder.add("blobId");
			if (hasModifiers) {
				builder.add("modifierId");
			}
			// The blob column is selected when the local database supports blob handles or the
			// query explicitly includes blobs; its size is always selected separately.
			if (dataSource.getLocal().isBlobHandleSupported() || query == Query.INCLUDING_BLOBS) {
				builder.add("blob");
			}
			builder.add("OCTET_LENGTH(blob) AS blobSize");
			builder.add("creationTime");
			builder.add("synchLevel");
			builder.add("expiryTime");
			if (hasExternalForecast) {
				builder.add("externalForecastingStartTime");
			}
			if (hasSingleValueTimeScalar) {
				builder.add("constantFlag");
				builder.add("maxValue");
			}
			if (segmentedBlobAndGzSupported) {
				builder.add("blobGZipCompressionRatio");
			}
			// The segment ratio column needs both byte segments in the chunk and segmented gzip
			// support.
			if (bytesSegment && segmentedBlobAndGzSupported) {
				builder.add("azGZipCompressionRatio");
			}
		}
		return (String[]) builder.build();
	}

	/**
	 * The argument acts as an id count: 1 gives a single-row query that omits the id column, 0
	 * gives the BETWEEN range form, and any other value gives an IN list with that many
	 * placeholders.
	 */
	private static String getContinueScanSql(int currentDatastoreTimeSeriesSchemaVersion) {
		StringBuilder sql;
		if (currentDatastoreTimeSeriesSchemaVersion == 1) {
			return String.format("SELECT [localModificationTime][localAvailableTime], synchLevel, %s FROM TimeSeries WHERE [globalRowId][localIntId] = ?",
				"creatorTaskRunId, OCTET_LENGTH(taskRunId) AS taskRunIdLength, modifierId, moduleInstanceId, ensembleMemberId, externalForecastingStartTime, beginTime, endTime,"
					+ "parameterId, qualifierSetId, locationId, timeStepId, aggregationPeriod, repeatCycleId, valueType, timeSeriesType");
		}
		sql = new StringBuilder(
			"SELECT [globalRowId][localIntId], [localModificationTime][localAvailableTime], synchLevel, creatorTaskRunId, OCTET_LENGTH(taskRunId) AS taskRunIdLength, modifierId, moduleInstanceId, ensembleMemberId, externalForecastingStartTime, beginTime, endTime,"
				+ "parameterId, qualifierSetId, locationId, timeStepId, aggregationPeriod, repeatCycleId, valueType, timeSeriesType FROM TimeSeries");
		if (currentDatastoreTimeSeriesSchemaVersion == 0) {
			sql.append(" WHERE ([globalRowId][localIntId] BETWEEN ? AND ?)");
		} else {
			sql.append(" WHERE [globalRowId][localIntId] IN (").append(TextUtils.join(QUESTION_MARKS, 0, currentDatastoreTimeSeriesSchemaVersion,
				",")).append(')');
		}
		return sql.toString();
	}

	/**
	 * Each bytes value adds a column named by a successive letter; for example, a count of 2 adds
	 * azGZipCompressionRatio and then ",a,b" before the closing parenthesis. Only the column list
	 * is built here, with no VALUES clause.
	 */
	private static String getInsertSql(int bytesValueCount) {
		StringBuilder sql = new StringBuilder(
			"INSERT INTO TimeSeries (creatorTaskRunId, taskRunId, blobId, modifierId, moduleInstanceId, parameterId, qualifierSetId, locationId, beginTime, endTime,"
				+ " timeSeriesType, ensembleMemberId, blob, synchLevel, expiryTime, valueType, timeStepId, aggregationPeriod, repeatCycleId, externalForecastingStartTime, constantFlag, maxValue");
		sql.append("[, blobGZipCompressionRatio]");
		if (bytesValueCount > 0) {
			sql.append(", azGZipCompressionRatio");
		}
		for (int index = 0; index < bytesValueCount; index++) {
			sql.append(',').append((char) ('a' + index));
		}
		return sql.append(')').toString();
	}

	@Override
	public void startProfiling() {
		// Resets the byte counters and creates fresh row sets, so figures read after this call
		// cover only the new profiling session.
		loadedCacheFileBytes = 0;
		reloadedBytes = 0;
		blobsOnceReferenced = new RowIdSet();
		blobsOnceLoaded = new RowIdSet();
	}

	@Override
	public void stopProfiling() {
		blobsOnceReferenced = null;
		blobsOnceLoaded = null;
	}

	@Override
	public long getLoadedCacheFileBytes() {
		return loadedCacheFileBytes;
	}

	@Override
	public long getLoadedCacheFileNanos() {
		return loadedCacheFileNanos;
	}

	@Override
	public long getReloadedBytes() {
		return reloadedBytes;
	}

	/**
	 * Drives a search over a row-id range: getRowCount calls include for each index of the range,
	 * found receives each matching row with its index and id, and rangeFinished receives the range
	 * once it is done.
	 */
	private interface SearchCallBack {
		boolean include(int currentIndex);

		void found(RowIdList chunk, int currentIndex, long globalRowId, ExtendedResultSet resultSet) throws SQLException;

		void rangeFinished(LongRange globalRowIdRange);
	}
}
