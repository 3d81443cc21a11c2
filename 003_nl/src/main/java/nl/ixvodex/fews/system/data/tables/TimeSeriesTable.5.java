/*
 * Indexes time series blobs held in a database table by turning each result-set row into a time
 * series group, period, creator task run and a one-byte task run hash. The scanRow method chains
 * small readers, and any reader that returns null drops the row silently. The scan also shares
 * state with later lookups: it interns periods in uniquePeriods, records how recent rows are, and
 * marks task runs as locally available until the initial scan has finished. The get method needs
 * that initial scan to be complete. It resolves requested ids from temporary files first, then
 * fills the gaps by searching table rows without blob data and writing each match into its slot
 * through callbacks.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.ByteArrayInputStream;
import java.io.DataOutput;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.IdsCompressUtils;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.jdbc.msaccess.MsAccessExtendedDataSource;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMemberIdUtils;
import nl.ixvodex.fews.system.data.runs.LocalIntIdList;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.IntLongMap;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.ChunkedByteArrayInputStream;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedResultSet;
import org.apache.log4j.Logger;

public class TimeSeriesTable implements TimeSeriesBlobsStorage {
	private static final Logger log = Logger.getLogger(TimeSeriesTable.class);

	/**
	 * Ids in this set are removed from every get request before lookup, and the same set is handed
	 * to BlobUtils.cacheTableRowFile during row searches.
	 */
	private volatile IntSet missingBlobs = new IntSet();
	/**
	 * Running total of row sizes, without blob and group, for each blob whose reference
	 * markReferenceLoaded reports as newly loaded.
	 */
	private long reloadedBytes = 0;

	/**
	 * Highest localIntId seen in a scan whose localAvailableTime is more than 30 minutes before
	 * the connection creation time; stays -1 until such a row is seen.
	 */
	private volatile int atLeastHalfHourOldLocalIntId = -1;

	/**
	 * Interning list for periods: readPeriod returns the shared instance, and appendRowCache
	 * writes its index. It starts as null, so it must be assigned before any row is scanned.
	 */
	private volatile UniqueList<Period> uniquePeriods = null;

	private final TimeSeriesGroups timeSeriesGroups;
	private final ExtendedDataSource dataSource;

	/**
	 * A single mutable filter that readTimeSeriesGroup refills for each row before the group
	 * lookup, so successive lookups overwrite it.
	 */
	private final TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter = new TimeSeriesGroup.TimeSeriesGroupFilter();
	/**
	 * While false, get throws, and scanned task runs are marked as locally available; once true,
	 * that marking stops.
	 */
	private boolean initialScanFinished = false;
	/**
	 * Set to the number of rows still required when a search starts, raised by one per row in
	 * updateCache, and reset to 0 when get finishes.
	 */
	private volatile int progressRowCount = 0;

	/**
	 * Splits the stream into chunks of at most maxChunkSize; for example, totalSize 10 with
	 * maxChunkSize 4 gives 3 chunks of 4, 4 and 2 bytes. An empty size or an already chunked
	 * stream returns before the try block, so the stream is not closed in those cases.
	 */
	private byte[][] readChunks(InputStream in, long totalSize, int maxChunkSize, boolean interruptible) throws Exception {
		if (totalSize == 0) return ByteArrayUtils.EMPTY_JAGGED_ARRAY;
		if (in instanceof ChunkedByteArrayInputStream) {
			ChunkedByteArrayInputStream chunkedByteArrayInputStream = (ChunkedByteArrayInputStream) in;
			return chunkedByteArrayInputStream.getChunks();
		}
		long bytesToGo = totalSize;
		try {
			// Ceiling division: the chunk count is raised by one when a partial last chunk
			// remains.
			int chunks = (int) (totalSize / maxChunkSize);
			if (totalSize % maxChunkSize != 0) chunks++;
			byte[][] res = new byte[chunks][];
			for (int i = 0; i < res.length; i++) {
				int chunkSize = bytesToGo < maxChunkSize ? (int) bytesToGo : maxChunkSize;
				byte[] chunk = new byte[chunkSize];
				int length;
				if (interruptible)
					length = IOUtils.tryReadFullyInterruptible(in, chunk, 0, chunk.length);
				else
					length = IOUtils.tryReadFully(in, chunk, 0, chunk.length);
				bytesToGo -= length;
				assert length <= chunk.length;
				// A short read is an error except on the MS Access data source. There, a
				// zero-length read drops the last slot and returns at once, and a partial read
				// shrinks the chunk to the bytes actually read.
				if (length < chunk.length) {
					if (dataSource.getClass() != MsAccessExtendedDataSource.class)
						throw new DataStoreException("Blob stream to small");
					if (length == 0) return (byte[][]) ObjectArrayUtils.resize(res, new byte[res.length - 1][]);
					chunk = ByteArrayUtils.resize(chunk, length);
				}
				res[i] = chunk;
			}
			assert bytesToGo == 0 || dataSource.getClass() == MsAccessExtendedDataSource.class;
			// After all chunks are read, one extra read must hit end of stream; any further byte
			// means the stream is longer than totalSize.
			int next = in.read();
			if (next != -1) throw new DataStoreException("Blob stream to big");
			return res;
		} finally {
			in.close();
		}
	}

	/**
	 * Record layout: localIntId, group index and period index as ints, then a long forecast time
	 * only for external forecasting groups, then the task run hash byte. A reader must know the
	 * group type to tell whether the long is present. The group index must already be assigned
	 * (not -1).
	 */
	private static void appendRowCache(DataOutput dataOutput, RowCacheRow row, UniqueList<Period> uniquePeriods) throws Exception {
		assert row.getTimeSeriesGroup().getIndex() != -1;
		dataOutput.writeInt(row.getLocalIntId());
		dataOutput.writeInt(row.getTimeSeriesGroup().getIndex());
		// Adds the period to uniquePeriods if it is new, so the written index stays valid for
		// later readers of the same list.
		dataOutput.writeInt(uniquePeriods.addIfAbsentIndexOf(row.getPeriod()));
		boolean externalForecast = row.getTimeSeriesGroup().getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING;
		if (externalForecast)
			dataOutput.writeLong(row.getExternalForecastTime());
		dataOutput.writeByte(row.getTaskRunDescriptorByteHashcode());
	}

	/**
	 * The order of steps matters because each step feeds the next: system activity, group, task
	 * run, forecast time, modifier check, period, hash, recency tracking, and finally the
	 * callback. A null from any step, or a failed modifier check, drops the row without calling
	 * the callback.
	 */
	private void scanRow(ExtendedResultSet resultSet,
						 SystemActivityDescriptors systemActivityDescriptors,
						 TaskRunDescriptors taskRunDescriptors,
						 ModifierDescriptors modifierDescriptors,
						 InternalScanCallBack scanCallBack,
						 int localIntId,
						 IntLongMap lastMinutesLocalIntIds,
						 long parentConnectionCreationTime)
			throws Exception {
		SystemActivityDescriptor systemActivityDescriptor = readSystemActivityDescriptor(resultSet, systemActivityDescriptors, parentConnectionCreationTime);
		if (systemActivityDescriptor == null) return;

		String modifierIdString = resultSet.getString("modifierId");
		// Whether the row is a modifier row depends only on a non-null modifierId column.
		TimeSeriesGroup timeSeriesGroup = readTimeSeriesGroup(resultSet, localIntId, modifierIdString != null);
		if (timeSeriesGroup == null) return;

		TaskRunDescriptor creatorTaskRunDescriptor = readTaskRunDescriptor(taskRunDescriptors, systemActivityDescriptor, timeSeriesGroup, resultSet, parentConnectionCreationTime);
		if (creatorTaskRunDescriptor == null) return;
		if (creatorTaskRunDescriptor != TaskRunDescriptor.NONE && !initialScanFinished) {
			creatorTaskRunDescriptor.markTimeSeriesLocallyAvailable();
		}
		// The forecast time is read before the modifier check, so an external forecast row without
		// a start time throws even if the modifier check would have dropped it.
		long externalForecastingStartTime = readExternalForecastTime(resultSet, timeSeriesGroup.getTimeSeriesType());
		if (modifierIdString != null) {
			boolean successful = validateModifierId(resultSet, modifierDescriptors, systemActivityDescriptor, modifierIdString);
			if (!successful) return;
		}
		Period period = readPeriod(resultSet);

		byte taskRunByteHashCode = getTaskRunByteHashcode(creatorTaskRunDescriptor, timeSeriesGroup);
		// Example with connection creation time T: a row available at T-40min can raise
		// atLeastHalfHourOldLocalIntId; a row at T-5min is put in the map; a row at T-20min
		// affects neither.
		if (lastMinutesLocalIntIds != null) {
			long localAvailableTime = resultSet.getTimeStampAsMillis("localAvailableTime");
			// 30 minutes
			if (localAvailableTime < parentConnectionCreationTime - 1800000L && localIntId > atLeastHalfHourOldLocalIntId) {
				atLeastHalfHourOldLocalIntId = localIntId;
			}
			// 15 minutes
			if (localAvailableTime >= parentConnectionCreationTime - 900000L) {
				lastMinutesLocalIntIds.put(localIntId, localAvailableTime, Long.MIN_VALUE);
			}
		}
		scanCallBack.found(localIntId, timeSeriesGroup, period, externalForecastingStartTime, taskRunByteHashCode, creatorTaskRunDescriptor);
	}

	/**
	 * Strips the decoration from creatorTaskRunId to find the system activity. Rows from the two
	 * rating curve import activities are skipped, and the ensemble partition count encoded in the
	 * decoration must match the descriptor, or the method throws.
	 */
	private SystemActivityDescriptor readSystemActivityDescriptor(ExtendedResultSet resultSet,
																  SystemActivityDescriptors systemActivityDescriptors,
																  long parentConnectionCreationTime) throws Exception {
		String decoratedTaskRunId = resultSet.getString("creatorTaskRunId");
		if (decoratedTaskRunId == null) throw new DataStoreException("SQL script corrupt, creatorTaskRunId is required");
		String creatorSystemActivityId = TaskRunIdDecorationUtils.getTaskRunId(decoratedTaskRunId);
		if (TextUtils.equals(creatorSystemActivityId, "regionConfigRatingCurveImport2")) return null;
		if (TextUtils.equals(creatorSystemActivityId, "regionConfigRatingCurveImport")) return null;

		SystemActivityDescriptor res = systemActivityDescriptors.get(creatorSystemActivityId);
		if (res == null) {
			// A row whose expiryTime is earlier than now plus 10 minutes counts as expired.
			boolean expired = resultSet.getTimeStampAsMillis("expiryTime") < System.currentTimeMillis() + 600000L;
			if (expired) {
				// expired or expiring within the next 10 minutes
				return null;
			}
			// orphan records inserted in the last 10 minutes are accepted unless the database is embedded
			if (dataSource.isEmbedded() || resultSet.getTimeStampAsMillis("localAvailableTime") < parentConnectionCreationTime - 600000L) {
				resultSet.error(new SQLException("Can not find SystemActivity for taskRunId:" + creatorSystemActivityId + ", Problem with constraints in database"));
			}
			return null;
		}
		int ensemblePartitionCount = TaskRunIdDecorationUtils.getEnsemblePartitionCount(decoratedTaskRunId, creatorSystemActivityId);
		if (res.getEnsemblePartitionCount() != ensemblePartitionCount)
			throw new SQLException("Inconsistent ensemble partitions " + decoratedTaskRunId);
		return res;
	}

	/**
	 * Builds the group key from the row's columns and returns a new or existing shared group. For
	 * the parameter column, "none" means no parameter, and "P~D1~D2" yields parameter P, with the
	 * remaining parts supplying domainParameterIds.
	 */
	private TimeSeriesGroup readTimeSeriesGroup(ExtendedResultSet resultSet, int localIntId, boolean modifier) throws Exception {
		String moduleInstanceId = resultSet.getString("moduleInstanceId");
		if (TextUtils.equals(moduleInstanceId, "none")) moduleInstanceId = null;
		String parameterIdWithDomains = resultSet.getString("parameterId");
		CharSequence parameterIdSequence;
		String[] domainParameterIds;
		if (TextUtils.equals(parameterIdWithDomains, "none")) {
			parameterIdSequence = null;
			domainParameterIds = StringArrayUtils.EMPTY_ARRAY;
		} else if (parameterIdWithDomains.indexOf('~') == -1) {
			parameterIdSequence = IdsCompressUtils.expand(TextUtils.trimToNull(parameterIdWithDomains), false);
			domainParameterIds = StringArrayUtils.EMPTY_ARRAY;
		} else {
			String[] split = TextUtils.split(parameterIdWithDomains, '~');
			parameterIdSequence = IdsCompressUtils.expand(TextUtils.trimToNull(split[0]), false);
			domainParameterIds = ObjectArrayUtils.copyOfRange(split, 1, split.length - 1, new String[split.length - 1]);
		}
		CharSequence qualifierSetIdSequence = IdsCompressUtils.expand(TextUtils.trimToNull(resultSet.getString("qualifierSetId")), true);
		CharSequence locationIdSequence = IdsCompressUtils.expand(resultSet.getString("locationId"), false);
		// Missing location or time step means the data is corrupt, while other missing ids become
		// null.
		if (locationIdSequence == null) throw new DataStoreException("SQL script corrupt, locationId is required");
		String timeStepId = InvalidTimeStepIdFixer.fix(resultSet.getString("timeStepId"));
		if (timeStepId == null) throw new DataStoreException("SQL script corrupt, timeStepId is required");
		String aggregationPeriodId = InvalidAggregationPeriodIdFixer.fix(TextUtils.trimToNull(resultSet.getString("aggregationPeriod")));
		String cycleId = TextUtils.trimToNull(resultSet.getString("repeatCycleId"));
		int valueTypeIntId = resultSet.getInt("valueType");
		if (valueTypeIntId == 6) {
			// rows with value type 6 are skipped
			return null;
		}

		TimeSeriesValueType valueType = TimeSeriesValueType.getByIntId(valueTypeIntId);
		if (valueType == null)
			throw new DataStoreException("Unknown value type :" + valueTypeIntId + ':' + localIntId);
		int timeSeriesTypeIntId = resultSet.getInt("timeSeriesType");
		TimeSeriesType timeSeriesType = TimeSeriesType.getByIntId(timeSeriesTypeIntId);
		if (timeSeriesType == null)
			throw new DataStoreException("Unknown timeSeriesType :" + timeSeriesTypeIntId + ':' + localIntId);
		Ensemble ensemble = EnsembleMemberIdUtils.getEnsemble(resultSet.getString("ensembleMemberId"));
		// The shared filter is filled and looked up at once, so no other lookup may run between
		// these two calls.
		timeSeriesGroupFilter.apply(moduleInstanceId, parameterIdSequence, domainParameterIds, qualifierSetIdSequence, locationIdSequence,
				timeStepId, aggregationPeriodId, cycleId, timeSeriesType, valueType, ensemble, modifier);
		return timeSeriesGroups.getNewOrExistingTimeSeriesGroup(timeSeriesGroupFilter);
	}

	/**
	 * A known task run is always returned; for simulated series, a blob expiring more than 60
	 * seconds after the task run only logs an error. Without a known run, modifier and
	 * non-simulated rows get NONE and are kept, while simulated orphans return null and are
	 * dropped, reported under the same age and embedded rule as readSystemActivityDescriptor.
	 */
	private TaskRunDescriptor readTaskRunDescriptor(TaskRunDescriptors taskRunDescriptors,
													final SystemActivityDescriptor systemActivityDescriptor,
													TimeSeriesGroup timeSeriesGroup,
													ExtendedResultSet resultSet,
													long parentConnectionCreationTime) throws SQLException {
		TaskRunDescriptor res = taskRunDescriptors.get(systemActivityDescriptor);
		if (res != null) {
			if (timeSeriesGroup.getTimeSeriesType().isSimulated()) {
				long expiryTime = resultSet.getTimeStampAsMillis("expiryTime");
				if (expiryTime <= res.getExpiryTime() + 60000)
					return res;
				log.error("Simulated blob may not expire after forecast\n" +
					"forecast " + res.getTaskDescriptor().getWorkflowId() + ' ' + res.getId() + ' ' + DateUtils.toString(res.getExpiryTime()) + '\n' +
					"blob " + resultSet.getInt("localIntId") + ' ' + DateUtils.toString(expiryTime)
				);
				return res;
			} else
				return res;
		}
		if (timeSeriesGroup.isModifier())
			return TaskRunDescriptor.NONE;
		if (!timeSeriesGroup.getTimeSeriesType().isSimulated())
			return TaskRunDescriptor.NONE;
		// Deal with orphan simulated blobs in database
		boolean expired = resultSet.getTimeStampAsMillis("expiryTime") < System.currentTimeMillis() + 600000L;
		if (expired) return null;
		if (dataSource.isEmbedded() || resultSet.getTimeStampAsMillis("localAvailableTime") < parentConnectionCreationTime - 600000L)
			resultSet.error(new SQLException("Orphan blob for simulated time series detected. " +
				"taskRunId: " + systemActivityDescriptor.getId() + ". Caused by rolling barrel, marked record manager or manual deletions from database."));
		return null;
	}

	/**
	 * Returns 0 unless the group is a non-modifier simulated series or an external forecast from a
	 * what-if scenario; only then is the system activity's byteHashCode used.
	 */
	private static byte getTaskRunByteHashcode(TaskRunDescriptor taskRunDescriptor, TimeSeriesGroup timeSeriesGroup) {
		if (taskRunDescriptor == TaskRunDescriptor.NONE) return 0;
		boolean whatIfExternalForecast = timeSeriesGroup.getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING
				&& taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor() != WhatIfScenarioDescriptor.NONE;
		boolean simulated = !timeSeriesGroup.isModifier() && timeSeriesGroup.getTimeSeriesType().isSimulated();
		return !simulated && !whatIfExternalForecast ? 0 : taskRunDescriptor.getSystemActivityDescriptor().byteHashCode();
	}

	/**
	 * Long.MIN_VALUE means no forecast time for non-external series; for external forecasts,
	 * reading it back counts as a missing column and throws.
	 */
	private static long readExternalForecastTime(ExtendedResultSet resultSet, TimeSeriesType timeSeriesType) throws SQLException {
		if (timeSeriesType != TimeSeriesType.EXTERNAL_FORECASTING)
			return Long.MIN_VALUE;
		long res = resultSet.getTimeStampAsMillis("externalForecastingStartTime");
		if (res == Long.MIN_VALUE) {
			throw new SQLException("ExternalForecastingStartTime is required for external forecast blobs");
		}
		assert res > DateUtils.YEAR1000;
		assert res < DateUtils.YEAR3000;
		return res;
	}

	/**
	 * Returns false to drop the row when modifierId is not an integer or no descriptor matches; a
	 * missing descriptor is reported only for embedded databases.
	 */
	private boolean validateModifierId(ExtendedResultSet resultSet,
									   ModifierDescriptors modifierDescriptors,
									   SystemActivityDescriptor systemActivityDescriptor,
									   String modifierIdString) {
		int modifierId;
		try {
			modifierId = TextUtils.parseInt(modifierIdString);
		} catch (NumberFormatException e) {
			log.error(new SQLException("Integer required for modifierId " + modifierIdString));
			return false;
		}
		ModifierDescriptor modifierDescriptor = modifierDescriptors.get(systemActivityDescriptor, modifierId);
		if (modifierDescriptor == null) {
			if (dataSource.isEmbedded()) {
				resultSet.error(new SQLException("Can not find ModifierDescriptor for taskRunId:" + systemActivityDescriptor.getId() + " and modifierId:" + modifierIdString + ", Problem with constraints in database"));
			}
			return false;
		}
		return true;
	}

	private Period readPeriod(ExtendedResultSet resultSet) throws Exception {
		long beginTime = resultSet.getTimeStampAsMillis("beginTime");
		if (beginTime == Long.MIN_VALUE) throw new DataStoreException("SQL script corrupt, beginTime is required");
		long endTime = resultSet.getTimeStampAsMillis("endTime");
		if (endTime == Long.MIN_VALUE) throw new DataStoreException("SQL script corrupt, endTime is required");
		// Equal begin and end times are accepted, which gives a zero-length period.
		if (beginTime > endTime)
			throw new DataStoreException("Begin time > end time " + new Date(beginTime) + " > " + new Date(endTime));
		return uniquePeriods.addIfAbsent(new Period(beginTime, endTime));
	}

	/**
	 * Returns blobs in ascending localIntId order. It tries temporary files first, then searches
	 * table rows without blob data. With nonBlocking, or when the search is unsuccessful, the
	 * result keeps null slots for blobs that were not resolved.
	 */
	@Override
	public TimeSeriesBlob[] get(final SystemActivityDescriptors systemActivityDescriptors,
								final TaskRunDescriptors taskRunDescriptors,
								final ModuleRunDescriptors moduleRunDescriptors,
								final ModifierDescriptors modifierDescriptors,
								final LocalIntIdList localIntIdList,
								final ReentrantLock lock, boolean nonBlocking)
			throws DataStoreException {
		if (!initialScanFinished)
			throw new IllegalStateException("initialScan in progress, call first runs.waitForInitialRefresh");

		ensureOpen();
		// An empty request returns before missingBlobs is removed.
		if (localIntIdList.isEmpty()) return TimeSeriesBlob.EMPTY_ARRAY;
		// The removal happens before the array is sized, so array positions match the list after
		// removal.
		localIntIdList.remove(missingBlobs);
		final TimeSeriesBlob[] blobs = new TimeSeriesBlob[localIntIdList.size()];
		// Sorting is required because updateCache walks the sorted list and the ascending result
		// set together, as its asserts check.
		localIntIdList.sort();
		TimeSeriesBlobsRandomAccessFile[] tempFiles = getTemporaryFiles();
		int rowRequiredCount = 0;
		for (int i = 0; i < blobs.length; i++) {
			int localIntId = localIntIdList.getLocalIntId(i);
			TimeSeriesBlob blob;
			try {
				blob = getTemporaryTimeSeriesBlob(tempFiles, localIntId,
						localIntIdList.getTimeSeriesGroup(i),
						localIntIdList.getPeriod(i),
						systemActivityDescriptors, taskRunDescriptors, modifierDescriptors);
			} catch (Exception e) {
				throw DataStoreException.convert(e);
			}
			// Negative ids do not count as needing a database row.
			if (blob == null && localIntId >= 0)
				rowRequiredCount++;
			blobs[i] = blob;
		}
		if (rowRequiredCount == 0)
			return ObjectArrayUtils.removeNull(blobs);
		if (nonBlocking)
			return blobs;

		// Stores each row-built blob at its list position. A blob that needs no download and has
		// size zero or less is cached from an empty stream, and a failure there is only logged.
		final RowScanCallBack rowScanCallBack = (rowLocalIntIdList, pos, timeSeriesBlob, bytes, rowLock) -> {
			blobs[pos] = timeSeriesBlob;
			long databaseRowSizeWithoutBlobAndGroup = timeSeriesBlob.getDatabaseRowSizeWithoutBlobAndGroup();
			if (markReferenceLoaded(timeSeriesBlob)) {
				reloadedBytes += databaseRowSizeWithoutBlobAndGroup;
			}
			if (!timeSeriesBlob.isDownloadRequired() && timeSeriesBlob.getSize() <= 0) {
				try {
					cache(timeSeriesBlob, new ByteArrayInputStream(ByteArrayUtils.EMPTY_ARRAY), true);
				} catch (Exception cacheException) {
					log.error(cacheException.getMessage(), cacheException);
				}
			}
		};
		SearchCallBack searchCallBack = new SearchCallBack() {
			// Reads one row and runs scanRow with a no-op callback, only for its side effects:
			// validation, error reports, task run marking and recency tracking. Returns false at
			// the end of the rows.
			public boolean scan(AbstractResultSetReader abstractResultSetReader, IntLongMap lastHopeLocalIntIds, long parentConnectionCreationTime, ReentrantLock scanLock) throws Exception {
				ExtendedResultSet resultSet = abstractResultSetReader.getResultSet();
				if (!resultSet.next()) return false;
				int localIntId = resultSet.getInt("localIntId");
				scanRow(resultSet, systemActivityDescriptors, taskRunDescriptors, modifierDescriptors,
						(foundLocalIntId, timeSeriesGroup, period, externalForecastingStartTime, taskRunByteHashCode, creatorTaskRunDescriptor) -> {},
						localIntId, lastHopeLocalIntIds, parentConnectionCreationTime);
				return true;
			}

			// Walks the result set and the sorted id list together, filling blobs by position.
			// Returns null if any matched group is untouched or the result is incomplete;
			// otherwise returns the missing-blob writer, which exists only when validate is set.
			public ReferenceValueSerializer updateCache(AbstractResultSetReader abstractResultSetReader, RowCache rowCache, boolean complete, boolean validate, boolean refresh, ReentrantLock cacheLock) throws Exception {
				ReferenceValueSerializer missingBlobWriter = validate ? new ReferenceValueSerializer() : null;
				ExtendedResultSet resultSet = abstractResultSetReader.getResultSet();
				boolean hasNext = resultSet.next();
				for (int i = 0; hasNext; i++) {
					int localIntId = resultSet.getInt("localIntId");
					assert localIntIdList.getLocalIntId(i) >= localIntId;
					while (localIntIdList.getLocalIntId(i) == localIntId) {
						blobs[i] = BlobUtils.cacheTableRowFile(
								abstractResultSetReader.getTimeSeriesBlobsStorage(),
								blobs[i],
								resultSet, progressRowCount, i,
								rowScanCallBack,
								systemActivityDescriptors, taskRunDescriptors, modifierDescriptors, localIntIdList,
								rowCache,
								missingBlobWriter,
								missingBlobs,
								lock);
						if (localIntIdList.getTimeSeriesGroup(i).isUntouched()) {
							complete = false;
						}
						hasNext = resultSet.next();
						i++;
						if (!hasNext || i >= localIntIdList.size()) break;
						assert localIntIdList.getLocalIntId(i) >= localIntId;
					}
					progressRowCount++;
				}
				if (!complete) return null;
				return missingBlobWriter;
			}

			public void error(Throwable e) {
				log.error(e.getMessage(), e);
			}
		};
		// Progress starts from the number of rows still required, not from zero.
		progressRowCount = rowRequiredCount;
		try {
			// Searches by the requested ids without blob data; the last argument is true except on
			// the Swing event dispatch thread.
			boolean successful = searchRows(localIntIdList, null, Long.MAX_VALUE, Query.WITHOUT_BLOBS, searchCallBack, !ThreadUtils.isEventDispatchThread());
			if (!successful) return blobs;
			return ObjectArrayUtils.removeNull(blobs);
		} catch (Exception e) {
			throw DataStoreException.convert(e);
		} finally {
			progressRowCount = 0;
		}
	}
}
