/*
 * Keeps an in-memory sample store in step with the Samples database table and carries it between
 * runs in two local cache files: a row index file of serialized samples, and a dictionary file
 * holding the shared location ids, property strings, key lists and the scan counters. On the first
 * scan the dictionary is read and the row index file is replayed through the scan callback. Later
 * scans query only rows whose local modification time falls after the previous scan, load their
 * XML properties in batches and mark them pending. Pending samples are appended to the row index
 * file under indexFileLock, and compaction rewrites both files from the live samples. Inserts and
 * updates go through the data source and also mark samples pending.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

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
import nl.ixvodex.sql.ExtendedStatement;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.IndexedExtendOnlyHashSet;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertyUtils;
import nl.ixvodex.util.StringArrayWrapper;
import nl.ixvodex.util.SynchronizedIndexedExtendOnlyHashSet;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.FastDataInputStream;
import nl.ixvodex.util.io.FastDataOutputStream;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Scanning, inserting, updating, compacting and closing all share the same string pools and
 * counters. Every write to the row index file or the dictionary happens while indexFileLock is
 * held.
 */
public class SamplesTable implements SamplesStorage, IndexFileSupporter {

	// Log
	private static final Logger log = LogManager.getLogger();

	// Constants
	private static final String LONG_ROW_ID_PROPERTY_NAME = "@";
	private static final long MAX_UNSIGNED_INT_ROW_ID = 0xFFFFFFFDL;
	/**
	 * Upper bound on the samples in one properties query. putSamples flushes its batch at this
	 * count, and QUESTION_MARKS holds exactly this many placeholders. The bound is 20 on Linux and
	 * 200 elsewhere.
	 */
	private static final int MAX_NUMBER_OF_ROWS_PER_QUERY = SystemUtils.IS_LINUX ? 20 : 200;
	private static final String[] QUESTION_MARKS = new String[MAX_NUMBER_OF_ROWS_PER_QUERY];
	/**
	 * Lazily filled cache of IN queries with one slot per multiple of five parameters: slot k
	 * holds the query with (k + 1) * 5 placeholders. A batch of 200 therefore needs slot 39, the
	 * last of 40.
	 */
	private static final String[] SEARCH_PROPERTIES_SQL_ARRAYS = new String[MAX_NUMBER_OF_ROWS_PER_QUERY / 5];

	static {
		// Filled once so that getSearchSql can join any prefix of the array into a placeholder
		// list.
		Arrays.fill(QUESTION_MARKS, "?");
	}

	// Fields
	private final ExtendedDataSource dataSource;
	/**
	 * Handed, together with the format name and the tag "8.1", to every cache stream this class
	 * opens or creates. The cache files are therefore tied to this schema modification time.
	 */
	private final long schemaModificationTime;
	/**
	 * Keyed on taskRunId and sampleId. After inserts and updates it detects the touched rows and
	 * downloads them again.
	 */
	private final Committer committer;
	/**
	 * True for a writable embedded database, or when the Samples table exists and has a locationId
	 * column. When false, the cache files are null, and scanning, compacting and forEach return at
	 * once.
	 */
	private final boolean tableExists;
	private final Calendar calendar = FastGregorianCalendar.getInstance(TimeZoneUtils.GMT, Locale.US, null);
	/**
	 * Extend-only pool of location ids. appendRowIndexFile writes a sample's position in this
	 * pool, and the dictionary stores the pool in order, so positions stay valid until both files
	 * are rewritten. The field is volatile because scanning and compaction swap in new pools.
	 */
	private volatile SynchronizedIndexedExtendOnlyHashSet<String> uniqueLocationIdStrings = new SynchronizedIndexedExtendOnlyHashSet<String>(Clasz.strings);
	/**
	 * Pool of property strings that also holds the system activity id prefixes written by
	 * appendRowIndexFile. After clearIndexFiles or compaction, its first entry is
	 * LONG_ROW_ID_PROPERTY_NAME.
	 */
	private volatile SynchronizedIndexedExtendOnlyHashSet<CharSequence> uniquePropertyStrings = new SynchronizedIndexedExtendOnlyHashSet<CharSequence>(Clasz.charSequences);
	/**
	 * Property keys are not stored in the dictionary. openAndScanIndexFiles refills this pool from
	 * the key lists it reads.
	 */
	private SynchronizedIndexedExtendOnlyHashSet<String> uniqueKeys = new SynchronizedIndexedExtendOnlyHashSet<String>(Clasz.strings);
	/**
	 * Pool of property key lists. The dictionary stores these lists against the property string
	 * pool.
	 */
	private volatile SynchronizedIndexedExtendOnlyHashSet<StringArrayWrapper> uniqueKeyLists = new SynchronizedIndexedExtendOnlyHashSet<StringArrayWrapper>(StringArrayWrapper.clasz);
	private final File indexFile;
	private final File dictionaryFile;
	/**
	 * The last series decoded from an obsolete blob. It is passed back to toTimeSeriesArray so the
	 * next decode can reuse it.
	 */
	private TimeSeriesArray<?> recyclable = null;

	// Fields scan
	private volatile boolean obsoleteSampleDetected = false;
	/**
	 * YEAR1900 means no scan has completed yet: continueScan then treats the scan as the first one
	 * and queries from this value minus the tolerance. The value is restored from the dictionary
	 * and is advanced only after a scan's query callback has finished.
	 */
	private volatile long lastScanTime = DateUtils.YEAR1900;
	/**
	 * Table modification time seen by the last completed scan, used to skip scans when the table
	 * is unchanged. The value 1 round-trips through the dictionary: createPoolIndexFile then
	 * stores 1 as the last scan time, and openAndScanIndexFiles sets this field back to 1 when it
	 * reads that value.
	 */
	private long modificationTime = DateUtils.YEAR1900;
	/**
	 * Set when a row's system activity could not be resolved. The next continueScan then queries
	 * again even if the table modification time has not changed.
	 */
	private boolean lastScanForeignKeyMissing = false;

	// Fields store
	private final AtomicBoolean initialScanPerformed = new AtomicBoolean(false);
	/**
	 * Held by every method that touches rowIndexOutputStream, the cache files or the counters
	 * below. writePendingToRowIndexFile and clearIndexFiles assert that the current thread holds
	 * it.
	 */
	private final AutoLock indexFileLock = new AutoLock();
	/**
	 * Append stream on the row index file. It is null before the first scan, and briefly null
	 * while the file is closed for a dictionary rewrite or for compaction.
	 */
	private FastDataOutputStream rowIndexOutputStream = null;
	/**
	 * Non-null only while a freshly created index file from clearIndexFiles is still uncommitted.
	 * continueScan commits it, and close skips the dictionary rewrite while it is set.
	 */
	private Transaction rowIndexTransaction = null;
	/**
	 * Number of row entries in the index file. This includes superseded entries, because every
	 * update appends the sample again.
	 */
	private final AtomicInteger indexedRowsCount = new AtomicInteger();
	/**
	 * Number of leading rows that sit in the compressed part of the index file. The rows after
	 * them were appended uncompressed.
	 */
	private int compressedRowCount = 0;
	/**
	 * Byte length of the compressed part of the index file. scanRowIndexFile uses it to find where
	 * the uncompressed tail starts.
	 */
	private long indexFileSizeAfterLastCompact = 0L;
	/**
	 * Set when opening found and truncated bytes beyond the file size recorded in the dictionary.
	 * It forces the next continueScan to rewrite the dictionary.
	 */
	private boolean rowIndexFileTruncated = false;
	/**
	 * Set by each append and cleared by each dictionary write. close uses it to decide whether the
	 * dictionary must be written again.
	 */
	private boolean rowIndexFileChanged = false;
	/**
	 * Set only on the first scan, so that the "building" message is logged at most once, when the
	 * first row or blob arrives.
	 */
	private boolean logNewIndexFiles = false;

	// Fields many
	private SystemActivityDescriptor lastSystemActivityDescriptor = null;

