/*
 * Keeps the Samples database table, an in-memory sample collection reached through a ScanCallBack,
 * and two cache files on disk in step. continueScan reads rows changed since the previous scan,
 * loads their XML properties in batches, passes them to the callback and queues them for the row
 * index file. The pool file holds the location ids, property strings and key lists that index rows
 * refer to by position, plus the row counts and file lengths. On the first scan both files are
 * read back; if that fails the callback is cleared and the files are rebuilt. Inserts, updates and
 * compaction feed the same queue, and indexFileLock guards every write to the files.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UnknownFormatConversionException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import nl.ixvodex.fews.castor.PropertiesComplexType;
import nl.ixvodex.fews.castor.SamplePropertiesComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.TouchedRows;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.IdSequence;
import nl.ixvodex.fews.system.data.config.region.IdsCompressUtils;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMemberIdUtils;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.Samples;
import nl.ixvodex.fews.system.data.runs.SamplesQuery;
import nl.ixvodex.fews.system.data.runs.SamplesStorage;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.runs.TimeSeriesSetGroupUtils;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertyUtils;
import nl.ixvodex.util.StringArrayWrapper;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.FastDataInputStream;
import nl.ixvodex.util.io.FastDataOutputStream;
import nl.ixvodex.util.io.RecyclableDataInputStream;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class SamplesTable implements SamplesStorage {
	private static final Logger log = Logger.getLogger(SamplesTable.class);
	/**
	 * Caps both the number of samples whose properties are fetched in one IN query and the size of
	 * a scan batch: 20 on Linux, 200 elsewhere.
	 */
	private static final int MAX_NUMBER_OF_ROWS_PER_QUERY = SystemUtils.IS_LINUX ? 20 : 200;
	/**
	 * Pool of "?" placeholders that getSearchSql joins into the IN list, so it must hold at least
	 * MAX_NUMBER_OF_ROWS_PER_QUERY entries.
	 */
	private static final String[] QUESTION_MARKS = new String[MAX_NUMBER_OF_ROWS_PER_QUERY];

	static {
		Arrays.fill(QUESTION_MARKS, "?");
	}

	/**
	 * Cache of search statements, one slot per multiple of five row ids; slot k holds the query
	 * with (k+1)*5 placeholders. With a limit of 200 there are 40 slots and 200 ids map to slot
	 * (200-1)/5 = 39.
	 */
	private static final String[] SEARCH_PROPERTIES_SQL_ARRAYS = new String[MAX_NUMBER_OF_ROWS_PER_QUERY / 5];
	private final ExtendedDataSource dataSource;
	private final long schemaModificationTime;
	private final Committer committer;
	private final boolean tableExists;
	/**
	 * GMT calendar used only when property values are converted to XML in getXmlText.
	 */
	private final Calendar calendar = FastGregorianCalendar.getInstance(TimeZoneUtils.GMT, Locale.US, null);
	/**
	 * The three dictionaries are volatile because readPoolIndexFile and compactIndexFiles replace
	 * them with new instances; in-place additions are guarded by synchronizing on the list object
	 * itself.
	 */
	private volatile UniqueList<String> uniqueLocationIdStrings = new UniqueList<>(1000);
	private volatile UniqueList<String> uniquePropertyStrings = new UniqueList<>(1000);
	private volatile UniqueList<StringArrayWrapper> uniqueKeyLists = new UniqueList<>(1000);
	/**
	 * Both cache files stay null when the Samples table is unavailable.
	 */
	private final File rowIndexFile;
	private final File poolIndexFile;
	/**
	 * Reused stream and array for decoding time series blobs in putObsoleteSampleTimeSeriesBlob.
	 */
	private final RecyclableDataInputStream dataInputStream = new RecyclableDataInputStream();
	private TimeSeriesArray recyclable = null;
	/**
	 * Set once any sample with row id -2 has been seen; until then the lookups that replace such
	 * samples by real rows are skipped.
	 */
	private volatile boolean obsoleteSampleDetected = false;
	/**
	 * YEAR1900 means no scan has completed or the index was rebuilt; continueScan treats that
	 * value as an initial scan.
	 */
	private volatile long lastScanTime = DateUtils.YEAR1900;
	/**
	 * Table modification time seen at the end of the last scan; an equal value lets continueScan
	 * skip the query.
	 */
	private long modificationTime = DateUtils.YEAR1900;
	private boolean lastScanForeignKeyMissing = false;
	/**
	 * Samples waiting to be appended to the row index file; filled from any thread and drained
	 * only while indexFileLock is held.
	 */
	private final ConcurrentLinkedQueue<Sample> unflushedRowIndexRows = new ConcurrentLinkedQueue<>();
	private final AtomicBoolean initialScanPerformed = new AtomicBoolean(false);
	/**
	 * Guards rowIndexOutputStream, rowIndexTransaction, the counters below and both cache files.
	 */
	private final AutoLock indexFileLock = new AutoLock();
	private FastDataOutputStream rowIndexOutputStream = null;
	/**
	 * Non-null only after clearIndexFiles started a fresh row index file; committed and cleared at
	 * the end of the next initial scan.
	 */
	private Transaction rowIndexTransaction = null;
	/**
	 * Rows written to the row index file so far; the first compressedRowCount of them form the
	 * compressed part, whose byte length is rowIndexFileSizeAfterLastCompact.
	 */
	private int indexedRowsCount = 0;
	private int compressedRowCount = 0;
	private long rowIndexFileSizeAfterLastCompact = 0;
	/**
	 * Set when readPoolIndexFile cut the row index file back to its recorded length, so the next
	 * scan rewrites the pool file.
	 */
	private boolean rowIndexFileTruncated = false;
	/**
	 * True when rows were appended after the pool file was last written; close uses it to decide
	 * whether to rewrite the pool file.
	 */
	private boolean rowIndexFileChanged = false;

	/**
	 * Resolves whether the Samples table can be used and, if so, prepares the two cache files in
	 * cacheDir. An embedded, writable database is assumed to have the table; otherwise the table
	 * or view must exist and contain a locationId column.
	 */
	SamplesTable(final ExtendedDataSource dataSource, final File cacheDir) throws Exception {
		Arguments.require.notNull(dataSource);
		this.dataSource = dataSource;
		schemaModificationTime = FewsSqlUtils.getSchemaModificationTime(dataSource.getLocal());
		committer = new Committer("Samples", "taskRunId", "sampleId", false);

		tableExists = dataSource.getLocal().isEmbedded() && !dataSource.getLocal().isReadOnly() ||
				dataSource.getLocal().tableOrViewExists("Samples") && dataSource.getLocal().getTableMetaData("Samples").containsColumn("locationId");
		if (!tableExists) {
			log.error("Central database not upgraded to 2014.02");
			rowIndexFile = null;
			poolIndexFile = null;
			return;
		}

		this.rowIndexFile = CacheFileUtils.ensureWritableRenameObsolete(cacheDir, "samples_index.cbin");
		this.poolIndexFile = CacheFileUtils.ensureWritableRenameObsolete(cacheDir, "samples_dictionary.cbin");
	}

	/**
	 * Verifies the primary key on taskRunId and sampleId, a unique index on globalRowId,
	 * non-unique indexes on localModificationTime and expiryTime, no conflicting index on
	 * synchLevel, and the foreign key to SystemActivities.
	 */
	public void checkKeysAndIndices() throws SQLException {
		FewsSqlUtils.checkPrimaryKey(dataSource, "Samples", "taskRunId", "sampleId");
		FewsSqlUtils.checkIndex(dataSource, "Samples", true, "globalRowId");
		FewsSqlUtils.checkIndex(dataSource, "Samples", false, "localModificationTime");
		FewsSqlUtils.checkIndex(dataSource, "Samples", false, "expiryTime");
		FewsSqlUtils.checkForConflictingIndex(dataSource, "Samples", "synchLevel");
		FewsSqlUtils.checkForeignKey(dataSource, "Samples", "SystemActivities", "taskRunId");
	}

	/**
	 * Brings the callback and the index up to date with the table. The first call loads the cache
	 * files; each call then reads rows changed since the last scan minus the tolerance, or every
	 * row on a full scan, and queues them for the index. After an initial scan or a truncated
	 * file, the row index is committed, closed and reopened, and the pool file is rewritten with
	 * the current counts and lengths.
	 */
	@Override
	public void continueScan(final SystemActivityDescriptors systemActivityDescriptors, final Samples samples, final ScanCallBack scanCallBack, final long scanTime, final boolean fullScan) throws Exception {
		if (!tableExists) return;

		// Read before the query, so changes made during the scan leave a newer table time and the
		// next call does not skip.
		final long tableModificationTime = dataSource.getLocal().getTableModificationTime("Samples");

		// scan skip
		if (!lastScanForeignKeyMissing && modificationTime == tableModificationTime && !fullScan) return;

		// ensure index files are loaded
		if (!initialScanPerformed.getAndSet(true)) try (AutoLock ignored = indexFileLock.lockInterruptibly()) {
			// Runs only once per instance; initialScanPerformed is flipped before loading, so a
			// second concurrent caller does not load the files again.
			openAndScanIndexFiles(scanCallBack, systemActivityDescriptors);
			assert rowIndexOutputStream != null;
		}

		// Evaluated after the files are loaded, so a successful load brings back the stored
		// lastScanTime, and a rebuild leaves YEAR1900, which counts as initial.
		final boolean initialScan = lastScanTime == DateUtils.YEAR1900;
		if (initialScan && log.isInfoEnabled())
			log.info("Building new sample index files");

		// continue scan from database
		final long maxAvailableTime = scanTime - dataSource.getToleranceMillis();
		// readRow sets this again when a row's system activity cannot be resolved, which disables
		// the skip check on the next call so the row is retried.
		lastScanForeignKeyMissing = false;
		final List<Sample> queue = new ArrayList<>();
		// Going back by the tolerance re-reads rows whose local modification time was stamped just
		// before the previous scan; rows that did not change are dropped in readRow by comparing
		// modification times.
		final long minVisibleTimeThreshold = fullScan ? DateUtils.YEAR1900 : lastScanTime - dataSource.getToleranceMillis();

		// obsolete samples can only exist when the sampleId column of the TimeSeries table is used
		final boolean timeSeriesSampleIdColumnEmpty = isTimeSeriesSampleIdColumnEmpty();
		// The bracketed pairs list alternative columns, and readRow uses findColumn to take
		// whichever of globalRowId and localIntId is present. OCTET_LENGTH gives the stored size
		// of the properties, which caps a batch.
		final String sql = FewsSqlUtils.decorateSqlWithTimeSpan("SELECT [globalRowId][localIntId], taskRunId, sampleId, externalSampleId, locationId, modificationTime, synchLevel, expiryTime, dateTime, [localModificationTime][localAvailableTime], visible, OCTET_LENGTH(sampleProperties) AS samplePropertiesSize FROM Samples WHERE [localModificationTime][localAvailableTime]>=?", minVisibleTimeThreshold);

		dataSource.getLocal().execute(sql, (ExtendedConnection connection, ExtendedPreparedStatement statement) -> {
			statement.setTimestamp(1, minVisibleTimeThreshold);

			try (ExtendedResultSet resultSet = statement.executeQuery()) {
				// Starts the pass with an empty batch.
				queue.clear();
				long samplePropertiesDiskSize = 0L;
				while (resultSet.next()) try {
					final Sample sample = readRow(resultSet, systemActivityDescriptors, scanCallBack, maxAvailableTime);
					if (sample == null) continue;
					// Flushes before adding, once the properties in the batch reach 1 MB or the
					// batch is full; with a limit of 20 the 21st sample sends the first 20 to
					// putSamples and starts a new batch.
					if (samplePropertiesDiskSize >= 1024 * 1024 || queue.size() == MAX_NUMBER_OF_ROWS_PER_QUERY) {
						samplePropertiesDiskSize = 0L;
						putSamples(connection, scanCallBack, queue);
					}
					samplePropertiesDiskSize += sample.getPropertiesDiskSize();
					queue.add(sample);
				} catch (Exception e) {
					// A failing row goes to resultSet.error rather than leaving the loop from
					// here.
					resultSet.error(e);
				}
			}

			// don't forget last batch
			putSamples(connection, scanCallBack, queue);

			// Time series rows carrying a sample id are scanned only when that column is in use,
			// and then only on an initial scan or for an embedded database.
			if (!timeSeriesSampleIdColumnEmpty) {
				if (initialScan || dataSource.getLocal().isEmbedded())
					scanObsoleteSampleTimeSeriesBlobs(connection, systemActivityDescriptors, scanCallBack);
			}

			// Recorded inside the callback, after every row and blob has been processed.
			lastScanTime = scanTime;
			modificationTime = tableModificationTime;
		});

		// An ordinary scan leaves the queued rows to the periodic and closing flushes; only an
		// initial build or a truncated file forces the rewrite below.
		if (!initialScan && !rowIndexFileTruncated) return;
		rowIndexFileTruncated = false;

		try (AutoLock ignored = indexFileLock.lockInterruptibly()) {
			// Drains the queue into the file before the rebuild transaction is committed and the
			// stream is closed, so the file length written to the pool file includes those rows.
			flushRowIndexFile();
			if (rowIndexTransaction != null)
				rowIndexTransaction.commit();
			CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
			rowIndexOutputStream = null;
			rowIndexTransaction = null;

			// measure size of new index
			if (initialScan) {
				if (log.isInfoEnabled()) log.info("Build new samples index files finished");
				// After an initial build the whole file counts as the compressed part, and its
				// length becomes the offset where appended rows begin.
				rowIndexFileSizeAfterLastCompact = CacheFileUtils.getFileLength(rowIndexFile);
				compressedRowCount = indexedRowsCount;
			}

			// write new index
			createPoolIndexFile(
					uniqueLocationIdStrings,
					uniquePropertyStrings,
					uniqueKeyLists,
					lastScanTime,
					indexedRowsCount,
					compressedRowCount,
					CacheFileUtils.getFileLength(rowIndexFile),
					rowIndexFileSizeAfterLastCompact);
			// The pool file now matches the file, so later rows are appended to the uncompressed
			// tail.
			rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, rowIndexFile);
		}
	}

	/**
	 * Tells whether any TimeSeries row has a sample id. It returns true at once when the local
	 * source is a different object from dataSource; otherwise it uses the value cached in the
	 * system status metrics, and only when none is cached does it count the rows and store the
	 * result.
	 */
	private boolean isTimeSeriesSampleIdColumnEmpty() throws Exception {
		if (dataSource.getLocal() != dataSource) return true;

		final SystemStatusMetricsTable metricsTable = new SystemStatusMetricsTable(dataSource);
		final Boolean cachedValue = metricsTable.isTimeSeriesSampleIdColumnEmpty();
		if (cachedValue != null)
			return cachedValue;
		final Boolean value = dataSource
				.getInt("SELECT COUNT(*) FROM TimeSeries WHERE NOT sampleId IS NULL") == 0;
		metricsTable.setTimeSeriesSampleIdColumnEmpty(FewsSqlUtils.getMcId(dataSource), value);
		return value;
	}

	/**
	 * Turns one Samples row into a sample to queue, or null to skip it. Rows whose system activity
	 * cannot be resolved are skipped and flagged. A row the callback already holds, matched by row
	 * id, location and time, is skipped when its modification time is unchanged; otherwise the
	 * existing sample gets the new time and, if hidden, is marked invisible, then returns so its
	 * properties are reloaded.
	 */
	private Sample readRow(final ExtendedResultSet resultSet, final SystemActivityDescriptors systemActivityDescriptors, final ScanCallBack scanCallBack, final long maxAvailableTime) throws Exception {
		final long rowId = resultSet.getLong(resultSet.findColumn("globalRowId", "localIntId"));
		// Interned through both the location dictionary and the global intern pool, so equal ids
		// share one instance and the location is always in the dictionary that appendRowIndexFile
		// looks it up in.
		final String locationId = TextUtils.intern(uniqueLocationIdStrings.intern(resultSet.getString("locationId")));
		final long time = resultSet.getTimeStampAsMillis("dateTime");
		final long modificationTime = resultSet.getTimeStampAsMillis("modificationTime");
		final boolean visible = resultSet.getInt("visible") != 0;
		final SystemActivityDescriptor systemActivityDescriptor = TableUtils.readSystemActivityDescriptor(resultSet, systemActivityDescriptors, maxAvailableTime);
		if (systemActivityDescriptor == null) {
			// Marks the columns this path does not read as used.
			resultSet.markColumnsUsed(new String[]{"sampleId", "externalSampleId", "synchLevel", "expiryTime", "visible", "samplePropertiesSize"});
			lastScanForeignKeyMissing = true;
			return null;
		}
		final Sample oldSample = scanCallBack.get(rowId, locationId, time);
		if (oldSample != null) {
			resultSet.markColumnsUsed(new String[]{"sampleId", "externalSampleId", "synchLevel", "expiryTime", "samplePropertiesSize"});
			if (oldSample.getModificationTime() == modificationTime) return null;
			scanCallBack.setModificationTime(oldSample, modificationTime);
			if (!visible) scanCallBack.markInvisible(oldSample);
			return oldSample;
		}
		final int sampleId = FewsSqlUtils.readStringAsInt(resultSet, "sampleId");
		final String externalSampleId = resultSet.getString("externalSampleId");
		final int synchLevel = resultSet.getInt("synchLevel");
		final long expiryTime = resultSet.getTimeStampAsMillis("expiryTime");
		final long samplePropertiesSize = resultSet.getInt("samplePropertiesSize");
		return new Sample(rowId, systemActivityDescriptor, sampleId, externalSampleId, modificationTime, synchLevel, expiryTime, time, locationId, visible, samplePropertiesSize);
	}

	/**
	 * Creates samples from TimeSeries rows of value type 4 with one time (begin equals end) and a
	 * sample id, changed since the last scan minus the tolerance. On an initial scan lastScanTime
	 * is still YEAR1900, so every such row is read.
	 */
	private void scanObsoleteSampleTimeSeriesBlobs(final ExtendedConnection connection, final SystemActivityDescriptors systemActivityDescriptors, final ScanCallBack scanCallBack) throws Exception {
		final String sql = "SELECT [globalRowId][localIntId], sampleId, creatorTaskRunId, locationId, parameterId, qualifierSetId, timeStepId, beginTime, endTime, creationTime, expiryTime, synchLevel " +
				"FROM TimeSeries " +
				"WHERE [localModificationTime][localAvailableTime]>=? AND valueType=4 AND endTime=beginTime AND NOT sampleId IS NULL";
		connection.executeQuery(sql,
				statement -> statement.setTimestamp(1, lastScanTime - dataSource.getLocal().getToleranceMillis()),
				resultSet -> resultSet.forEach(
						resultSet::error,
						() -> {
							try {
								scanObsoleteSampleTimeSeriesBlob(resultSet, systemActivityDescriptors, scanCallBack);
							} catch (Throwable e) {
								// Checked exceptions from the row handler leave through
								// sneakyThrow because the lambda's interface does not declare
								// them.
								throw sneakyThrow(e);
							}
						}));
	}

	/**
	 * Builds samples with row id -2 from one TimeSeries row. A decorated creator task run id fails
	 * the scan, and an unknown system activity fails it on an embedded database and skips the row
	 * otherwise. A single-time row yields one sample per id in its compressed location list;
	 * otherwise the blob is decoded and each of its times yields a sample.
	 */
	private void scanObsoleteSampleTimeSeriesBlob(final ExtendedResultSet resultSet, final SystemActivityDescriptors systemActivityDescriptors, final ScanCallBack scanCallBack) throws Exception {
		final String creatorTaskRunId = resultSet.getString("creatorTaskRunId");
		if (TaskRunIdDecorationUtils.isDecorated(creatorTaskRunId)) throw new SQLException("TaskRunIdDecorationUtils.isDecorated(creatorTaskRunId)");
		final SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.get(creatorTaskRunId);
		if (systemActivityDescriptor == null) {
			if (!dataSource.getLocal().isEmbedded()) return;
			throw new DataStoreException("Could not find the systemActivity '" + creatorTaskRunId + "' while constructing a sample from the time series table '" +
					creatorTaskRunId + ' ' + creatorTaskRunId + '\'' +
					"\nThis can be caused by an inconsistent database if the constraints between the tables are not enforced.");
		}
		final long beginTime = resultSet.getTimeStampAsMillis("beginTime");
		final long endTime = resultSet.getTimeStampAsMillis("endTime");
		final String locationId = resultSet.getString("locationId");
		final String externalSampleId = resultSet.getString("sampleId");
		final long creationTime = resultSet.getTimeStampAsMillis("creationTime");
		final int synchLevel = resultSet.getInt("synchLevel");
		final long expiryTime = resultSet.getTimeStampAsMillis("expiryTime");

		// The TimeSeries row id is stored in the sample id field by addObsoleteSample, which
		// truncates it to an int.
		final long rowId = resultSet.getLong(resultSet.findColumn("globalRowId", "localIntId"));
		if (beginTime == endTime) {
			final CharSequence locationIds = IdsCompressUtils.expand(locationId, false);
			for (int l = 0, locationSize = IdSequence.size(locationIds); l < locationSize; l++)
				addObsoleteSample(scanCallBack, beginTime, IdSequence.getString(locationIds, l), externalSampleId, systemActivityDescriptor, rowId, creationTime, synchLevel, expiryTime);
			return;
		}
		final String parameterId = resultSet.getString("parameterId");
		final String qualifierSetId = resultSet.getString("qualifierSetId");
		final String timeStepId = resultSet.getString("timeStepId");
		final Period period = Period.create(beginTime, endTime);
		final TimeSeriesBlob blob = getBlob(resultSet, systemActivityDescriptor, synchLevel, expiryTime, creationTime, rowId, locationId, parameterId, qualifierSetId, timeStepId, period);
		if (blob == null) return;

		// Shared across all members and locations of the blob, so each time and location pair
		// yields at most one sample.
		final Set<Box<Long, String>> timeLocationIds = new HashSet<>();
		final Ensemble ensembleMembers = blob.getEnsembleMembers();
		for (int m = 0, i = 0, memberSize = ensembleMembers.size(); m < memberSize; m++)
			for (int l = 0, locationSize = blob.getTimeSeriesGroup().size(); l < locationSize; l++, i++)
				putObsoleteSampleTimeSeriesBlob(scanCallBack, blob, i, externalSampleId, timeLocationIds);
	}

	/**
	 * Adds the samples of series i of a blob, where i runs over members and then locations: with 3
	 * locations, i = 7 is location 7 % 3 = 1 of member 7 / 3 = 2. A series of at most 8 bytes
	 * holds a single time, and the shared empty array stands for the start of the blob period.
	 */
	private void putObsoleteSampleTimeSeriesBlob(final ScanCallBack scanCallBack, final TimeSeriesBlob blob, final int i, final String externalSampleId, final Set<Box<Long, String>> timeLocationIds) throws Exception {
		if (blob.isDeleted()) return;
		final byte[] bytes = blob.getBytes(i);
		if (bytes == null) return;
		final int locationSize = blob.getTimeSeriesGroup().size();
		final int l = i % locationSize;
		final TimeSeriesGroup set = blob.getTimeSeriesGroup().get(l);
		if (bytes.length <= 8) {
			final long time = bytes == Clasz.bytes.emptyArray() ? blob.getPeriod().getStartTime() : BinaryUtils.getLong(bytes, 0);
			// A time and location pair that was already added ends this series.
			if (!timeLocationIds.add(new Box<>(time, set.getLocationId()))) return;
			addObsoleteSample(scanCallBack, time, set.getLocationId(), externalSampleId, blob.getSystemActivityDescriptor(), blob.getRowId(), blob.getCreationTime(), blob.getSynchLevel(), blob.getExpiryTime());
			return;
		}

		final TimeStep timeStep = TimeStepUtils.decode(set.getEncodedTimeStep());
		final TimeSeriesArray timeSeriesArray = blob.toTimeSeriesArray(set, blob.getEnsembleMembers().get(i / locationSize), timeStep, null, null, bytes, dataInputStream, recyclable, Period.ANY_TIME);
		if (timeSeriesArray == null) return;
		// The decoded array is kept and passed back to the next decode.
		recyclable = timeSeriesArray;
		assert blob.getPeriod().contains(timeSeriesArray.getStartTime(), timeSeriesArray.getEndTime());
		for (int t = 0, timeSeriesArraySize = timeSeriesArray.size(); t < timeSeriesArraySize; t++) {
			final long time = timeSeriesArray.getTime(t);
			if (!timeLocationIds.add(new Box<>(time, set.getLocationId()))) return;
			addObsoleteSample(scanCallBack, time, set.getLocationId(), externalSampleId, blob.getSystemActivityDescriptor(), blob.getRowId(), blob.getCreationTime(), blob.getSynchLevel(), blob.getExpiryTime());
		}
	}

	/**
	 * Records one sample found in a TimeSeries row under row id -2. If one already exists for this
	 * location and time, its external id gets this id appended after a semicolon unless the id is
	 * already present: with "A;B", the id "B" is found in ";A;B;" and ignored, while "C" gives
	 * "A;B;C". Otherwise a visible sample without properties is created, using the TimeSeries
	 * creation time as its modification time.
	 */
	private void addObsoleteSample(final ScanCallBack scanCallBack, final long time, final String locationId, final String externalSampleId, final SystemActivityDescriptor systemActivityDescriptor, final long id, final long creationTime, final int synchLevel, final long expiryTime) throws Exception {
		final Sample oldSample = scanCallBack.get(-2L, locationId, time);
		if (oldSample != null) {
			final String existingExternalSampleId = oldSample.getExternalSampleId();
			if (TextUtils.equals(existingExternalSampleId, externalSampleId)) return;
			if ((';' + existingExternalSampleId + ';').contains(';' + externalSampleId + ';')) return;

			scanCallBack.setExternalSampleId(oldSample, existingExternalSampleId + ';' + externalSampleId);
			unflushedRowIndexRows.add(oldSample);
			flushRowIndexFileWhenNeededAndPossible();

			log.warn("Two obsolete samples (" + existingExternalSampleId + " and " + externalSampleId + ") with the same time " + new Date(time) + " and location " + locationId + " detected, they will be merged." +
					" Sample id will become: '" + oldSample.getExternalSampleId() + '\'');
			return;
		}

		final Sample sample = new Sample(-2L, systemActivityDescriptor, (int) id, externalSampleId, creationTime, synchLevel, expiryTime, time, locationId, true, 0L);
		scanCallBack.found(sample);
		scanCallBack.setProperties(sample, Properties.NONE);
		scanCallBack.setTime(sample, time);
		obsoleteSampleDetected = true;
		// The location must be in the dictionary before the sample is queued, because
		// appendRowIndexFile throws for an unknown location.
		synchronized (uniqueLocationIdStrings) {uniqueLocationIdStrings.add(locationId);}

		unflushedRowIndexRows.add(sample);
		flushRowIndexFileWhenNeededAndPossible();
	}

	/**
	 * Loads the blob column of the TimeSeries row and wraps it as a sample-valued historical time
	 * series blob. The method returns null when readObsoleteTimeSeriesBlobBytes yields null; a
	 * value of 0 or 1 byte gives a blob with no loaded bytes.
	 */
	private static TimeSeriesBlob getBlob(final ExtendedResultSet resultSet, final SystemActivityDescriptor systemActivityDescriptor, final int synchLevel, final long expiryTime, final long creationTime, final long rowId, final String locationId, final String parameterId, final String qualifierSetId, final String timeStepId, final Period period) throws SQLException, IOException {
		final byte[] blobField = readObsoleteTimeSeriesBlobBytes(resultSet.getStatement().getConnection(), rowId);
		if (blobField == null) return null;
		final byte[] bytes = blobField.length <= 1 ? null : blobField;
		final int numberOfBytes = bytes == null ? 0 : bytes.length;
		final Ensemble ensembleMembers = EnsembleMemberIdUtils.getEnsemble(resultSet.getString("ensembleMemberId"));
		final TimeSeriesGroup set = TimeSeriesSetGroupUtils.getTimeSeriesGroup(parameterId, qualifierSetId, locationId, timeStepId, null, null, TimeSeriesValueType.SAMPLE, TimeSeriesType.EXTERNAL_HISTORICAL, ensembleMembers != Ensemble.ONLY_MAIN);
		final TimeSeriesBlob blob = new TimeSeriesBlob(rowId, systemActivityDescriptor, TaskRunDescriptor.NONE, -1, 0, synchLevel, ModifierDescriptor.NONE, period, Long.MIN_VALUE, creationTime, expiryTime, -1, set, "unknown", ensembleMembers, (byte) 0, 0F, numberOfBytes);
		if (bytes == null) return blob;

		// loadBytes takes a lock argument, so a new lock local to this call is held while the
		// bytes load.
		final AutoLock lock = new AutoLock();
		try (AutoLock ignored = lock.lock()) {
			blob.loadBytes(new ByteArrayInputStream(bytes), TimeSeriesQueries.ALL, lock);
		}

		return blob;
	}

	private static byte[] readObsoleteTimeSeriesBlobBytes(final ExtendedConnection connection, final long rowId) throws SQLException {
		return connection.parseSingleRow("SELECT blob FROM TimeSeries WHERE [globalRowId][localIntId] = ?",
				statement -> statement.setLong(1, rowId),
				resultSet -> resultSet.getBytes("blob"),
				null);
	}

	/**
	 * Binds the row ids of the sorted samples and pads the IN list to the next multiple of five by
	 * repeating the last id, matching the statement from getSearchSql. With 7 samples the size is
	 * (7-1)/5*5+5 = 10, so parameters 8 to 10 repeat the seventh id. A repeated id in an IN list
	 * does not add rows.
	 */
	private static void putPreparedStatementRowIds(final ExtendedPreparedStatement statement, final Sample[] samples) throws SQLException {
		statement.clearParameters();
		int i = 1;
		for (final Sample sample : samples) statement.setLong(i++, sample.getRowId());
		final int size = (samples.length - 1) / 5 * 5 + 5;
		assert TextUtils.count(statement.getSql(), "?") == size;
		final long rowId = samples[samples.length - 1].getRowId();
		while (i <= size) statement.setLong(i++, rowId);
	}

	/**
	 * Returns the cached properties query for up to the next multiple of five ids, building it on
	 * first use: 7 ids use slot 1 and a list of 10 placeholders.
	 */
	private static String getSearchSql(final int numberOfRowIds) {
		final int searchIndex = (numberOfRowIds - 1) / 5;
		final String cachedSql = SEARCH_PROPERTIES_SQL_ARRAYS[searchIndex];
		if (cachedSql != null) return cachedSql;
		final String answer = "SELECT [globalRowId][localIntId], sampleProperties FROM Samples WHERE [globalRowId][localIntId] IN (" +
				TextUtils.join(QUESTION_MARKS, 0, (searchIndex + 1) * 5, ",") + ')';
		SEARCH_PROPERTIES_SQL_ARRAYS[searchIndex] = answer;
		return answer;
	}

	/**
	 * Copies the batch and clears the caller's list so it can be refilled, then loads properties
	 * for the whole batch in one query. Samples new to the callback are registered, replacing a
	 * row id -2 sample at the same location and time. Every sample, including updated existing
	 * ones, is queued for the row index.
	 */
	private void putSamples(final ExtendedConnection connection, final ScanCallBack scanCallBack, final List<Sample> queue) throws Exception {
		if (queue.isEmpty()) return;
		final Sample[] samples = Sample.clasz.newArrayFrom(queue);
		queue.clear();
		loadSampleProperties(connection, samples, scanCallBack);
		for (final Sample sample : samples) {
			if (scanCallBack.get(sample.getRowId(), sample.getLocationId(), sample.getTime()) == null) {
				if (obsoleteSampleDetected && scanCallBack.get(-2L, sample.getLocationId(), sample.getTime()) != null)
					scanCallBack.remove(scanCallBack.get(-2L, sample.getLocationId(), sample.getTime()));
				scanCallBack.found(sample);
			}
			unflushedRowIndexRows.add(sample);
			flushRowIndexFileWhenNeededAndPossible();
		}

	}

	/**
	 * Fetches sampleProperties for all samples in one IN query and applies them through the
	 * callback. Sorting by row id first lets each result row find its sample by binary search. The
	 * sample time is its external time plus the stored shift. A null column leaves the sample's
	 * properties and time as they were.
	 */
	private void loadSampleProperties(final ExtendedConnection connection, final Sample[] samples, final ScanCallBack scanCallBack) throws Exception {
		assert samples.length > 0;
		assert samples.length <= MAX_NUMBER_OF_ROWS_PER_QUERY;
		Arrays.sort(samples, Sample::rowIdComparator);
		final long[] rowIds = Sample.getRowIds(samples);
		connection.executeQuery(getSearchSql(samples.length), statement -> {
					final ExtendedPreparedStatement extendedPreparedStatement = (ExtendedPreparedStatement) statement;

					putPreparedStatementRowIds(extendedPreparedStatement, samples);
				},
				resultSet -> ((ExtendedResultSet) resultSet).forEach(
						resultSet::error,
						() -> {
							try {
								final SamplePropertiesComplexType samplePropertiesComplexType = readSamplePropertiesComplexType(resultSet);
								if (samplePropertiesComplexType == null) return;
								final Properties properties = getProperties(samplePropertiesComplexType);
								if (properties == null) return;
								final int rowIndex = Arrays.binarySearch(rowIds, resultSet.getLong(resultSet.findColumn("globalRowId", "localIntId")));
								assert rowIndex >= 0;
								final Sample sample = samples[rowIndex];
								scanCallBack.setProperties(sample, properties);
								scanCallBack.setTime(sample, sample.getExternalTime() + samplePropertiesComplexType.getTimeShiftMillis());
							} catch (Throwable e) {
								throw sneakyThrow(e);
							}
						}));
	}

	/**
	 * A null column gives null; otherwise the XML is unmarshalled without schema validation.
	 */
	private static SamplePropertiesComplexType readSamplePropertiesComplexType(final ExtendedResultSet resultSet) throws Exception {
		try (final Reader reader = resultSet.getCharacterStream("sampleProperties")) {
			if (reader == null) return null;
			return CastorUtils.unmarshallSkipValidation(reader, "Samples.sampleProperties", SamplePropertiesComplexType.class);
		}
	}

	/**
	 * A missing properties element gives Properties.NONE; otherwise the converted properties share
	 * strings and key lists through the table dictionaries.
	 */
	private Properties getProperties(final SamplePropertiesComplexType samplePropertiesComplexType) throws Exception {
		final PropertiesComplexType property = samplePropertiesComplexType.getProperties();
		if (property == null) return Properties.NONE;
		final Properties properties = CastorUtils.createPropertiesFromCastor(property);
		deduplicate(properties, uniquePropertyStrings, uniqueKeyLists);
		return properties;
	}

	/**
	 * Inserts the samples as one batch; all must share one system activity, since the commit uses
	 * the first sample's id to detect the new rows. If anything in the batch fails, every sample
	 * is inserted again on its own through addOneSample. Samples are queued for the index only
	 * after a successful insert.
	 */
	@Override
	public void addAll(final Sample[] samples) throws Exception {
		Arguments.require.allEquals(samples, Sample::getSystemActivityDescriptor);
		try {
			final TouchedRows touchedRows = commit(samples, true);
			CollectionUtils.offerAll(unflushedRowIndexRows, samples);
			committer.download(dataSource, touchedRows);
		} catch (Exception e) {
			log.info("Batch insert samples failed, retry insert samples one by one\n" + e.getMessage());
			for (Sample sample : samples) {
				addOneSample(sample);
			}
		}
	}

	/**
	 * Inserts one sample, retrying up to ten times with exceptions swallowed. After ten failures
	 * an eleventh attempt is made outside the try, so its exception reaches the caller.
	 */
	public void addOneSample(Sample sample) throws Exception {
		int retries = 0;
		while (retries < 10) {
			try {
				final TouchedRows touchedRows = commit(new Sample[]{sample}, false);
				committer.download(dataSource, touchedRows);
				if (retries > 0) {
					log.error("Adding sample succeeded after " + retries + " failed attempts");
				}
				unflushedRowIndexRows.offer(sample);
				return;
			} catch (Exception e) {
				retries++;
			}
		}
		final TouchedRows touchedRows = commit(new Sample[]{sample}, false);        //Throw exception
		committer.download(dataSource, touchedRows);
		unflushedRowIndexRows.offer(sample);

	}

	/**
	 * Inserts the samples through dataSource.tryExecute, one at a time or as a JDBC batch. After
	 * the inserts, committer.detect finds the rows touched for the task run, and each sample
	 * receives its database row id, looked up by sample id, before the transaction is committed.
	 */
	private TouchedRows commit(Sample[] samples, boolean batchInsert) throws Exception {
		return dataSource.tryExecute("INSERT INTO Samples (taskRunId, sampleId, externalSampleId, locationId, synchLevel, expiryTime, dateTime, visible, sampleProperties)", (ExtendedPreparedStatement statement) -> {
			for (final Sample sample : samples) {
				deduplicate(sample);
				assert sample.getSynchLevel() != 97;
				if (log.isDebugEnabled()) log.debug("save new sample " + sample);
				setParameters(statement, sample, true);
				if (batchInsert) {
					FewsSqlUtils.addInsertBatch(statement, sample.getModificationTime());
				} else {
					FewsSqlUtils.executeInsert(statement, sample.getModificationTime());
				}
			}
			if (batchInsert) statement.executeBatch();
			// Detection runs before the commit, so row ids are assigned even though the commit
			// itself happens afterwards.
			final TouchedRows touchedRows = committer.detect(statement, samples[0].getSystemActivityDescriptor().getId());

			for (final Sample sample : samples)
				sample.setRowId(touchedRows.getRowId(sample.getSampleId()));

			FewsSqlUtils.commit(statement);
			return touchedRows;
		});
	}

	/**
	 * Binds the named parameters. Only an insert sets the external id, location and external time;
	 * both insert and update set synch level, visibility, expiry and properties. As a side effect
	 * the sample records the UTF length of its properties XML, the size the scan uses to bound
	 * batches.
	 */
	private void setParameters(final ExtendedPreparedStatement statement, final Sample sample, final boolean insert) throws Exception {
		statement.setString("taskRunId", sample.getSystemActivityDescriptor().getId());
		statement.setInt("sampleId", sample.getSampleId());
		if (insert) {
			statement.setString("externalSampleId", sample.getExternalSampleId());
			statement.setString("locationId", sample.getLocationId());
			statement.setTimestamp("dateTime", sample.getExternalTime());
		}
		statement.setInt("synchLevel", sample.getSynchLevel());
		statement.setInt("visible", sample.isVisible() ? 1 : 0);
		statement.setTimestamp("expiryTime", sample.getExpiryTime());
		final String xmlText = getXmlText(sample);
		sample.setPropertiesDiskSize(TextUtils.getUtfLen(xmlText));
		statement.setString("sampleProperties", xmlText);
	}

	/**
	 * Writes the shift from the external time only when the two differ, as an int of milliseconds,
	 * so the shift must fit in an int, about 24.8 days either way.
	 */
	private String getXmlText(final Sample sample) throws IOException {
		final SamplePropertiesComplexType samplePropertiesComplexType = new SamplePropertiesComplexType();

		if (sample.getTime() != sample.getExternalTime()) {
			samplePropertiesComplexType.setTimeShiftMillis((int) (sample.getTime() - sample.getExternalTime()));
		}
		samplePropertiesComplexType.setProperties(CastorUtils.createPropertiesComplexType(sample.getProperties(), calendar));
		return CastorUtils.getXmlText(samplePropertiesComplexType, "sampleProperties", "sampleProperties.xsd");
	}

	/**
	 * Updates the mutable columns of each sample, keyed by task run id and sample id; all samples
	 * must share one system activity. After the commit the samples are queued for the row index
	 * and a flush is tried.
	 */
	@Override
	public void updateAll(final Sample[] samples) throws Exception {
		Arguments.require.allEquals(samples, Sample::getSystemActivityDescriptor);
		dataSource.execute("UPDATE Samples " +
				" SET synchLevel=?, expiryTime=?, visible=?, sampleProperties=? WHERE taskRunId=? AND sampleId=?", (ExtendedPreparedStatement statement) -> {
			for (final Sample sample : samples) {
				deduplicate(sample.getProperties(), uniquePropertyStrings, uniqueKeyLists);
				assert sample.getSynchLevel() != 97;
				if (log.isDebugEnabled()) log.debug("update sample " + sample);
				setParameters(statement, sample, false);
				FewsSqlUtils.executeUpdate(statement);
			}
			committer.commitAndDownload(statement, samples[0].getSystemActivityDescriptor().getId());
			CollectionUtils.offerAll(unflushedRowIndexRows, samples);
			flushRowIndexFileWhenNeededAndPossible();
		});
	}

	@Override
	public void delete(final Sample[] samples) {
	}

	@Override
	public Period getSupportedTimeStampPeriod() {
		return dataSource.getSupportedTimeStampPeriod();
	}

	/**
	 * Adds the location to the location dictionary and shares the property strings and key lists
	 * with the table dictionaries.
	 */
	@Override
	public void deduplicate(final Sample sample) {
		synchronized (uniqueLocationIdStrings) {uniqueLocationIdStrings.add(sample.getLocationId());}
		deduplicate(sample.getProperties(), uniquePropertyStrings, uniqueKeyLists);
	}

	/**
	 * Properties.NONE is left alone; each dictionary is locked separately while the properties are
	 * rewritten to use its entries.
	 */
	private static void deduplicate(final Properties properties, final UniqueList<String> uniquePropertyStrings, final UniqueList<StringArrayWrapper> uniqueKeyLists) {
		if (properties == Properties.NONE) return;
		synchronized (uniquePropertyStrings) {properties.deduplicateStrings(uniquePropertyStrings);}
		synchronized (uniqueKeyLists) {properties.deduplicateKeyList(uniqueKeyLists);}
	}

	@Override
	public long getMemorySize() {
		long memorySize = uniqueLocationIdStrings.getShallowMemorySize() +
				MemorySizeUtils.sizeOf(uniquePropertyStrings) +
				uniqueKeyLists.getShallowMemorySize();
		for (int i = 0, uniqueKeyListsSize = uniqueKeyLists.size(); i < uniqueKeyListsSize; i++) {
			memorySize += StringArrayWrapper.clasz.getShallowMemorySize();
			memorySize += MemorySizeUtils.getShallowSizeOf(uniqueKeyLists.get(i).getArray());
		}
		return memorySize;
	}

	@Override
	public void close() {
		// Flushes queued rows and closes the append stream; the pool file is rewritten only when
		// rows were appended and no uncommitted rebuild transaction is pending. Failures are
		// logged, not thrown.
		try (AutoLock ignored = indexFileLock.lockInterruptibly()) {
			if (rowIndexOutputStream == null) return;
			flushRowIndexFile();
			CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
			rowIndexOutputStream = null;

			if (rowIndexFileChanged && rowIndexTransaction == null)
				createPoolIndexFile(uniqueLocationIdStrings, uniquePropertyStrings, uniqueKeyLists, lastScanTime, indexedRowsCount, compressedRowCount,
						CacheFileUtils.getFileLength(rowIndexFile), rowIndexFileSizeAfterLastCompact);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Loads the pool file, then the row index file, then opens the row index for append; the
	 * caller holds indexFileLock. An UnknownFormatConversionException is logged at info level, and
	 * other failures at warn level if the pool file exists. Both then lead to clearing the
	 * callback and rebuilding empty files. SQL errors are rethrown without clearing.
	 */
	private void openAndScanIndexFiles(final ScanCallBack scanCallBack, final SystemActivityDescriptors systemActivityDescriptors) throws Exception {
		try {
			readPoolIndexFile();
			scanRowIndexFile(scanCallBack, systemActivityDescriptors);
			rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, rowIndexFile);
			return;
		} catch (final UnknownFormatConversionException e) {
			if (log.isInfoEnabled()) log.info(e.getMessage());
		} catch (final SQLException sqlException) {
			throw sqlException;
		} catch (final Exception e) {
			if (poolIndexFile.exists() && log.isEnabledFor(Level.WARN)) log.warn(e.getMessage(), e);
		}
		scanCallBack.clearAll();
		clearIndexFiles();
	}

	/**
	 * Resets every counter and dictionary and empties the queue, deletes the pool file and starts
	 * a new row index file inside a fresh transaction. Resetting lastScanTime makes the next scan
	 * in continueScan an initial scan that fills the file and commits the transaction.
	 */
	private void clearIndexFiles() throws Exception {
		assert indexFileLock.isHeldByCurrentThread();
		if (!tableExists) return;
		CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
		rowIndexOutputStream = null;
		lastScanTime = DateUtils.YEAR1900;
		uniqueKeyLists.clear();
		uniqueLocationIdStrings.clear();
		uniquePropertyStrings.clear();
		indexedRowsCount = 0;
		compressedRowCount = 0;
		unflushedRowIndexRows.clear();
		rowIndexFileSizeAfterLastCompact = 0L;
		FileUtils.deleteIfExists(poolIndexFile);
		rowIndexTransaction = new Transaction();
		rowIndexOutputStream = CacheFileUtils.createCompressedOutputStream(indexFileLock, rowIndexFile, rowIndexTransaction, "SamplesTableRowCache", "1.08", schemaModificationTime);
	}

	/**
	 * Reads indexedRowsCount rows: the first compressedRowCount from the compressed part, which
	 * ends at byte rowIndexFileSizeAfterLastCompact, then the rest from the uncompressed tail.
	 * Each part must end exactly after its last row, so a count that does not match the file makes
	 * the load fail.
	 */
	private void scanRowIndexFile(final ScanCallBack scanCallBack, final SystemActivityDescriptors systemActivityDescriptors) throws Exception {
		scanCallBack.ensureCapacity(indexedRowsCount);
		try (InputStream fis = CacheFileUtils.openPartiallyCompressedFile(indexFileLock, rowIndexFile)) {
			try (FastDataInputStream firstPart = CacheFileUtils.createInputStreamForCompressedPart(rowIndexFile, fis, "SamplesTableRowCache", "1.08", schemaModificationTime, rowIndexFileSizeAfterLastCompact)) {
				for (int i = 0; i < compressedRowCount; i++)
					readIndexedRow(firstPart, scanCallBack, systemActivityDescriptors);
				IOUtils.ensureEndReached(rowIndexFile, firstPart);
			}

			try (FastDataInputStream secondPart = CacheFileUtils.createInputStreamForUncompressedPart(fis)) {
				for (int i = compressedRowCount; i < indexedRowsCount; i++)
					readIndexedRow(secondPart, scanCallBack, systemActivityDescriptors);
				IOUtils.ensureEndReached(rowIndexFile, secondPart);
			}
		}
	}

	/**
	 * Reads one row in the field order written by appendRowIndexFile. Every field is consumed
	 * before a row with an unknown system activity is dropped, so the stream stays aligned for the
	 * next row.
	 */
	private void readIndexedRow(final FastDataInputStream stream, final ScanCallBack scanCallBack, final SystemActivityDescriptors systemActivityDescriptors) throws IOException {
		final long rowId = stream.readInt();
		final String systemActivityDescriptorId = stream.readUTF();
		final int sampleId = stream.readInt();
		final String externalSampleId = stream.readUTF();
		final String locationId = uniqueLocationIdStrings.get(stream.readInt());
		final long externalTime = stream.readLong();
		final long time = externalTime + stream.readInt();
		final long modificationTime = stream.readLong();
		final long expiryTime = stream.readLong();
		final int synchLevel = stream.readInt();
		final boolean visible = stream.readBoolean();
		final Properties properties = PropertyUtils.readProperties(stream, uniquePropertyStrings, uniqueKeyLists, new Properties.Builder());
		final SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.get(systemActivityDescriptorId);
		if (systemActivityDescriptor == null) return;

		// A stored -1 is read as -2, the row id of samples built from TimeSeries rows.
		final long uniqueRowId = rowId == -1 ? -2 : rowId;
		if (uniqueRowId == -2) {
			obsoleteSampleDetected = true;
		} else if (obsoleteSampleDetected) {
			// A real row at the same location and time replaces any row id -2 sample loaded before
			// it.
			final Sample obsoleteSample = scanCallBack.get(-2L, locationId, time);
			if (obsoleteSample != null)
				scanCallBack.remove(obsoleteSample);
		}

		final Sample sample = scanCallBack.get(uniqueRowId, locationId, time);
		// A row appended later for a sample already loaded updates that sample, so the last row
		// written for a sample wins.
		if (sample != null) {
			scanCallBack.setModificationTime(sample, modificationTime);
			scanCallBack.setProperties(sample, properties);
			scanCallBack.setExternalSampleId(sample, externalSampleId);
			return;
		}

		scanCallBack.found(new Sample(uniqueRowId, systemActivityDescriptor, sampleId, externalSampleId, modificationTime, synchLevel, expiryTime, time, externalTime, locationId, visible, properties));
	}

	/**
	 * Writes the dictionaries, then the counters and file lengths, in the order readPoolIndexFile
	 * reads them. The transaction is committed only after everything is written, and
	 * rowIndexFileChanged is cleared afterwards.
	 */
	private void createPoolIndexFile(final UniqueList<String> uniqueLocationIdStrings, final UniqueList<String> uniquePropertyStrings, final UniqueList<StringArrayWrapper> uniqueKeyLists,
									 final long lastScanTime, final int indexedRowsCount, final int compressedRowCount,
									 final long rowIndexFileLength, final long rowIndexFileSizeAfterLastCompact) throws Exception {
		try (Transaction transaction = new Transaction()) {
			try (FastDataOutputStream firstPart = CacheFileUtils.createCompressedOutputStream(indexFileLock, poolIndexFile, transaction, "SamplesTablePoolCache", "1.08", schemaModificationTime)) {
				CacheFileUtils.writeUniqueStrings(firstPart, uniqueLocationIdStrings);
				CacheFileUtils.writeUniqueStrings(firstPart, uniquePropertyStrings);
				CacheFileUtils.writeUniqueStringArrays(firstPart, uniquePropertyStrings, uniqueKeyLists);
				firstPart.writeLong(lastScanTime);
				firstPart.writeInt(indexedRowsCount);
				firstPart.writeInt(compressedRowCount);
				firstPart.writeLong(rowIndexFileLength);
				assert rowIndexFileSizeAfterLastCompact != 0;
				firstPart.writeLong(rowIndexFileSizeAfterLastCompact);
				transaction.commit();
			}
		}
		rowIndexFileChanged = false;
	}

	/**
	 * Loads the dictionaries and counters, then cuts the row index file back to the length
	 * recorded when the pool file was written, so rows appended after that point are discarded and
	 * found again by the scan.
	 */
	private void readPoolIndexFile() throws Exception {
		final long rowIndexFileLength;
		try (FastDataInputStream stream = CacheFileUtils.createCompressedInputStream(indexFileLock, poolIndexFile, "SamplesTablePoolCache", "1.08", schemaModificationTime)) {
			uniqueLocationIdStrings = CacheFileUtils.readUniqueStrings(stream);
			uniquePropertyStrings = CacheFileUtils.readUniqueTransientStrings(stream);
			uniqueKeyLists = CacheFileUtils.readUniqueStringArrays(stream, uniquePropertyStrings);
			lastScanTime = stream.readLong();
			indexedRowsCount = stream.readInt();
			compressedRowCount = stream.readInt();
			rowIndexFileLength = stream.readLong();
			rowIndexFileSizeAfterLastCompact = stream.readLong();
			IOUtils.ensureEndReached(poolIndexFile, stream);
		}
		rowIndexFileTruncated = CacheFileUtils.truncateCacheFile(indexFileLock, rowIndexFile, rowIndexFileLength);
	}

	/**
	 * Writes one sample as the row index layout: the row id as an int, ids as UTF strings, the
	 * location as its position in the dictionary, the external time with the shift to the sample
	 * time as an int, then modification and expiry time, synch level, visibility and the
	 * properties encoded against the dictionaries.
	 */
	private static void appendRowIndexFile(final FastDataOutputStream stream, final Sample sample, final UniqueList<String> uniqueLocationIdStrings, final UniqueList<String> uniquePropertyStrings, final UniqueList<StringArrayWrapper> uniqueKeyLists) throws IOException {
		assert sample.getRowId() >= 0 || sample.getRowId() == -2;
		stream.writeInt((int) sample.getRowId());
		stream.writeUTF(sample.getSystemActivityDescriptor().getId());
		stream.writeInt(sample.getSampleId());
		stream.writeUTF(sample.getExternalSampleId());
		final int locationIdIndex = uniqueLocationIdStrings.indexOf(sample.getLocationId());
		if (locationIdIndex == -1)
			throw new IllegalArgumentException("uniqueLocationIdStrings.indexOf(sample.getLocationId()) == -1");
		stream.writeInt(locationIdIndex);
		stream.writeLong(sample.getExternalTime());
		stream.writeInt((int) (sample.getTime() - sample.getExternalTime()));
		stream.writeLong(sample.getModificationTime());
		stream.writeLong(sample.getExpiryTime());
		stream.writeInt(sample.getSynchLevel());
		stream.writeBoolean(sample.isVisible());
		PropertyUtils.marshallProperties(stream, uniquePropertyStrings, uniqueKeyLists, sample.getProperties());
	}

	/**
	 * Rewrites the row index with only saved, non-deleted samples, using dictionaries rebuilt from
	 * those samples alone, so the whole file becomes the compressed part. The new pool file is
	 * written before the temporary file replaces the row index, and the fields are switched only
	 * after the move. Whether or not this succeeds, the append stream is reopened and queued rows
	 * are flushed.
	 */
	@Override
	public void compactIndexFiles(final Samples samples) throws Exception {
		if (!tableExists) return;
		try (AutoLock ignored = indexFileLock.lockInterruptibly()) {
			// The flush below does not change lastScanTime; the value is taken before any file
			// work and stored in the new pool file.
			final long saveLastScanTime = lastScanTime;
			flushRowIndexFile();
			CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
			rowIndexOutputStream = null;
			boolean deleteTmpFile = true;
			final File mcollsTmp = new File(rowIndexFile + ".tmp");
			try {
				final UniqueList<String> filteredLocationIds = new UniqueList<>();
				final UniqueList<String> filteredPropertyStrings = new UniqueList<>();
				final UniqueList<StringArrayWrapper> filteredKeyLists = new UniqueList<>();
				for (final Sample sample : samples) {
					if (!sample.isSaved() || sample.isDeleted()) continue;
					filteredLocationIds.add(sample.getLocationId());
					deduplicate(sample.getProperties(), filteredPropertyStrings, filteredKeyLists);
				}

				int indexedRowsCount = 0;
				try (Transaction transaction = new Transaction()) {
					try (FastDataOutputStream stream = CacheFileUtils.createCompressedOutputStream(indexFileLock, mcollsTmp, transaction, "SamplesTableRowCache", "1.08", schemaModificationTime)) {
						for (final Sample sample : samples) {
							if (!sample.isSaved() || sample.isDeleted()) continue;
							appendRowIndexFile(stream, sample, filteredLocationIds, filteredPropertyStrings, filteredKeyLists);
							indexedRowsCount++;
						}
						transaction.commit();
					}
				}
				final long mcollsRowIndexFileSize = CacheFileUtils.getFileLength(mcollsTmp);
				// Both counts equal the rows written and both lengths equal the file size, because
				// nothing has been appended yet.
				createPoolIndexFile(filteredLocationIds, filteredPropertyStrings, filteredKeyLists, saveLastScanTime, indexedRowsCount, indexedRowsCount, mcollsRowIndexFileSize, mcollsRowIndexFileSize);
				FileUtils.move(mcollsTmp, rowIndexFile, StandardCopyOption.REPLACE_EXISTING);
				deleteTmpFile = false;
				this.indexedRowsCount = indexedRowsCount;
				rowIndexFileSizeAfterLastCompact = mcollsRowIndexFileSize;
				compressedRowCount = indexedRowsCount;
				uniqueLocationIdStrings = filteredLocationIds;
				uniqueKeyLists = filteredKeyLists;
				uniquePropertyStrings = filteredPropertyStrings;
			} finally {
				if (deleteTmpFile) //noinspection ResultOfMethodCallIgnored
					FileUtils.deleteIfExists(mcollsTmp);
				rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, rowIndexFile);
				flushRowIndexFile();
			}
		}
	}

	/**
	 * Checks the index against the table: each row is looked up in the samples by row id, time and
	 * location. Found samples go to the estimator with their expiry time, or Long.MAX_VALUE when
	 * it is null. A row counts as missing only when it is absent and isVisibleOnNextContinueScan
	 * returns true for it, or checkAll is set. The method returns false and logs the first missing
	 * row id when any are missing.
	 */
	@Override
	public boolean forEach(final Samples samples, final java.util.function.BiConsumer<Sample, Long> estimator, boolean startupModificationCheck, final boolean checkAll) throws Exception {
		if (!tableExists) return true;
		if (startupModificationCheck) log.info("Validate samples index started");
		return dataSource.getLocal().parse("SELECT [globalRowId][localIntId], locationId, dateTime, [localModificationTime][localAvailableTime], expiryTime FROM Samples", resultSet -> {
			// With checkAll every row must be present; otherwise rows newer than the last scan
			// minus the tolerance are allowed to be absent.
			final long maxVisibleTime = checkAll ? Long.MAX_VALUE : lastScanTime - dataSource.getLocal().getToleranceMillis();
			final SamplesQuery samplesQuery = new SamplesQuery();
			int total = 0;
			int missing = 0;
			long firstMissing = -1;
			while (resultSet.next()) {
				final long rowId = resultSet.getLong(1);
				samplesQuery.setRowId(rowId);
				samplesQuery.setTime(resultSet.getTimeStampAsMillis("dateTime"));
				samplesQuery.setLocationId(resultSet.getString("locationId"));
				final Sample sample = samples.get(samplesQuery);
				final long expiryTime = resultSet.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE);
				FewsSqlUtils.markLocalModificationTimeUsed(resultSet);
				if (sample != null || !FewsSqlUtils.isVisibleOnNextContinueScan(resultSet, maxVisibleTime)) {
					total++;
					if (sample != null) {
						estimator.accept(sample, expiryTime);
					} else {
						missing++;
						if (firstMissing == -1) firstMissing = rowId;
					}
				}
			}
			if (missing == 0) {
				if (startupModificationCheck && log.isInfoEnabled())
					log.info("All " + total + " sample rows are available in the index");
				return true;
			}
			log.error("DataStore.Error: " + missing + " of " + total + " database sample rows are missing in the index (first missing " + firstMissing + ')');
			return false;
		});
	}

	private void findExpiryTimesObsoleteSampleTimeSeriesBlobs(final ExtendedConnection connection, final Samples samples, final java.util.function.BiConsumer<Sample, Long> consumer) throws SQLException {
		if (!obsoleteSampleDetected) return;
		final IntSet sampleTimeSeriesRowIds = getObsoleteSampleTimeSeriesBlobRowIds(connection);
		if (sampleTimeSeriesRowIds.isEmpty()) return;
		for (final Sample sample : samples) {
			if (sample.getRowId() != -2L || !sampleTimeSeriesRowIds.contains(sample.getSampleId())) continue;
			consumer.accept(sample, sample.getExpiryTime());
		}
	}

	private static IntSet getObsoleteSampleTimeSeriesBlobRowIds(final ExtendedConnection connection) throws SQLException {
		final IntSet sampleTimeSeriesRowIds = new IntSet();
		connection.executeQuery("SELECT [globalRowId][localIntId] FROM TimeSeries WHERE " +
					"valueType=4 AND modifierId IS NULL AND NOT sampleId IS NULL",
			resultSet -> resultSet.forEach(
				resultSet::error,
				() -> sampleTimeSeriesRowIds.add(resultSet.getInt(1))));
		return sampleTimeSeriesRowIds;
	}

	/**
	 * Flushes only when more than 100 rows are queued, and only if indexFileLock is free at once;
	 * otherwise the rows stay queued for a later flush.
	 */
	private void flushRowIndexFileWhenNeededAndPossible() throws Exception {
		if (unflushedRowIndexRows.size() <= 100) return;
		try (AutoLock lock = indexFileLock.tryLock()) {
			if (lock == null) return;
			flushRowIndexFile();
		}
	}

	/**
	 * Drains the whole queue into the append stream; the caller must hold indexFileLock and the
	 * stream must be open.
	 */
	private void flushRowIndexFile() throws Exception {
		assert indexFileLock.isHeldByCurrentThread();
		Sample sample;
		while ((sample = unflushedRowIndexRows.poll()) != null) {
			appendRowIndexFile(rowIndexOutputStream, sample, uniqueLocationIdStrings, uniquePropertyStrings, uniqueKeyLists);
			indexedRowsCount++;
			rowIndexFileChanged = true;
		}
	}

	// rethrows checked exceptions from lambdas whose functional interface does not declare them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is unchecked and erased, so the original throwable propagates unchanged; the
		// RuntimeException return type only lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}
}