	// Construction
	SamplesTable(ExtendedDataSource dataSource, File indexFilesCacheDirectory) throws Exception {
		// Fails fast on a null data source, because every method depends on it.
		Arguments.require.notNull(dataSource);
		this.dataSource = dataSource;
		this.schemaModificationTime = FewsSqlUtils.getSchemaModificationTime(dataSource.getLocal());
		committer = new Committer("Samples", "taskRunId", "sampleId", false);
		// Embedded writable databases count as having the table outright; any other database must
		// already have a Samples table or view with a locationId column.
		tableExists = dataSource.getLocal().isEmbedded() && !dataSource.getLocal().isReadOnly() ||
				dataSource.getLocal().tableOrViewExists("Samples") &&
				dataSource.getLocal().getTableMetaData("Samples").containsColumn("locationId");
		// Without the table, both cache files stay null and the instance does nothing except
		// report errors.
		if (!tableExists) {
			log.error("Central database not upgraded to 2014.02");
			indexFile = null;
			dictionaryFile = null;
			return;
		}
		indexFile = CacheFileUtils.ensureWritableRenameObsolete(indexFilesCacheDirectory, "samples_index.cbin");
		dictionaryFile = CacheFileUtils.ensureWritableRenameObsolete(indexFilesCacheDirectory, "samples_dictionary.cbin");
	}

	// IndexFileSupporter members
	public void checkKeysAndIndices() throws SQLException {
		// Verifies the composite key that updateAll matches on, the globalRowId index used for row
		// id lookups, the indices on the time columns used by scans, and the SystemActivities
		// foreign key that scans resolve through.
		FewsSqlUtils.checkPrimaryKey(dataSource, "Samples", "taskRunId", "sampleId");
		FewsSqlUtils.checkIndex(dataSource, "Samples", true, "globalRowId");
		FewsSqlUtils.checkIndex(dataSource, "Samples", false, "localModificationTime");
		FewsSqlUtils.checkIndex(dataSource, "Samples", false, "expiryTime");
		FewsSqlUtils.checkForConflictingIndex(dataSource, "Samples", "synchLevel");
		FewsSqlUtils.checkForeignKey(dataSource, "Samples", "SystemActivities", "taskRunId");
	}

	// SamplesStorage methods
	public void continueScan(final SystemActivityDescriptors systemActivityDescriptors, final Samples samples,
			final ScanCallBack callBack, final long scanTime, final boolean fullScan) throws Exception {
		// Scanning is impossible without the table, so there is nothing to read.
		if (!tableExists)
			return;
		// getAndSet lets only one caller open the cache files. If opening fails, the finally block
		// resets the flag so that the next call retries.
		if (!initialScanPerformed.getAndSet(true)) {
			boolean completed = false;
			try (AutoLock lock =  indexFileLock.lockInterruptibly()) {
				openAndScanIndexFiles(callBack, systemActivityDescriptors);
				assert rowIndexOutputStream != null;
				completed = true;
			} finally {
				if (!completed)
					initialScanPerformed.set(false);
			}
		}
		final long tableModificationTime = dataSource.getLocal().getTableModificationTime("Samples");
		// Skips the query when the table is unchanged since the last scan, no row lacked its
		// system activity, and no full scan was requested.
		if (!lastScanForeignKeyMissing && modificationTime == tableModificationTime && !fullScan)
			return;
		final boolean firstScan = lastScanTime == DateUtils.YEAR1900;
		logNewIndexFiles = firstScan;
		// Rows whose system activity would only appear after this cutoff are treated by
		// readSystemActivityDescriptor with the data source's clock tolerance in mind.
		final long cutoffTime = scanTime - dataSource.getToleranceMillis();
		lastScanForeignKeyMissing = false;
		final List<Sample> list = new ArrayList<Sample>();
		// A full scan reads every row. Otherwise the window reaches back by the tolerance, so rows
		// committed late with earlier local times are read again; rows already known with an equal
		// modification time are then dropped by readRow.
		final long fromTime = fullScan ? DateUtils.YEAR1900 : lastScanTime - dataSource.getToleranceMillis(); // Make sure no rows are missed
		// The bracketed column pairs name alternative columns. In the same way, readRow resolves
		// the row id with findColumn on either globalRowId or localIntId.
		dataSource.getLocal().execute(FewsSqlUtils.decorateSqlWithTimeSpan(
			"SELECT [globalRowId][localIntId], taskRunId, sampleId, externalSampleId, locationId, modificationTime, synchLevel, expiryTime," +
				" dateTime, [localModificationTime][localAvailableTime], visible, OCTET_LENGTH(sampleProperties) AS samplePropertiesSize" +
				" FROM Samples WHERE [localModificationTime][localAvailableTime]>=?", fromTime),
			(connection, statement) -> {
				statement.setTimestamp(1, fromTime);
				connection.setAutoCommit(false);
				try (ExtendedResultSet resultSet = statement.executeQuery()) {
					// Each run of the callback starts with an empty batch.
					list.clear();
					long totalPropertiesSize = 0L;
					while (resultSet.next()) {
						if (logNewIndexFiles)
							log.info("Building new sample index files");
						logNewIndexFiles = false;
						try {
							final Sample sample = readRow(resultSet, systemActivityDescriptors, callBack, cutoffTime);
							if (sample == null)
								continue;
							// Flushes before adding the current sample, so a batch never exceeds
							// MAX_NUMBER_OF_ROWS_PER_QUERY samples or much more than 1 MiB of
							// property XML. With a limit of 200, the 201st sample flushes 200
							// samples and then starts the next batch.
							if (totalPropertiesSize >= 1024 * 1024 || list.size() == MAX_NUMBER_OF_ROWS_PER_QUERY) {
								totalPropertiesSize = 0L;
								putSamples(connection, callBack, list);
							}
							// The size comes from OCTET_LENGTH(sampleProperties), so the
							// properties themselves are not read at this point.
							totalPropertiesSize += sample.getPropertiesDiskSize();
							list.add(sample);
						} catch (Exception e) {
							// A failure on one row is passed to resultSet.error instead of
							// escaping the loop here.
							resultSet.error(e);
						}
					}
				}
				// Flushes the remainder of the last batch, which may be partly filled.
				putSamples(connection, callBack, list);
				// Time series blobs that hold samples are only examined on full scans or on
				// embedded databases.
				if (fullScan || dataSource.getLocal().isEmbedded())
					scanObsoleteSampleTimeSeriesBlobs(connection, systemActivityDescriptors, callBack);
				// Both scan markers advance only after the whole query and its flushes have
				// finished, so a failed scan is repeated from the old point.
				lastScanTime = scanTime;
				SamplesTable.this.modificationTime = tableModificationTime;
			});
		// The dictionary is rewritten only after a first scan or after a truncated index file.
		// Otherwise pending samples wait for close or compactIndexFiles.
		if (!firstScan && !rowIndexFileTruncated)
			return;
		rowIndexFileTruncated = false;
		try (AutoLock lock = indexFileLock.lockInterruptibly()) {
			// Pending samples are written before the stream is closed, so the recorded file length
			// covers them.
			writePendingToRowIndexFile(samples);
			if (rowIndexTransaction != null)
				rowIndexTransaction.commit();
			CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
			rowIndexOutputStream = null;
			rowIndexTransaction = null;
			if (firstScan) {
				if (!logNewIndexFiles)
					log.info("Build new samples index files finished");
				// A first scan writes one new compressed file, so the whole file counts as
				// compacted: its length and row count become the compressed part.
				indexFileSizeAfterLastCompact = CacheFileUtils.getFileLength(indexFile);
				compressedRowCount = indexedRowsCount.get();
			}
			// Records the pools, the counters and the current file length, so that the next
			// opening can truncate any later unrecorded appends.
			createPoolIndexFile(uniqueLocationIdStrings, uniquePropertyStrings, uniqueKeyLists, lastScanTime,
				indexedRowsCount.get(), compressedRowCount, CacheFileUtils.getFileLength(indexFile), indexFileSizeAfterLastCompact);
			// Reopens the index file so that later writes append after the rows just recorded.
			rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, indexFile);
		}
	}

	/**
	 * Returns null to skip a row in two cases: its system activity is unresolved (which also sets
	 * lastScanForeignKeyMissing), or the callback already holds the sample with the same
	 * modification time. A known sample with a newer modification time gets its modification time,
	 * expiry and properties size updated in place. It is then returned so that putSamples reloads
	 * its properties. Any other row becomes a new Sample.
	 */
	private Sample readRow(ExtendedResultSet resultSet, SystemActivityDescriptors systemActivityDescriptors,
			ScanCallBack callBack, final long cutoffTime) throws Exception {
		final long rowId = resultSet.getLong(resultSet.findColumn("globalRowId", "localIntId"));
		// Interning into the location pool first ensures that appendRowIndexFile can later find
		// the id's index.
		final String locationId = TextUtils.intern(uniqueLocationIdStrings.intern(resultSet.getString("locationId")));
		final long dateTime = resultSet.getTimeStampAsMillis("dateTime");
		final long modificationTime = resultSet.getTimeStampAsMillis("modificationTime");
		final long expiryTime = resultSet.getTimeStampAsMillis("expiryTime");
		final boolean visible = resultSet.getInt("visible") != 0;
		final SystemActivityDescriptor systemActivityDescriptor = TableUtils.readSystemActivityDescriptor(
			resultSet, systemActivityDescriptors, cutoffTime);
		// The unread columns are still marked as used on this path before returning.
		if (systemActivityDescriptor == null) {
			resultSet.markColumnsUsed("sampleId", "externalSampleId", "synchLevel", "visible", "samplePropertiesSize");
			lastScanForeignKeyMissing = true;
			return null;
		}
		// Samples are looked up by row id, location and the stored dateTime, which is the external
		// time without any time shift.
		Sample sample = callBack.get(rowId, locationId, dateTime);
		if (sample != null) {
			resultSet.markColumnsUsed("sampleId", "externalSampleId", "synchLevel", "samplePropertiesSize");
			if (sample.getModificationTime() == modificationTime)
				return null;
			callBack.setModificationTime(sample, modificationTime);
			callBack.setExpiryTime(sample, expiryTime);
			if (!visible)
				callBack.markInvisible(sample);
			sample.setPropertiesDiskSize(resultSet.getInt("samplePropertiesSize"));
			return sample;
		}
		final int sampleId = FewsSqlUtils.readStringAsInt(resultSet, "sampleId");
		final String externalSampleId = resultSet.getString("externalSampleId");
		final int synchLevel = resultSet.getInt("synchLevel");
		final long propertiesDiskSize = resultSet.getInt("samplePropertiesSize");
		sample = new Sample(rowId, systemActivityDescriptor, sampleId, externalSampleId, modificationTime, synchLevel,
			expiryTime, dateTime, locationId, visible, propertiesDiskSize);
		return sample;
	}

	/**
	 * Finds TimeSeries rows with value type 4, a single instant and a sample id that changed since
	 * the last scan minus the tolerance. The filter uses lastScanTime before continueScan advances
	 * it. Each such row is turned into obsolete samples by scanObsoleteSampleTimeSeriesBlob.
	 */
	private void scanObsoleteSampleTimeSeriesBlobs(ExtendedConnection connection,
			final SystemActivityDescriptors systemActivityDescriptors, ScanCallBack callBack) throws Exception {
		String sql = "SELECT [globalRowId][localIntId], sampleId, creatorTaskRunId, locationId, parameterId," +
			" qualifierSetId, timeStepId, beginTime, endTime, creationTime, expiryTime, synchLevel" +
			" FROM TimeSeries" +
			" WHERE [localModificationTime][localAvailableTime]>=? AND valueType=4" +
			" AND endTime=beginTime AND NOT sampleId IS NULL";
		connection.executeQuery(sql,
			statement -> statement.setTimestamp(1, lastScanTime - dataSource.getLocal().getToleranceMillis()),
			resultSet -> resultSet.forEach(resultSet::error, () -> {
				try {
					scanObsoleteSampleTimeSeriesBlob(resultSet, systemActivityDescriptors, callBack);
				} catch (Throwable e) {
					// The row callback cannot throw checked exceptions, so any failure is rethrown
					// unchanged through sneakyThrow.
					throw sneakyThrow(e);
				}
			}));
	}

	private void scanObsoleteSampleTimeSeriesBlob(ExtendedResultSet resultSet,
			SystemActivityDescriptors systemActivityDescriptors, ScanCallBack callBack) throws Exception {
		if (logNewIndexFiles)
			log.info("Building new sample index files");
		logNewIndexFiles = false;
		final String creatorTaskRunId = resultSet.getString("creatorTaskRunId");
		// Decorated task run ids are rejected, because the lookup below expects a plain id.
		if (TaskRunIdDecorationUtils.isDecorated(creatorTaskRunId))
			throw new SQLException("TaskRunIdDecorationUtils.isDecorated(creatorTaskRunId)");
		final SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.get(creatorTaskRunId);
		// An unknown creator activity is ignored on a central database but is an error on an
		// embedded one.
		if (systemActivityDescriptor == null) {
			if (!dataSource.getLocal().isEmbedded())
				return;
			throw new DataStoreException(String.format("Could not find the systemActivity '%s' while" +
				" constructing a sample from the time series table '%s %s'%nThis can be caused by an" +
				" inconsistent database if the constraints between the tables are not enforced.",
				creatorTaskRunId, creatorTaskRunId, creatorTaskRunId));
		}
		final long beginTime = resultSet.getTimeStampAsMillis("beginTime");
		final long endTime = resultSet.getTimeStampAsMillis("endTime");
		final String locationId = resultSet.getString("locationId");
		final String externalSampleId = resultSet.getString("sampleId");
		final long creationTime = resultSet.getTimeStampAsMillis("creationTime");
		final int synchLevel = resultSet.getInt("synchLevel");
		final long expiryTime = resultSet.getTimeStampAsMillis("expiryTime");
		final long rowId = resultSet.getLong(resultSet.findColumn("globalRowId", "localIntId"));
		// A single instant means the locationId column holds a compressed id list. Each expanded
		// location yields one obsolete sample at beginTime.
		if (beginTime == endTime) {
			// Single time stamp with a compressed list of locations
			final CharSequence ids = IdsCompressUtils.expand(locationId, false);
			final int size = IdSequence.size(ids);
			for (int i = 0; i < size; i++) {
				final String idString = IdSequence.getString(ids, i);
				addObsoleteSample(callBack, beginTime, idString, externalSampleId,
						systemActivityDescriptor, rowId, creationTime, synchLevel, expiryTime);
			}
			return;
		}
		// Read blob
		Period period = Period.create(beginTime, endTime);
		String parameterId = resultSet.getString("parameterId");
		String qualifierSetId = resultSet.getString("qualifierSetId");
		String timeStepId = resultSet.getString("timeStepId");
		TimeSeriesBlob blob = getBlob(resultSet, systemActivityDescriptor, synchLevel, expiryTime, creationTime, rowId,
			locationId, parameterId, qualifierSetId, timeStepId, period);
		if (blob == null)
			return;
		// Shared across every member and group of the blob, so each time and location pair
		// produces at most one sample.
		HashSet<Box<Long, String>> sampleTimeSet = new HashSet<>();
		Ensemble ensembleMembers = blob.getEnsembleMembers();
		// The index runs member by member: index = column * groupCount + row.
		// putObsoleteSampleTimeSeriesBlob recovers the group as index % n and the member as index
		// / n. With 2 groups, member 1 and group 0 give index 2.
		for (int column = 0, n = ensembleMembers.size(), index = 0; column < n; column++)
			for (int row = 0, n1 = blob.getTimeSeriesGroup().size(); row < n1; row++)
				putObsoleteSampleTimeSeriesBlob(callBack, blob, index++, externalSampleId, sampleTimeSet);
	}

	private void putObsoleteSampleTimeSeriesBlob(ScanCallBack callBack, TimeSeriesBlob blob, int index, String externalSampleId,
			Set<Box<Long, String>> sampleTimeSet) throws Exception {
		if (blob.isDeleted())
			return;
		byte[] data = blob.getBytes(index);
		if (data == null)
			return;
		int n = blob.getTimeSeriesGroup().size();
		TimeSeriesGroup group = blob.getTimeSeriesGroup().get(index % n);
		// Up to 8 bytes holds at most one time. The shared empty array stands for the period's
		// start, and any other array holds the time as a long in its first 8 bytes.
		if (data.length <= 8) { // Scalar sample
			final long time = data == Clasz.bytes.emptyArray() ? blob.getPeriod().getStartTime() : BinaryUtils.getLong(data, 0);
			if (!sampleTimeSet.add(new Box<>(time, group.getLocationId())))
				return; // One sample for each unique time and location
			addObsoleteSample(callBack, time, group.getLocationId(), externalSampleId,
				blob.getSystemActivityDescriptor(), blob.getRowId(), blob.getCreationTime(), blob.getSynchLevel(),
				blob.getExpiryTime());
			return;
		}
		TimeStep timeStep = TimeStepUtils.decode(group.getEncodedTimeStep());
		// The previous series is passed in for reuse, and the result replaces it in recyclable.
		TimeSeriesArray<?> series = blob.toTimeSeriesArray(group,
			blob.getEnsembleMembers().get(index / n), timeStep, null, null, data, recyclable,
			Period.ANY_TIME, TaskRunDescriptor.NONE);
		if (series == null)
			return;
		recyclable = series;
		assert blob.getPeriod().contains(series.getStartTime(), series.getEndTime());
		for (int i = 0, n1 = series.size(); i < n1; i++) {
			final long time = series.getTime(i);
			if (!sampleTimeSet.add(new Box<>(time, group.getLocationId())))
				return; // One sample for each unique time and location
			addObsoleteSample(callBack, time, group.getLocationId(), externalSampleId,
				blob.getSystemActivityDescriptor(), blob.getRowId(), blob.getCreationTime(),
				blob.getSynchLevel(), blob.getExpiryTime());
		}
	}

	/**
	 * Obsolete samples come from time series blobs rather than Samples rows and carry the row id
	 * -2. When one already exists at the same location and time, the new external id is merged in
	 * with ';' unless it is already listed. For example, "A;B" plus "B" stays the same, while
	 * "A;B" plus "C" becomes "A;B;C", and the merged sample is marked for the index file.
	 */
	private void addObsoleteSample(ScanCallBack callBack, long time, String locationId, String externalSampleId,
			SystemActivityDescriptor systemActivityDescriptor, long rowId, long creationTime, int synchLevel, long expiryTime) throws Exception {
		Sample sample = callBack.get(-2L, locationId, time);
		if (sample != null) {
			final String existingExternalSampleId = sample.getExternalSampleId();
			if (TextUtils.equals(existingExternalSampleId, externalSampleId))
				return;
			// The split checks for an exact match of a whole entry, not a substring match.
			if (Arrays.asList(existingExternalSampleId.split(";")).contains(externalSampleId))
				return;
			callBack.setExternalSampleId(sample, existingExternalSampleId + ";" + externalSampleId);
			sample.markPendingForRowIndexFile();
			log.warn("Two obsolete samples (%s and %s) with the same time %tc and location %s detected, they will be" +
				" merged. Sample id will become: '%s'", existingExternalSampleId, externalSampleId, time, locationId,
				sample.getExternalSampleId());
			return;
		}
		// The sample id holds the TimeSeries row id cast to int. The creation time of the blob
		// serves as the modification time.
		sample = new Sample(-2L, systemActivityDescriptor, (int)rowId, externalSampleId,
			creationTime, synchLevel, expiryTime, time, locationId, true, 0L);
		callBack.found(sample);
		callBack.setProperties(sample, Properties.NONE);
		callBack.setTime(sample, time);
		// Makes putSamples and readIndexedRow look for obsolete samples that a real Samples row
		// should replace.
		obsoleteSampleDetected = true;
		// appendRowIndexFile throws when the location is absent from this pool, so the id is
		// interned here.
		uniqueLocationIdStrings.intern(locationId);
		sample.markPendingForRowIndexFile();
	}

	/**
	 * Reads the blob bytes over the same connection as the result set and returns null when no row
	 * matches. A blob of 0 or 1 bytes yields a blob object without loaded data. Other blobs are
	 * decoded into members and groups with the SAMPLE value type.
	 */
	private static TimeSeriesBlob getBlob(ExtendedResultSet resultSet, SystemActivityDescriptor systemActivityDescriptor,
			int synchLevel, long expiryTime, long creationTime, long rowId, String locationId, String parameterId,
			String qualifierSetId, String timeStepId, Period period) throws SQLException, IOException {
		byte[] data = readObsoleteTimeSeriesBlobBytes(ObjectUtils.ignoreCloseable(((ExtendedStatement)ObjectUtils.ignoreCloseable(resultSet.getStatement())).getConnection()), rowId);
		if (data == null)
			return null;
		if (data.length <= 1)
			data = null;
		int dataLength = data == null ? 0 : data.length;
		final Ensemble ensembleMembers = EnsembleMemberIdUtils.getEnsemble(resultSet.getString("ensembleMemberId"));
		TimeSeriesGroup group = TimeSeriesSetGroupUtils.getTimeSeriesGroup(parameterId, qualifierSetId, locationId,
			timeStepId, null, null, TimeSeriesValueType.SAMPLE, TimeSeriesType.EXTERNAL_HISTORICAL,
			ensembleMembers != Ensemble.ONLY_MAIN);
		TimeSeriesBlob blob = new TimeSeriesBlob(rowId, systemActivityDescriptor, TaskRunDescriptor.NONE, (short) -1, 0,
			synchLevel, ModifierDescriptor.NONE, period, Long.MIN_VALUE, creationTime, expiryTime, -1L, group, "unknown",
			ensembleMembers, (byte)0, 0.0f, dataLength, (byte)0, (byte)0);
		if (data == null)
			return blob;
		// loadBytes takes a lock argument and expects it to be held, so a private lock is held
		// around the call.
		AutoLock lock = ObjectUtils.ignoreCloseable(new AutoLock());
		try (AutoLock l = lock.lock()) {
			blob.loadBytes(new ByteArrayInputStream(data), TimeSeriesQueries.ALL, -1, true, lock);
		}
		return blob;
	}

	private static byte[] readObsoleteTimeSeriesBlobBytes(ExtendedConnection connection, long rowId) throws SQLException {
		return connection.parseSingleRow("SELECT blob FROM TimeSeries WHERE [globalRowId][localIntId] = ?", statement -> statement.setLong(1, rowId),
				resultSet -> resultSet.getBytes("blob"), null);
	}

	/**
	 * Binds the sorted row ids, then repeats the last id up to the next multiple of five to fill
	 * the placeholders from getSearchSql. For example, 7 samples give last = 6 / 5 * 5 + 5 = 10,
	 * so parameters 8 to 10 repeat the seventh id, which is harmless inside an IN list.
	 */
	private static void putPreparedStatementRowIds(ExtendedPreparedStatement statement, final Sample[] samples) throws SQLException {
		statement.clearParameters();
		// Assumes unique rowIds
		int index = 1;
		for (final Sample sample : samples)
			statement.setLong(index++, sample.getRowId());
		// Pad with last value, the sql has a multiple of 5 parameters
		final int last = (samples.length - 1) / 5 * 5 + 5;
		assert TextUtils.count(statement.getSql(), "?") == last;
		final long rowId = samples[samples.length - 1].getRowId();
		while (index <= last)
			statement.setLong(index++, rowId);
	}

	/**
	 * Rounds the length up to a multiple of five and builds the matching IN query once per size.
	 * For example, a length of 7 gives index 1 and 10 placeholders.
	 */
	private static String getSearchSql(int length) {
		final int index = (length - 1) / 5;
		String sql = SEARCH_PROPERTIES_SQL_ARRAYS[index];
		if (sql != null)
			return sql;
		sql = "SELECT [globalRowId][localIntId], sampleProperties FROM Samples" +
			" WHERE [globalRowId][localIntId] IN (" + TextUtils.join(QUESTION_MARKS, 0, (index + 1) * 5, ",") + ')';
		SEARCH_PROPERTIES_SQL_ARRAYS[index] = sql;
		return sql;
	}

	/**
	 * The batch is copied and the list cleared before querying, so the caller can keep filling the
	 * list. Samples not yet known are registered, and an obsolete sample at the same location and
	 * time is removed first. Every sample is marked pending, including known ones whose row
	 * changed.
	 */
	private void putSamples(ExtendedConnection connection, ScanCallBack callBack, List<Sample> list) throws Exception {
		if (list.isEmpty())
			return;
		final Sample[] samples = Sample.clasz.newArrayFrom(list);
		list.clear();
		loadSampleProperties(connection, samples, callBack);
		for (final Sample sample : samples) {
			// Known samples are found by their external time, but obsolete ones are keyed by their
			// shifted time, which loadSampleProperties has just set.
			final Sample search = callBack.get(sample.getRowId(), sample.getLocationId(), sample.getExternalTime());
			if (search == null) {
				if (obsoleteSampleDetected) {
					final Sample obsolete = callBack.get(-2L, sample.getLocationId(), sample.getTime());
					if (obsolete != null)
						callBack.remove(obsolete);
				}
				callBack.found(sample);
			}
			sample.markPendingForRowIndexFile();
		}
	}

	/**
	 * Sorting by row id lets a binary search map each result row back to its sample. Rows without
	 * property XML keep their properties and time unchanged. Otherwise the time becomes the
	 * external time plus the stored time shift.
	 */
	private void loadSampleProperties(ExtendedConnection connection, final Sample[] samples, ScanCallBack callBack) throws Exception {
		assert samples.length > 0;
		assert samples.length <= MAX_NUMBER_OF_ROWS_PER_QUERY;
		Arrays.sort(samples, Sample::rowIdComparator);
		final long[] rowIds = Sample.getRowIds(samples);
		final String sql = getSearchSql(samples.length);
		connection.executeQuery(sql,
			statement -> putPreparedStatementRowIds(statement, samples),
			resultSet -> resultSet.forEach(resultSet::error, () -> {
				try {
					final SamplePropertiesComplexType samplePropertiesComplexType = readSamplePropertiesComplexType(resultSet);
					if (samplePropertiesComplexType == null)
						return;
					final Properties properties = getProperties(samplePropertiesComplexType);
					if (properties == null)
						return;
					// Each returned row matches one queried id, so the index found is never
					// negative.
					int index = Arrays.binarySearch(rowIds, resultSet.getLong(resultSet.findColumn("globalRowId", "localIntId")));
					assert index >= 0;
					final Sample sample = samples[index];
					callBack.setProperties(sample, properties);
					callBack.setTime(sample, sample.getExternalTime() + samplePropertiesComplexType.getTimeShiftMillis());
				} catch (Throwable e) {
					throw sneakyThrow(e);
				}
			}));
	}

	/**
	 * Returns null for a null property column. Otherwise the XML is unmarshalled without
	 * validation.
	 */
	private static SamplePropertiesComplexType readSamplePropertiesComplexType(ExtendedResultSet resultSet) throws Exception {
		try (Reader reader = resultSet.getCharacterStream("sampleProperties")) {
			if (reader == null)
				return null; // Return on missing sample properties
			return CastorUtils.unmarshallSkipValidation(reader, "Samples.sampleProperties", SamplePropertiesComplexType.class);
		}
	}

	/**
	 * A sample property document without a properties element yields Properties.NONE. Any other
	 * result is interned into the shared pools before use.
	 */
	private Properties getProperties(SamplePropertiesComplexType samplePropertiesComplexType) throws Exception {
		final PropertiesComplexType propertiesComplexType = samplePropertiesComplexType.getProperties();
		if (propertiesComplexType == null)
			return Properties.NONE;
		Properties properties = CastorUtils.createPropertiesFromCastor(propertiesComplexType);
		deduplicate(properties, uniquePropertyStrings, uniqueKeys, uniqueKeyLists);
		return properties;
	}

	public void addAll(final Sample[] samples) throws Exception {
		// All samples must share one system activity, because commit detects touched rows only for
		// the first sample's activity.
		Arguments.require.allEquals(samples, Sample::getSystemActivityDescriptor);
		try {
			final TouchedRows touchedRows = commit(samples, true);
			ObjectArrayUtils.forEach(samples, Sample::markPendingForRowIndexFile);
			committer.download(dataSource, touchedRows);
		} catch (Exception e) {
			// After any batch failure, each sample is inserted on its own through addOneSample.
			log.info("Batch insert samples failed, retry insert samples one by one%n%s", e.getMessage());
			for (final Sample sample : samples)
				addOneSample(sample);
		}
	}

	/**
	 * Swallows the exceptions of up to 10 attempts, then makes an 11th attempt whose exception
	 * reaches the caller. A success after at least one failure is logged with the count of failed
	 * attempts.
	 */
	public void addOneSample(final Sample sample) throws Exception {
		int i = 0;
		while (i < 10) {
			try {
				final TouchedRows touchedRows = commit(new Sample[] { sample }, false);
				sample.markPendingForRowIndexFile();
				committer.download(dataSource, touchedRows);
				if (i > 0)
					log.error("Adding sample succeeded after %d failed attempts", i);
				return;
			} catch (Exception e) {
				i++;
			}
		}
		final TouchedRows touchedRows = commit(new Sample[] { sample }, false);
		sample.markPendingForRowIndexFile();
		committer.download(dataSource, touchedRows);
	}

	private TouchedRows commit(final Sample[] samples, final boolean batch) throws Exception {
		// Assigns the database row ids to the samples by sample id before committing, then returns
		// the touched rows so the caller can download them.
		return dataSource.tryExecute(
			"INSERT INTO Samples (taskRunId, sampleId, externalSampleId, locationId," +
								 " synchLevel, expiryTime, dateTime, visible, sampleProperties)",
			q -> {
				for (final Sample sample : samples) {
					// Interning before serialization makes the sample's location and property
					// strings the pooled instances.
					deduplicate(sample);
					log.debug("save new sample %s", sample);
					setParameters(q, sample, true);
					if (batch)
						FewsSqlUtils.addInsertBatch(q, sample.getModificationTime());
					else
						FewsSqlUtils.executeInsert(q, sample.getModificationTime());
				}
				if (batch)
					q.executeBatch();
				TouchedRows touchedRows = committer.detect(q, samples[0].getSystemActivityDescriptor().getId());
				// The touched rows are validated before any row id is taken from them.
				touchedRows.validate();
				for (Sample sample : samples)
					sample.setRowId(touchedRows.getRowId(sample.getSampleId()));
				FewsSqlUtils.commit(q);
				return touchedRows;
			});
	}

	/**
	 * An update leaves externalSampleId, locationId and dateTime out, because the UPDATE statement
	 * does not set those columns. The properties disk size is updated to the UTF length of the new
	 * XML.
	 */
	private void setParameters(ExtendedPreparedStatement q, Sample sample, boolean isNew) throws Exception {
		// Identification and location
		q.setString("taskRunId", sample.getSystemActivityDescriptor().getId());
		q.setInt("sampleId", sample.getSampleId());
		if (isNew) {
			q.setString("externalSampleId", sample.getExternalSampleId());
			q.setString("locationId", sample.getLocationId());
			q.setTimestamp("dateTime", sample.getExternalTime());
		}
		// Filter and expiry
		q.setInt("synchLevel", sample.getSynchLevel());
		q.setInt("visible", sample.isVisible() ? 1 : 0);
		q.setTimestamp("expiryTime", sample.getExpiryTime());
		// Properties
		String xmlText = getXmlText(sample);
		sample.setPropertiesDiskSize(TextUtils.getUtfLen(xmlText));
		q.setString("sampleProperties", xmlText);
	}

	private String getXmlText(Sample sample) throws IOException {
		SamplePropertiesComplexType samplePropertiesComplexType = new SamplePropertiesComplexType();
		// The shift is stored only when it is non-zero. The cast to int keeps shifts within about
		// ±24.8 days of milliseconds.
		if (sample.getTime() != sample.getExternalTime())
			samplePropertiesComplexType.setTimeShiftMillis((int)(sample.getTime() - sample.getExternalTime()));
		PropertiesComplexType propertiesComplexType = CastorUtils.createPropertiesComplexType(sample.getProperties());
		samplePropertiesComplexType.setProperties(propertiesComplexType);
		return CastorUtils.getXmlText(samplePropertiesComplexType, "sampleProperties", "sampleProperties.xsd");
	}

	public void updateAll(final Sample[] samples) throws Exception {
		Arguments.require.allEquals(samples, Sample::getSystemActivityDescriptor);
		// The cast selects the Consumer overload of execute for the lambda. Updates match on
		// taskRunId and sampleId, and the samples are marked pending only after commit and
		// download.
		dataSource.execute(
				"UPDATE Samples " +
						" SET synchLevel=?, expiryTime=?, visible=?, sampleProperties=?" +
						" WHERE taskRunId=? AND sampleId=?",
				(Consumer<ExtendedPreparedStatement, Exception>) q -> {
					for (final Sample sample : samples) {
						deduplicate(sample.getProperties(), uniquePropertyStrings, uniqueKeys, uniqueKeyLists);
						log.debug("update sample %s", sample);
						setParameters(q, sample, false);
						FewsSqlUtils.executeUpdate(q);
					}
					final TouchedRows touchedRows = committer.detect(q, samples[0].getSystemActivityDescriptor().getId());
					FewsSqlUtils.commit(q);
					committer.download(dataSource, touchedRows);
					ObjectArrayUtils.forEach(samples, Sample::markPendingForRowIndexFile);
				});
	}

	public void delete(Sample[] samples) {
	}

	public Period getSupportedTimeStampPeriod() {
		return dataSource.getSupportedTimeStampPeriod();
	}

	// Many
	public void deduplicate(Sample sample) {
		uniqueLocationIdStrings.intern(sample.getLocationId());
		deduplicate(sample.getProperties(), uniquePropertyStrings, uniqueKeys, uniqueKeyLists);
	}

	/**
	 * Properties.NONE is left alone. Other properties have their strings, key lists and keys
	 * replaced by pooled instances, in that order.
	 */
	private static void deduplicate(Properties properties, SynchronizedIndexedExtendOnlyHashSet<CharSequence> uniqueStrings,
			SynchronizedIndexedExtendOnlyHashSet<String> uniqueKeys, SynchronizedIndexedExtendOnlyHashSet<StringArrayWrapper> uniqueKeyLists) {
		if (properties.isNone())
			return;
		properties.deduplicateStrings(uniqueStrings);
		properties.deduplicateKeyList(uniqueKeyLists);
		properties.deduplicatePropertyKeys(uniqueKeys);
	}

	public long getMemorySize() {
		// The location and key-list pools are counted shallowly, while property strings and keys
		// are counted with their contents. Each key-list wrapper and its array are added
		// separately.
		long size = 0L +
			uniqueLocationIdStrings.getShallowMemorySize() +
			uniquePropertyStrings.getMemorySize() +
			uniqueKeys.getMemorySize() +
			uniqueKeyLists.getShallowMemorySize() +
			uniqueKeyLists.size() * StringArrayWrapper.clasz.getShallowMemorySize();
		AtomicLong keyListSize = new AtomicLong(0L);
		uniqueKeyLists.forEach(keyList -> keyListSize.addAndGet(MemorySizeUtils.getShallowSizeOf(keyList.getArray())));
		size += keyListSize.get();
		return size;
	}

	// Scan callback and IndexStorage
	public void close(Samples store) throws Exception {
		// Closing writes pending samples and, when rows were appended since the last dictionary
		// write and no fresh file is uncommitted, records the new file length. Failures are
		// logged, not thrown.
		try (AutoLock lock = indexFileLock.lockInterruptibly()) {
			// Nothing was opened, so there is nothing to flush.
			if (rowIndexOutputStream == null)
				return;
			writePendingToRowIndexFile(store);
			CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
			rowIndexOutputStream = null;
			if (rowIndexFileChanged && rowIndexTransaction == null) {
				createPoolIndexFile(uniqueLocationIdStrings, uniquePropertyStrings, uniqueKeyLists,
					lastScanTime, indexedRowsCount.get(), compressedRowCount, CacheFileUtils.getFileLength(indexFile),
					indexFileSizeAfterLastCompact);
			}
		} catch (Exception e) {
			log.error(e);
		}
	}

	// Index storage
	private void openAndScanIndexFiles(ScanCallBack callBack, SystemActivityDescriptors systemActivityDescriptors) throws Exception {
		// Reads the dictionary in the order createPoolIndexFile writes it: location ids, property
		// strings, key lists, last scan time, row counts and the two file sizes.
		try {
			final String[] uniqueLocationStrings;
			final CharSequence[] uniqueCharSeq;
			final StringArrayWrapper[] uniqueKeyWrappers;
			final long fileSize;
			try (FastDataInputStream in = CacheFileUtils.createCompressedInputStream(indexFileLock,
					dictionaryFile, "SamplesTablePoolCache", "8.1", schemaModificationTime)) {
				uniqueLocationStrings = CacheFileUtils.readUniqueStringsArray(in);
				final String[] uniqueStrings = CacheFileUtils.readUniqueTransientStrings(in);
				uniqueCharSeq = Clasz.charSequences.newArrayFromMapped(uniqueStrings, TextUtils::tryCompact);
				uniqueKeyWrappers = CacheFileUtils.readUniqueStringArrays(in, uniqueStrings);
				// Keys are not stored in the dictionary, so they are rebuilt from the key lists.
				ObjectArrayUtils.forEach(uniqueKeyWrappers, wrapper -> ObjectArrayUtils.forEach(wrapper.getArray(), uniqueKeys::intern));
				lastScanTime = in.readLong();
				indexedRowsCount.set(in.readInt());
				compressedRowCount = in.readInt();
				fileSize = in.readLong();
				indexFileSizeAfterLastCompact = in.readLong();
				// Extra bytes after the last field make the whole dictionary invalid.
				IOUtils.ensureEndReached(dictionaryFile, in);
			}
			if (lastScanTime == 1L)
				modificationTime = 1;
			// Cuts off bytes appended after the dictionary was last written. The result is kept so
			// that continueScan rewrites the dictionary.
			rowIndexFileTruncated = CacheFileUtils.truncateCacheFile(indexFileLock, indexFile, fileSize);
			// Rows are decoded against the arrays just read. The pools are replaced only
			// afterwards, so their positions match the indices stored in the file.
			scanRowIndexFile(callBack, systemActivityDescriptors, uniqueLocationStrings, uniqueCharSeq, uniqueKeyWrappers);
			rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, indexFile);
			uniqueLocationIdStrings = new SynchronizedIndexedExtendOnlyHashSet<>(uniqueLocationStrings);
			uniquePropertyStrings = new SynchronizedIndexedExtendOnlyHashSet<>(uniqueCharSeq);
			uniqueKeyLists = new SynchronizedIndexedExtendOnlyHashSet<>(uniqueKeyWrappers);
		} catch (Exception e) {
			callBack.clearAll();
			CacheFileUtils.handleException(e, dataSource, dictionaryFile);
			clearIndexFiles();
		}
	}

	private void clearIndexFiles() throws Exception {
		// Resets the pools, counters and scan time, deletes the dictionary, and starts a new
		// compressed index file. The file's transaction stays open until continueScan commits it.
		assert indexFileLock.isHeldByCurrentThread();
		if (!tableExists)
			return;
		CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
		rowIndexOutputStream = null;
		lastScanTime = DateUtils.YEAR1900;
		uniqueKeyLists = new SynchronizedIndexedExtendOnlyHashSet<>(StringArrayWrapper.clasz);
		uniqueLocationIdStrings = new SynchronizedIndexedExtendOnlyHashSet<>(Clasz.strings);
		uniqueKeys = new SynchronizedIndexedExtendOnlyHashSet<>(Clasz.strings);
		uniquePropertyStrings = new SynchronizedIndexedExtendOnlyHashSet<>(Clasz.charSequences);
		// Matches the pool layout that compactIndexFiles builds, so that LONG_ROW_ID_PROPERTY_NAME
		// is the first property string.
		uniquePropertyStrings.intern(LONG_ROW_ID_PROPERTY_NAME);
		indexedRowsCount.set(0);
		compressedRowCount = 0;
		indexFileSizeAfterLastCompact = 0;
		FileUtils.deleteIfExists(dictionaryFile);
		rowIndexTransaction = new Transaction();
		rowIndexOutputStream = CacheFileUtils.createCompressedOutputStream(indexFileLock, indexFile,
			rowIndexTransaction, "SamplesTableRowCache", "8.1", schemaModificationTime);
	}

	private void scanRowIndexFile(ScanCallBack callBack, SystemActivityDescriptors systemActivityDescriptors,
			String[] uniqueLocationIdStrings, CharSequence[] uniqueStrings, StringArrayWrapper[] uniqueKeyWrappers) throws Exception {
		// Reads the first compressedRowCount rows from the compressed part that ends at
		// indexFileSizeAfterLastCompact, then the remaining rows from the uncompressed tail. For
		// example, 12000 indexed rows with 10000 compressed rows leave 2000 rows in the tail.
		callBack.ensureCapacity(indexedRowsCount.get());
		try (UnsyncBufferedInputStream in = CacheFileUtils.openPartiallyCompressedFile(indexFileLock, indexFile)) {
			try (FastDataInputStream in2 = CacheFileUtils.createInputStreamForCompressedPart(indexFile, in,
					"SamplesTableRowCache", "8.1", schemaModificationTime, indexFileSizeAfterLastCompact)) {
				for (int i = 0; i < compressedRowCount; i++)
					readIndexedRow(in2, callBack, systemActivityDescriptors, uniqueLocationIdStrings, uniqueStrings, uniqueKeyWrappers);
				IOUtils.ensureEndReached(indexFile, in2);
			}
			try (FastDataInputStream in2 = CacheFileUtils.createInputStreamForUncompressedPart(in)) {
				for (int i = compressedRowCount; i < indexedRowsCount.get(); i++)
					readIndexedRow(in2, callBack, systemActivityDescriptors, uniqueLocationIdStrings, uniqueStrings, uniqueKeyWrappers);
				IOUtils.ensureEndReached(indexFile, in2);
			}
		}
	}

	/**
	 * Reads fields in exactly the order appendRowIndexFile writes them. The properties are read
	 * even for rows that are then skipped, so the stream stays aligned with the next row.
	 */
	private void readIndexedRow(FastDataInputStream in, ScanCallBack callBack,
			SystemActivityDescriptors systemActivityDescriptors, String[] uniqueLocationIdStrings,
			CharSequence[] uniqueStrings, StringArrayWrapper[] uniqueKeyWrappers) throws Exception {
		long rowId = in.readLong();
		final String idPrefix = uniqueStrings[CacheFileUtils.readCompressedInt(in)].toString();
		final int mainId = in.readInt();
		final int subId = CacheFileUtils.readCompressedInt(in);
		SystemActivityDescriptor systemActivityDescriptor = lastSystemActivityDescriptor;
		// Reuses the previous row's descriptor when its prefix, main id and sub id match, which
		// avoids a lookup.
		if (systemActivityDescriptor == null || !systemActivityDescriptor.equals(idPrefix, mainId, subId)) {
			systemActivityDescriptor = systemActivityDescriptors.get(idPrefix, mainId, subId);
			lastSystemActivityDescriptor = systemActivityDescriptor;
		}
		final int sampleId = in.readInt();
		final String externalSampleId = in.readUTF();
		final String locationId = uniqueLocationIdStrings[in.readInt()];
		final long externalTime = in.readLong();
		final long time = externalTime + in.readInt();
		final long modificationTime = in.readLong();
		final long expiryTime = in.readLong();
		final int synchLevel = in.readInt();
		final boolean visible = in.readBoolean();
		final Properties properties = PropertyUtils.readProperties(in,
			uniqueStrings, uniqueKeyWrappers, new Properties.Builder());
		if (systemActivityDescriptor == null)
			return; // Skip dangling row, systemActivity deleted
		// Both -1 and -2 mark obsolete samples; they are normalized to -2.
		if (rowId == -1L)
			rowId = -2L;
		if (rowId == -2)
			obsoleteSampleDetected = true;
		// A real row replaces any obsolete sample at the same location and time.
		if (rowId != -2 && obsoleteSampleDetected) {
			Sample search = callBack.get(-2L, locationId, time);
			if (search != null)
				callBack.remove(search);
		}
		// Updates append the same sample again, so a later entry overrides the modification time,
		// properties and external id of an earlier one.
		Sample sample = callBack.get(rowId, locationId, time);
		if (sample != null) {
			callBack.setModificationTime(sample, modificationTime);
			callBack.setProperties(sample, properties);
			callBack.setExternalSampleId(sample, externalSampleId);
		} else {
			sample = new Sample(rowId, systemActivityDescriptor, sampleId, externalSampleId,
				modificationTime, synchLevel, expiryTime, time, externalTime, locationId, visible, properties);
			// Marks the sample as already in the file, so that writePendingToRowIndexFile does not
			// append it again.
			sample.markSavedToRowIndexFile();
			callBack.found(sample);
		}
	}

	/**
	 * The pools and counters are written in the order openAndScanIndexFiles reads them. The
	 * transaction commits only after the last field, and rowIndexFileChanged is cleared
	 * afterwards.
	 */
	private void createPoolIndexFile(IndexedExtendOnlyHashSet<String> uniqueLocationIdStrings,
			IndexedExtendOnlyHashSet<CharSequence> uniqueStrings,
			IndexedExtendOnlyHashSet<StringArrayWrapper> uniqueKeyLists, long lastScanTime, int indexedRowsCount, int compressedRowCount,
			long indexFileSize, long indexFileSizeAfterLastCompact) throws Exception {
		try (Transaction transaction = new Transaction();
				FastDataOutputStream out = CacheFileUtils.createCompressedOutputStream(indexFileLock, dictionaryFile,
					transaction, "SamplesTablePoolCache", "8.1", schemaModificationTime)) {
			CacheFileUtils.writeUniqueStrings(out, uniqueLocationIdStrings.toArray());
			CacheFileUtils.writeUniqueStrings(out, uniqueStrings.toArray());
			// Key lists are written against the property string pool, matching how
			// readUniqueStringArrays resolves them with the strings read just before.
			CacheFileUtils.writeUniqueStringArrays(out, uniqueStrings, uniqueKeyLists);
			// A modification time of 1 is recorded in place of the real scan time, and opening
			// turns it back into modificationTime = 1.
			out.writeLong(modificationTime == 1 ? 1 : lastScanTime);
			out.writeInt(indexedRowsCount);
			out.writeInt(compressedRowCount);
			out.writeLong(indexFileSize);
			assert indexFileSizeAfterLastCompact != 0;
			out.writeLong(indexFileSizeAfterLastCompact);
			transaction.commit();
		}
		rowIndexFileChanged = false;
	}

	// Store
	private static void appendRowIndexFile(FastDataOutputStream out, Sample sample,
			IndexedExtendOnlyHashSet<String> uniqueLocationIdStrings,
			IndexedExtendOnlyHashSet<CharSequence> uniqueStrings,
			IndexedExtendOnlyHashSet<StringArrayWrapper> uniqueKeyLists) throws Exception {
		// Only real row ids or the obsolete marker -2 may be written. readIndexedRow maps -1 to -2
		// as well.
		assert sample.getRowId() >= 0 || sample.getRowId() == -2;
		out.writeLong(sample.getRowId());
		final SystemActivityDescriptor sad = sample.getSystemActivityDescriptor();
		// The id prefix is added to the property string pool if absent, whereas the location must
		// already be pooled.
		CacheFileUtils.writeCompressedInt(out, uniqueStrings.internIndexOf(TextUtils.tryCompact(sad.getIdPrefix())));
		out.writeInt(sad.getMainIntId());
		CacheFileUtils.writeCompressedInt(out, sad.getSubIntId());
		out.writeInt(sample.getSampleId());
		out.writeUTF(sample.getExternalSampleId());
		final int index = uniqueLocationIdStrings.indexOf(sample.getLocationId());
		if (index == -1)
			throw new IllegalArgumentException("uniqueLocationIdStrings.indexOf(sample.getLocationId()) == -1");
		out.writeInt(index);
		final long externalTime = sample.getExternalTime();
		out.writeLong(externalTime);
		// The shifted time is stored as an int offset from the external time.
		out.writeInt((int)(sample.getTime() - externalTime)); // Smaller structure
		out.writeLong(sample.getModificationTime());
		out.writeLong(sample.getExpiryTime());
		out.writeInt(sample.getSynchLevel());
		out.writeBoolean(sample.isVisible());
		PropertyUtils.marshallProperties(out, uniqueStrings, uniqueKeyLists, sample.getProperties());
	}

	public void compactIndexFiles(Samples samples) throws Exception {
		// Compaction needs the table, so without it there is nothing to do.
		if (!tableExists)
			return;
		try (AutoLock lock = indexFileLock.lockInterruptibly()) {
			// Captures the scan time before the rewrite, so the new dictionary records the same
			// scan point.
			final long lastScanTime = this.lastScanTime;
			// Flushes pending samples first, so that the saved flags cover every sample written to
			// the old file.
			writePendingToRowIndexFile(samples);
			CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
			rowIndexOutputStream = null;
			boolean completed = false;
			final File tempIndexFile = new File(indexFile + ".tmp");
			try {
				// Rebuild the unique strings from the samples still in use
				final SynchronizedIndexedExtendOnlyHashSet<String> locationIdStrings =
					new SynchronizedIndexedExtendOnlyHashSet<>(Clasz.strings);
				final SynchronizedIndexedExtendOnlyHashSet<CharSequence> propertyStrings =
					new SynchronizedIndexedExtendOnlyHashSet<>(Clasz.charSequences);
				propertyStrings.intern(LONG_ROW_ID_PROPERTY_NAME);
				final SynchronizedIndexedExtendOnlyHashSet<String> keys =
					new SynchronizedIndexedExtendOnlyHashSet<>(Clasz.strings);
				final SynchronizedIndexedExtendOnlyHashSet<StringArrayWrapper> keyLists =
					new SynchronizedIndexedExtendOnlyHashSet<>(StringArrayWrapper.clasz);
				// Pools are rebuilt only from saved, non-deleted samples. Entries used by
				// superseded or deleted rows are dropped.
				for (Sample sample : samples) {
					if (!sample.isSaved() || sample.isDeleted())
						continue;
					locationIdStrings.intern(sample.getLocationId());
					deduplicate(sample.getProperties(), propertyStrings, keys, keyLists);
				}
				int savedRowCount = 0;
				try (Transaction transaction = new Transaction(); FastDataOutputStream out = CacheFileUtils.createCompressedOutputStream(
					indexFileLock, tempIndexFile, transaction, "SamplesTableRowCache", "8.1", schemaModificationTime)) {
					for (Sample sample : samples) {
						if (!sample.isSaved() || sample.isDeleted())
							continue;
						appendRowIndexFile(out, sample, locationIdStrings, propertyStrings, keyLists);
						savedRowCount++;
					}
					transaction.commit();
				}
				final long indexFileLength = CacheFileUtils.getFileLength(tempIndexFile);
				// After compaction every row is in the compressed part, so both counts and both
				// sizes are equal. The dictionary is written before the new index file replaces
				// the old one.
				createPoolIndexFile(locationIdStrings, propertyStrings, keyLists, lastScanTime, savedRowCount,
					savedRowCount, indexFileLength, indexFileLength);
				FileUtils.move(tempIndexFile, indexFile, StandardCopyOption.REPLACE_EXISTING);
				indexedRowsCount.set(savedRowCount);
				indexFileSizeAfterLastCompact = indexFileLength;
				compressedRowCount = savedRowCount;
				uniqueLocationIdStrings = locationIdStrings;
				uniqueKeys = keys;
				uniqueKeyLists = keyLists;
				uniquePropertyStrings = propertyStrings;
				completed = true;
			} finally {
				if (!completed)
					FileUtils.deleteIfExists(tempIndexFile);
				rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, indexFile);
				writePendingToRowIndexFile(samples);
			}
		}
	}

	/**
	 * Requires compaction when more than 10000 rows were appended since the last compaction, or
	 * when the file holds more than 10000 rows beyond the live samples. For example, 25000 indexed
	 * rows with 14000 compressed rows give 11000, so compaction is needed.
	 */
	public boolean isCompactIndexFilesRequired(int samplesStoreSize) {
		if (indexedRowsCount.get() - compressedRowCount > 10000)
			return true;
		if (indexedRowsCount.get() - samplesStoreSize > 10000)
			return true;
		return false;
	}

	public boolean forEach(Samples samples, Consumer<Sample, Exception> consumer, boolean embedded, boolean closeConnection) throws Exception {
		if (!tableExists)
			return true;
		if (embedded)
			log.info("Validate samples index started");
		return dataSource.getLocal().parse("SELECT [globalRowId][localIntId], locationId, dateTime, [localModificationTime][localAvailableTime] FROM Samples",
		resultSet -> {
			// With closeConnection the cutoff is Long.MAX_VALUE. Otherwise it is the last scan
			// time minus the tolerance.
			final long cutoffTime = closeConnection ? Long.MAX_VALUE : lastScanTime - dataSource.getLocal().getToleranceMillis();
			int missingRows = 0;
			int numberOfRows = 0;
			long firstMissingRowId = -1L;
			while (resultSet.next()) {
				final long rowId = resultSet.getLong(1); // globalRowId or localIntId
				final Sample sample = samples.get(rowId, resultSet.getString("locationId"), resultSet.getTimeStampAsMillis("dateTime"));
				FewsSqlUtils.markLocalModificationTimeUsed(resultSet);
				// Rows absent from the index that the next continueScan will still read are
				// neither counted nor reported.
				if (sample == null && FewsSqlUtils.isVisibleOnNextContinueScan(resultSet, cutoffTime))
					continue;
				++numberOfRows;
				if (sample == null) {
					++missingRows;
					if (firstMissingRowId == -1L)
						firstMissingRowId = rowId;
					continue;
				}
				consumer.accept(sample);
			}
			// Returns true only when every counted row was found. Otherwise it logs the number of
			// missing rows and the first missing id, and returns false.
			if (missingRows == 0) {
				if (embedded)
					log.info("All %d sample rows are available in the index", numberOfRows);
				return true;
			}
			log.error("DataStore.Error: %d of %d database sample rows are missing in the index (first missing %d)",
				missingRows, numberOfRows, firstMissingRowId);
			return false;
		});
	}

	private void findExpiryTimesObsoleteSampleTimeSeriesBlobs(ExtendedConnection connection, Samples samples, java.util.function.BiConsumer<Sample, Long> consumer) throws SQLException {
		if (!obsoleteSampleDetected)
			return;
		final IntSet rowIds = getObsoleteSampleTimeSeriesBlobRowIds(connection);
		if (rowIds.isEmpty())
			return;
		for (final Sample sample : samples) {
			if (sample.getRowId() != -2L)
				continue;
			if (!rowIds.contains(sample.getSampleId()))
				continue;
			consumer.accept(sample, sample.getExpiryTime());
		}
	}

	private static IntSet getObsoleteSampleTimeSeriesBlobRowIds(ExtendedConnection connection) throws SQLException {
		final IntSet rowIds = new IntSet();
		final String sql = "SELECT [globalRowId][localIntId]" +
			" FROM TimeSeries" +
			" WHERE valueType=4 AND modifierId IS NULL AND NOT sampleId IS NULL";
		connection.executeQuery(sql, resultSet ->
			resultSet.forEach(resultSet::error, () ->
				rowIds.add(resultSet.getInt(1))));
		return rowIds;
	}

	private void writePendingToRowIndexFile(Samples samples) throws Exception {
		// Needs the lock and an open append stream. Each pending sample is appended once, marked
		// saved and counted, and the file is flagged as changed.
		assert indexFileLock.isHeldByCurrentThread();
		for (final Sample sample : samples) {
			if (!sample.isPendingForRowIndexFile())
				continue;
			appendRowIndexFile(rowIndexOutputStream, sample, uniqueLocationIdStrings, uniquePropertyStrings, uniqueKeyLists);
			sample.markSavedToRowIndexFile();
			indexedRowsCount.getAndIncrement();
			rowIndexFileChanged = true;
		}
	}

	// Properties
	public File getDictionaryFile() {
		return dictionaryFile;
	}

	public File getIndexFile() {
		return indexFile;
	}

	/**
	 * Holding this lock keeps appends, compaction and close from running at the same time.
	 */
	public AutoLock getIndexFileLock() {
		return indexFileLock;
	}

	public long getIndexFileSizeAfterLastCompact() {
		return indexFileSizeAfterLastCompact;
	}

	// Rethrows checked exceptions from callbacks that do not declare them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is erased at run time, so the original checked exception is thrown without
		// wrapping. The return type lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}
}
