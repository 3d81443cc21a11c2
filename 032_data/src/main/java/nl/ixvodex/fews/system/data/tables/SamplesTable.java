/*
 * Keeps the Samples database table, an in-memory sample pool and two cache files (a row index file
 * and a dictionary file) in step with each other. The first continueScan call reads both cache
 * files under indexFileLock to refill the pool. Every scan then queries only rows modified since
 * the last scan, minus the data source tolerance. It loads their XML property blobs in batched IN
 * queries and reports new or changed samples through the ScanCallBack. addAll and updateAll write
 * to the local database, commit, pass the touched rows to the Committer for download and mark the
 * samples pending. writePendingToRowIndexFile later appends pending samples to the row file, and
 * compactIndexFiles rewrites both files from the saved, non-deleted samples in the pool.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.CopyOption;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.PropertiesComplexType;
import nl.ixvodex.fews.castor.SamplePropertiesComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.sql.TouchedRows;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.Samples;
import nl.ixvodex.fews.system.data.runs.SamplesStorage;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IndexedExtendOnlyHashSet;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertyUtils;
import nl.ixvodex.util.StringArrayWrapper;
import nl.ixvodex.util.SynchronizedIndexedExtendOnlyHashSet;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UncheckedAutoCloseable;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.FastBufferedOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Serves as both the IndexFileSupporter and the SamplesStorage for the Samples table. The index
 * file fields are guarded by indexFileLock. The dictionary sets are shared by row file writing and
 * by the string deduplication done on scan, insert and update, so each row file record refers to
 * entries by their index in these sets.
 */
final class SamplesTable implements IndexFileSupporter, SamplesStorage {
    private final static Logger log = LogManager.getLogger();
    /**
     * Caps both the number of samples in one pending batch and the number of row ids in one
     * property query: 20 on Linux, 200 elsewhere.
     */
    private final static int
            MAX_NUMBER_OF_ROWS_PER_QUERY = SystemUtils.IS_LINUX ? 20 : 200;
    /**
     * Filled with "?" in the static block; getSearchSql joins a prefix of it into the IN list.
     */
    private static final String[] QUESTION_MARKS = new String[MAX_NUMBER_OF_ROWS_PER_QUERY];
    /**
     * Caches one generated query per multiple of 5: entry i holds the query with (i + 1) * 5
     * markers. With 20 rows per query there are 4 entries, and 20 rows map to index (20 - 1) / 5 =
     * 3, the last one.
     */
    private static final String[] SEARCH_PROPERTIES_SQL_ARRAYS = new String[MAX_NUMBER_OF_ROWS_PER_QUERY / 5];

    private final ExtendedDataSource dataSource;
    /**
     * Read once from the local database and passed to CacheFileUtils whenever a cache stream for
     * either file is created or opened.
     */
    private final long schemaModificationTime;
    /**
     * Set up for table Samples with key columns taskRunId and sampleId; detect finds the rows a
     * statement touched and download passes them on to the central database.
     */
    private final Committer committer;

    // Index file
    private final File indexFile;
    /**
     * Holds the interned string tables, the key lists and the counters and lengths needed to
     * reopen and truncate the row index file.
     */
    private final File dictionaryFile;
    private final AutoLock indexFileLock = new AutoLock("samplesIndex");
    /**
     * Null between closing and reopening the row file; a completed initial scan leaves it
     * non-null, as continueScan asserts.
     */
    private @Nullable FastBufferedOutputStream rowIndexOutputStream = null;
    /**
     * Only clearIndexFiles sets this, when it starts a fresh row file; createPoolIndex sets it
     * back to null. close rewrites the dictionary only while it is null.
     */
    private @Nullable Transaction rowIndexTransaction = null;
    /**
     * Number of records in the row index file; the first compressedRowCount of them sit in the
     * compressed part.
     */
    private final AtomicInteger indexedRowsCount = new AtomicInteger();
    /**
     * Byte length of the compressed part of the row file, which scanRowIndexFile uses as the
     * boundary to the appended, uncompressed records.
     */
    private long indexFileSizeAfterLastCompact = 0;
    /**
     * Set when opening had to cut the row file back to the length in the dictionary; the next
     * continueScan then calls createPoolIndex.
     */
    private boolean rowIndexFileTruncated = false;
    /**
     * Set by every append to the row file and cleared after each dictionary write, so close skips
     * the dictionary when nothing was appended.
     */
    private boolean rowIndexFileChanged = false;

    // Dictionary
    private volatile SynchronizedIndexedExtendOnlyHashSet<String> uniqueLocationIdStrings = new SynchronizedIndexedExtendOnlyHashSet<String>(Clasz.strings);
    /**
     * One shared table for property values, property keys and system activity id prefixes, all
     * referred to by index in the row file.
     */
    private volatile SynchronizedIndexedExtendOnlyHashSet<CharSequence> uniquePropertyStrings = new SynchronizedIndexedExtendOnlyHashSet<>(Clasz.charSequences);
    /**
     * Property keys only; filled from the key lists on open and by deduplication.
     */
    private SynchronizedIndexedExtendOnlyHashSet<String> uniqueKeys = new SynchronizedIndexedExtendOnlyHashSet<String>(Clasz.strings);
    /**
     * Interned key lists, so equal key lists in many samples share one array and one index.
     */
    private volatile SynchronizedIndexedExtendOnlyHashSet<StringArrayWrapper> uniqueKeyLists = new SynchronizedIndexedExtendOnlyHashSet<>(StringArrayWrapper.clasz);

    /**
     * Set when the row file holds a negative rowId; continueScan and compactIndexFiles then check
     * the database for the old sample column.
     */
    private volatile boolean obsoleteSampleInIndexDetected = false;
    /**
     * YEAR1900 marks "no scan yet", which continueScan treats as the first scan.
     */
    private volatile long lastScanTime = DateUtils.YEAR1900;
    /**
     * Table modification time seen by the last completed scan; continueScan skips the query while
     * it is unchanged. The value 1 is kept through dictionary writes.
     */
    private long modificationTime = DateUtils.YEAR1900;
    /**
     * Set when a scanned row had no system activity descriptor, so the next continueScan queries
     * again even if the table time is unchanged.
     */
    private boolean lastScanForeignKeyMissing = false;
    /**
     * Guards the one-time reading of the cache files; reset if that reading throws, so a later
     * call tries again.
     */
    private final AtomicBoolean initialScanPerformed = new AtomicBoolean(false);
    /**
     * True from the start of a first scan until the first row arrives, so "Building new sample
     * index files" is logged once.
     */
    private boolean logNewIndexFiles = false;
    private int compressedRowCount = 0;
    /**
     * Reused by readIndexedRow while consecutive records name the same system activity, which
     * saves a lookup per record.
     */
    private @Nullable SystemActivityDescriptor lastSystemActivityDescriptor = null;

    static {
        // The IN ( XX, XX,...) lists of the prepared statements always contain a multiple of 5 question marks,
        // so the number of different queries stays small.
        // The left over question mark parameters are filled with the final rowId
        Arrays.fill(QUESTION_MARKS, "?");
    }

    /**
     * Only sets up fields; no cache file is read until the first continueScan.
     */
    SamplesTable(final ExtendedDataSource dataSource, final File parentDir) throws Exception {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
        this.schemaModificationTime = FewsSqlUtils.getSchemaModificationTime(this.dataSource.getLocal());
        this.committer = new Committer("Samples", "taskRunId", "sampleId", false);
        // Logs an error when TimeSeries still has a sampleId column on a non-embedded database.
        if (this.dataSource.getLocal().getTableColumnNames("TimeSeries").contains("sampleId") && !this.dataSource.isEmbedded()) {
            log.error("Central database not upgraded to 2023.01");
        }

        // Rename obsolete index files
        this.indexFile = CacheFileUtils.ensureWritableRenameObsolete(parentDir, "samples_index.cbin");
        // Both files are resolved through CacheFileUtils.ensureWritableRenameObsolete in
        // parentDir.
        this.dictionaryFile = CacheFileUtils.ensureWritableRenameObsolete(parentDir, "samples_dictionary.cbin");
    }

    /**
     * Check constraints for table Samples.
     * @throws SQLException on integrity problem
     */
    public void checkKeysAndIndices() throws SQLException {
        // Checks a primary key on (taskRunId, sampleId), indexes on globalRowId and
        // localModificationTime, no conflicting index on expiryTime or synchLevel, and a foreign
        // key on taskRunId to SystemActivities.
        FewsSqlUtils.checkPrimaryKey(dataSource, "Samples", new String[]{"taskRunId", "sampleId"});
        FewsSqlUtils.checkIndex(dataSource, "Samples", true, new String[]{"globalRowId"});
        FewsSqlUtils.checkIndex(dataSource, "Samples", false, new String[]{"localModificationTime"});
        FewsSqlUtils.checkForConflictingIndex(dataSource, "Samples", new String[]{"expiryTime"});
        FewsSqlUtils.checkForConflictingIndex(dataSource, "Samples", new String[]{"synchLevel"});
        FewsSqlUtils.checkForeignKey(dataSource, "Samples", "SystemActivities", new String[]{"taskRunId"});
    }

    /**
     * Refills the pool from the database in increments. On the first call it reads the cache
     * files. It returns early when the table is unchanged, unless a full scan was asked for or a
     * row last time lacked its system activity. Otherwise it reads the rows changed since the
     * previous scan, batches them through putSamples, and records the scan time and table time
     * only after the query callback completes. After a first scan, or after the row file was
     * truncated, it rewrites the index through createPoolIndex.
     */
    @Override
    public void continueScan(SystemActivityDescriptors systemActivityDescriptors, Samples oneJvmSamplePool, ScanCallBack scanCallBack, long scanTime, boolean fullScan) throws Exception {
        // getAndSet lets only the first caller read the files; the finally block clears the flag
        // again if the reading threw, so a later call retries.
        if (!initialScanPerformed.getAndSet(true)) {
            boolean completed = false;
            try (AutoLock ignored = indexFileLock.lock()) {
               openAndScanIndexFiles(scanCallBack, systemActivityDescriptors);
               assert rowIndexOutputStream != null;
               completed = true;
            } finally {
                if (!completed) initialScanPerformed.set(false);
            }
        }

        long currentSampleTableModificationTime = dataSource.getLocal().getTableModificationTime("Samples");

        // Nothing changed since the last scan, and no row was left out for a missing system
        // activity, so the query is skipped.
        if ( !lastScanForeignKeyMissing && modificationTime == currentSampleTableModificationTime && !fullScan) {
            return;
        }

        boolean firstScan = lastScanTime == DateUtils.YEAR1900;
        logNewIndexFiles = firstScan;
        // Passed to readSystemActivityDescriptor for each row.
        long deadline = scanTime - dataSource.getToleranceMillis();
        lastScanForeignKeyMissing = false;
        // Overlaps the previous scan by the tolerance window. Rows in the overlap that are already
        // pooled with the same modification time are dropped in readRow. A full scan starts at
        // YEAR1900 and reads every row.
        long newSince = fullScan ? DateUtils.YEAR1900 : lastScanTime - dataSource.getToleranceMillis();

        // Refuses to scan while old format samples remain, checked on the first scan or once the
        // row file showed a negative rowId.
        if ( ( firstScan || obsoleteSampleInIndexDetected ) && obsoleteSampleColumnExists() ) {
            throw new Exception("Datastore contains old format samples (< 2014.01). Please amalgamate the sample time series in <=2022.02 to convert these samples");
        }
        
        // Filled by scanResultSet and flushed both there and after it, so the final partial batch
        // is not lost.
        final ArrayBuilder<Sample> pendingSamples = Sample.clasz.newArrayBuilder();
        // The bracket pairs name alternative columns, matching findColumn("globalRowId",
        // "localIntId") in readRow. OCTET_LENGTH gives the blob size without fetching the blob,
        // which is loaded separately.
        final String sql = FewsSqlUtils.decorateSqlWithTimeSpan("SELECT " +
                "[globalRowId][localIntId], " +
                "taskRunId" + ", " +
                "sampleId" + ", " +
                "externalSampleId" + ", " +
                "locationId" + ", " +
                "modificationTime" + ", " +
                "synchLevel" + ", " +
                "expiryTime" + ", " +
                "dateTime" + ", " +
                "[localModificationTime][localAvailableTime], " +
                "visible" + ", " +
                "OCTET_LENGTH(" + "sampleProperties" + ") AS samplePropertiesSize " +
                "FROM Samples " +
                "WHERE [localModificationTime][localAvailableTime]>=?", newSince);
        dataSource.getLocal().execute(sql, (connectionObject, statementObject) -> {
            final ExtendedConnection connection = connectionObject;
            final ExtendedPreparedStatement statement = statementObject;

            // The single parameter is newSince, the lower bound on the local modification time.
            statement.setTimestamp(1, newSince); // As milliseconds
            connection.setAutoCommit(false);
            scanResultSet(systemActivityDescriptors, scanCallBack, connection, statement, pendingSamples, deadline);
            putSamples(connection, scanCallBack, pendingSamples); // Empty the remaining pending samples in the storage pool
            // Scan time and table time are stored only after every batch was put, so a failed scan
            // is repeated from the same point.
            lastScanTime = scanTime;
            modificationTime = currentSampleTableModificationTime;
        });

        // A first scan, or a truncated row file, leaves many rows pending; createPoolIndex writes
        // them and a matching dictionary.
        if (firstScan || rowIndexFileTruncated) {
            rowIndexFileTruncated = false;
            createPoolIndex(oneJvmSamplePool, firstScan);
        }
    }

    /**
     * Reads each row through readRow and collects the samples it returns into batches for
     * putSamples. A batch is flushed before a sample is added once its property sizes reach 1 MiB
     * or it holds MAX_NUMBER_OF_ROWS_PER_QUERY samples. Because of that, a batch never exceeds the
     * limit that loadSampleProperties asserts. Example: with 20 per query, the 21st sample first
     * flushes the 20 already held.
     */
    private void scanResultSet(SystemActivityDescriptors systemActivityDescriptors, ScanCallBack scanCallBack, ExtendedConnection connection, ExtendedPreparedStatement statement, ArrayBuilder<Sample> pendingSamples, long deadline) throws SQLException {
        try (final ExtendedResultSet rs = statement.executeQuery()) {
            pendingSamples.clear();
            long pendingPropertiesSize = 0;
            while (rs.next()) {
                // Logged once, on the first row of a first scan; the flag is cleared right after.
                if (logNewIndexFiles) log.info("Building new sample index files");
                logNewIndexFiles = false;
                try {
                    final Sample pool = readRow(rs, systemActivityDescriptors, scanCallBack, deadline);
                    // readRow returns null for rows without a system activity and for unchanged
                    // pooled samples.
                    if (pool == null) continue;
                    // Load the pending samples when the batch is full
                    if (pendingPropertiesSize >= 1024 * 1024 || pendingSamples.size() == MAX_NUMBER_OF_ROWS_PER_QUERY) {
                        pendingPropertiesSize = 0;
                        putSamples(connection, scanCallBack, pendingSamples);
                    }
                    pendingPropertiesSize += pool.getPropertiesDiskSize();
                    pendingSamples.add(pool);
                } catch (Exception e) {
                    rs.error(e);
                }
            }
        }
    }

    /**
     * Flushes pending samples, closes the row file and writes a dictionary that matches it, then
     * reopens the row file for appending. On a first scan, the whole file written through the
     * compressed stream counts as the compressed part, so its length and row count become the
     * compressed boundary.
     */
    private void createPoolIndex(Samples oneJvmSamplePool, boolean firstScan) throws Exception {
        try (AutoLock ignored = indexFileLock.lock()) {
            writePendingToRowIndexFile(oneJvmSamplePool);
            CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream, rowIndexTransaction, true);
            this.rowIndexOutputStream = null;
            this.rowIndexTransaction = null;

            if (firstScan) {
                if (!logNewIndexFiles) log.info("Build new samples index files finished");
                indexFileSizeAfterLastCompact = CacheFileUtils.getFileLength(indexFile);
                compressedRowCount = indexedRowsCount.get();
            }

            // The file length written here is the length the row file is cut back to on the next
            // open.
            createDictionaryIndexFile(
                    uniqueLocationIdStrings,
                    uniquePropertyStrings,
                    uniqueKeyLists,
                    lastScanTime,
                    indexedRowsCount.get(),
                    compressedRowCount,
                    CacheFileUtils.getFileLength(indexFile),
                    indexFileSizeAfterLastCompact);

            rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, this.indexFile);
        }
    }

    /**
     * Returns false when TimeSeries has no sampleId column. An embedded database returns true
     * without counting; otherwise it counts rows with a non-null sampleId.
     */
    private boolean obsoleteSampleColumnExists() throws SQLException {
        if ( !this.dataSource.getTableMetaData("TimeSeries").containsColumn( "sampleId" ) )
        {
            return false;
        }
        
        if ( this.dataSource.isEmbedded() )
        {
            return true;
        }
        else
        {
            final int obsolete = this.dataSource.getInt( "SELECT COUNT(1) FROM TimeSeries WHERE NOT sampleId IS NULL" );
            return obsolete > 0;
        }
    }
    
    /**
     * Turns one scanned row into a sample to put, or null to skip it. A row without a system
     * activity descriptor is skipped and flags lastScanForeignKeyMissing. A pooled sample with an
     * equal modification time is skipped. A pooled sample with a new time gets its modification
     * time, expiry time, visibility and size updated in place. Any other row becomes a new Sample
     * without properties; putSamples loads those later.
     */
    @Nullable
    private Sample readRow(final ExtendedResultSet rs, final SystemActivityDescriptors systemActivityDescriptors, final ScanCallBack scanCallBack, final long deadline) throws Exception {
        final long rowId = rs.getRequiredLong(rs.findColumn("globalRowId", "localIntId"));

        // Interned twice: once in the dictionary set that the row file indexes, and once through
        // TextUtils.intern.
        final String locationId = TextUtils.intern(uniqueLocationIdStrings.intern(rs.getRequiredString("locationId")));
        final long time = rs.getRequiredTimeStampAsMillis("dateTime");

        final long modificationTime = rs.getRequiredTimeStampAsMillis("modificationTime");
        final long expiryTime = rs.getRequiredTimeStampAsMillis("expiryTime");
        final boolean visible = rs.getRequiredInt("visible") != 0;
        // Without a system activity descriptor the row is skipped, including the sampleProperties blob field
        final SystemActivityDescriptor descriptor = TableUtils.readSystemActivityDescriptor(rs, systemActivityDescriptors, deadline);
        if (descriptor == null) {
            rs.markColumnsUsed(new String[]{"sampleId", "externalSampleId", "synchLevel", "visible", "samplePropertiesSize"});
            // Forces the next continueScan to query again, so this row is retried once its system
            // activity is known.
            lastScanForeignKeyMissing = true;
            return null;
        }

        // Check if pool is already in the pool store
        Sample existingPool = scanCallBack.get(rowId, locationId, time);
        if (existingPool != null) {
            rs.markColumnsUsed(new String[]{"sampleId", "externalSampleId", "synchLevel", "samplePropertiesSize"});
            // An equal modification time means the pooled copy is current, which also drops rows
            // read again in the tolerance overlap.
            if (existingPool.getModificationTime() == modificationTime) return null;
            scanCallBack.setModificationTime(existingPool, modificationTime);
            scanCallBack.setExpiryTime(existingPool, expiryTime);
            if (!visible) scanCallBack.markInvisible(existingPool);

            // provide properties size
            existingPool.setPropertiesDiskSize(rs.getInt("samplePropertiesSize"));
            return existingPool;
        } else {
            // sampleId is stored as a string column and parsed to an int.
            final int sampleId = FewsSqlUtils.readRequiredStringAsInt(rs, "sampleId");
            final String externalSampleId = rs.getRequiredString("externalSampleId");
            final int synchLevel = rs.getRequiredInt("synchLevel");
            final long samplePropertiesSize = rs.getInt("samplePropertiesSize");
            return new Sample(rowId, descriptor, sampleId, externalSampleId, modificationTime, synchLevel, expiryTime, time, locationId, visible, samplePropertiesSize);
        }
    }

    /**
     * Binds the sorted row ids, then repeats the last one up to the next multiple of 5 so the bind
     * count matches getSearchSql. Example: 7 samples give endIndex = 1 + (6 / 5) * 5 + 4 = 10, so
     * parameters 1 to 7 are row ids and 8 to 10 repeat the seventh. Repeated ids in an IN list
     * return no extra rows. The array must not be empty, since pools[pools.length - 1] is read.
     */
    private static void putPreparedStatementRowIds(final ExtendedPreparedStatement statement, final Sample [] pools) throws SQLException {
        statement.clearParameters();
        int index = 1;
        for (final Sample pool : pools) statement.setLong(index++, pool.getRowId());
        // Fill in the left over question marks with last rowId, see static block above
        final int endIndex = 1 + (pools.length - 1) / 5 * 5 + 4; // round up to the next multiple of 5
        assert TextUtils.count(statement.getSql(), "?") == endIndex;
        final long lastRowId = pools[pools.length-1].getRowId();

        while (index <= endIndex) {
            statement.setLong(index++, lastRowId);
        }
    }

    /** Returns the query with the number of question marks rounded up to the nearest multiple of 5
     *
     * @param results size of parameters to put into prepared statement
     * @return query with the rounded up number of question marks
     */
    private static String getSearchSql(final int results) {
        // Example: 1 to 5 results give index 0 and 5 markers; 6 to 10 give index 1 and 10 markers.
        final int index = (results - 1) / 5;
        final String s = SEARCH_PROPERTIES_SQL_ARRAYS[index];
        if (s != null) return s;
        final String questionMarks = TextUtils.join(QUESTION_MARKS, 0, (index + 1) * 5, ",");
        final String search = "SELECT [globalRowId][localIntId], sampleProperties FROM Samples WHERE [globalRowId][localIntId] IN (" + questionMarks + ")";
        SEARCH_PROPERTIES_SQL_ARRAYS[index] = search;
        return search;
    }

    /**
     * Empties the builder before loading, so the caller can keep filling it. Properties are loaded
     * for the whole batch first. Only samples the pool does not yet hold are reported through
     * found, since pooled ones were updated in place by readRow. Every sample is then marked
     * pending, so the next writePendingToRowIndexFile appends it to the row file.
     */
    private void putSamples(final ExtendedConnection connection, final ScanCallBack scanCallBack, final ArrayBuilder<Sample> samplesBuilder) throws Exception {
        if (samplesBuilder.isEmpty()) return;
        final Sample[] samples = samplesBuilder.build();
        samplesBuilder.clear();

        loadSampleProperties(connection, samples, scanCallBack);

        for (final Sample sample : samples) {
            if (scanCallBack.get(sample.getRowId(), sample.getLocationId(), sample.getExternalTime()) == null) {
                scanCallBack.found(sample);
            }
            sample.markPendingForRowIndexFile();
        }
    }

    /** A single database query to bulk load several sample property blobs
     *
     * @param connection db connection
     * @param samples samples to load properties
     * @param scanCallBack call back functions for the sample pool
     * @throws Exception on database problems
     */
    private void loadSampleProperties(final ExtendedConnection connection, final Sample[] samples, final ScanCallBack scanCallBack) throws Exception {
        // Callers keep batches between 1 and MAX_NUMBER_OF_ROWS_PER_QUERY samples, which is the
        // range getSearchSql and putPreparedStatementRowIds handle.
        assert samples.length > 0;
        assert samples.length <= MAX_NUMBER_OF_ROWS_PER_QUERY;
        // Sorting by rowId makes rowIds ascending, which the binarySearch below needs to map each
        // result row back to its sample.
        Arrays.sort(samples, Sample::rowIdComparator);
        final long[] rowIds = Sample.getRowIds(samples);

        connection.executeQuery(getSearchSql(samples.length),
            statementObject -> putPreparedStatementRowIds(statementObject, samples),
            resultSetObject -> resultSetObject.forEach(resultSetObject::error, () -> {
                final SamplePropertiesComplexType samplePropertiesComplexType = readSamplePropertiesComplexType(resultSetObject);
                // A null blob leaves the sample's properties and time as they were.
                if (samplePropertiesComplexType == null) return;

                final Properties properties = getProperties(samplePropertiesComplexType);

                final long rowId = resultSetObject.getLong(resultSetObject.findColumn("globalRowId", "localIntId"));

                // Look up the sample of this row and put the properties in the sample.
                final int sampleIndex = Arrays.binarySearch(rowIds, rowId);
                assert sampleIndex >= 0;
                final Sample sample = samples[sampleIndex];
                scanCallBack.setProperties(sample, properties);
                // The stored time shift turns the external time from the dateTime column into the
                // sample time; without a shift element this is expected to add 0.
                scanCallBack.setTime(sample, sample.getExternalTime() + samplePropertiesComplexType.getTimeShiftMillis());
            })
        );
    }

    /** Read the SamplePropertiesComplexType blob including properties xml from the result set, the caller needs to look up the sample by the rowId
     *
     * @param resultSetObject from a prepared db query
     * @return sample properties
     * @throws Exception on database problems
     */
    @Nullable
    private static SamplePropertiesComplexType readSamplePropertiesComplexType(final ExtendedResultSet resultSetObject) throws Exception {
        try (final Reader samplePropertiesReader = resultSetObject.getCharacterStream("sampleProperties")) {
            if (samplePropertiesReader == null) return null;
            return CastorUtils.unmarshallSkipValidation(samplePropertiesReader, "Samples.sampleProperties", SamplePropertiesComplexType.class);
        }
    }

    /**
     * Returns Properties.NONE when the blob has no properties element. Otherwise the properties
     * are deduplicated against the shared dictionary sets before they reach a sample.
     */
    private Properties getProperties(final SamplePropertiesComplexType samplePropertiesComplexType) throws Exception {
        final PropertiesComplexType propertiesComplexType = samplePropertiesComplexType.getProperties();
        if (propertiesComplexType == null) return Properties.NONE;
        final Properties properties = CastorUtils.createPropertiesFromCastor(propertiesComplexType);
        deduplicate(properties, uniquePropertyStrings, uniqueKeys, uniqueKeyLists);
        return properties;
    }

    /**
     * Inserts samples of one system activity; all must share the descriptor because commit detects
     * the new rows by the first sample's id. The batch insert is tried first. If it fails before a
     * commit, each sample is inserted on its own. If the commit already succeeded and only the
     * download failed, the exception is rethrown, because the rows are stored.
     */
    @Override
    public void addAll(Sample[] samples) throws Exception {
        Arguments.require.allEquals(samples, Sample::getSystemActivityDescriptor);

        TouchedRows touchedRows = null;
        try {
            // commit changes to local database table
            touchedRows = commit(samples, true);

            // update marker in samples
            ObjectArrayUtils.forEach(samples, Sample::markPendingForRowIndexFile);

            // download updates to central database server
            committer.download(dataSource, touchedRows);
        } catch (Exception e) {
            // The samples are already stored locally when only the download failed
            if (touchedRows != null) throw e;
            log.info("Batch insert samples failed, retry insert samples one by one%n%s", e.getMessage());

            for (Sample sample : samples) {
                addOneSample(sample);
            }
        }
    }

    /**
     * Tries a single-row commit and download up to 10 times, swallowing each failure. A success
     * after failed attempts is logged with the number of failures. After 10 failures one last
     * attempt runs outside the loop, and its exception reaches the caller.
     */
    private void addOneSample(Sample sample) throws Exception {
        int maxRetryCount = 10;
        for (int n = 0; n < maxRetryCount; n++) {
            try {
                // commit changes to local database table
                TouchedRows touchedRows = commit(new Sample[]{sample}, false);

                // mark pending for the row index file
                sample.markPendingForRowIndexFile();

                // download updates to central database server
                committer.download(dataSource, touchedRows);

                if (n > 0) {
                    log.error("Adding sample succeeded after %d failed attempts", n);
                }
                return;
            } catch (Exception e) {
                // failed, retry on next attempt
            }
        }

        // commit changes to local database table
        TouchedRows touchedRows = commit(new Sample[]{sample}, false);

        // mark pending for the row index file
        sample.markPendingForRowIndexFile();

        // download updates to central database server
        committer.download(dataSource, touchedRows);
    }

    /**
     * Runs one insert statement for all samples, as a batch or row by row. committer.detect then
     * reads back the rows written for the first sample's taskRunId, and each sample takes its
     * globalRowId from them by sampleId. Only after that is the statement committed, so a failure
     * before the commit returns no TouchedRows. The sampleIds within one call must differ, since
     * they are the lookup key.
     */
    private TouchedRows commit(Sample[] samples, boolean batch) throws Exception {
        return dataSource.tryExecute("INSERT INTO Samples ("
                + "taskRunId" + ", "
                + "sampleId" + ", "
                + "externalSampleId" + ", "
                + "locationId" + ", "
                + "synchLevel" + ", "
                + "expiryTime" + ", "
                + "dateTime" + ", "
                + "visible" + ", "
                + "sampleProperties"
                + ")", statementObject -> {
            ExtendedPreparedStatement statement = statementObject;

            // add statement parameter batch for each sample
            for (Sample sample : samples) {
                // Interns the location id and property strings before writing, so the pooled
                // sample shares strings with the dictionary sets.
                deduplicate(sample);

                log.debug("save new sample %s", sample);
                setParameters(statement, sample, true);

                // The batch path only queues rows; the executeBatch call after the loop sends them
                // together.
                if (batch) {
                    FewsSqlUtils.addInsertBatch(statement, sample.getModificationTime());
                } else {
                    FewsSqlUtils.executeInsert(statement, sample.getModificationTime());
                }
            }

            // execute batch
            if (batch) statement.executeBatch();

            // query newly inserted sample rows to know globalRowId
            final TouchedRows touchedRows = committer.detect(statement, samples[0].getSystemActivityDescriptor().getId());
            assert touchedRows != null;
            touchedRows.validate();

            // assign globalRowId of new samples
            for (Sample sample : samples) {
                sample.setRowId(touchedRows.getRowId(sample.getSampleId()));
            }

            // commit
            FewsSqlUtils.commit(statement);

            return touchedRows;
        });
    }

    /**
     * Binds parameters by column name. The external sample id, location and dateTime are bound
     * only for inserts, because the update statement has no placeholders for them. The XML blob is
     * built once, and its UTF length is stored as the properties disk size that scanResultSet uses
     * for batching.
     */
    private static void setParameters(ExtendedPreparedStatement statement, Sample sample, boolean insert) throws Exception {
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

        // Measure the xml size as well
        final String xmlText = getXmlText(sample);
        sample.setPropertiesDiskSize(TextUtils.getUtfLen(xmlText));
        statement.setString("sampleProperties", xmlText);
    }

    /**
     * Writes a time shift only when the sample time differs from the external time, as whole
     * milliseconds in an int; readers add it back to the external time. Example: time 10:30 with
     * external time 10:00 stores 1800000.
     */
    private static String getXmlText(Sample sample) throws IOException {
        final SamplePropertiesComplexType samplePropertiesComplexType = new SamplePropertiesComplexType();
        if (sample.getTime() != sample.getExternalTime()) {
            samplePropertiesComplexType.setTimeShiftMillis((int) (sample.getTime() - sample.getExternalTime()));
        }
        samplePropertiesComplexType.setProperties(CastorUtils.createPropertiesComplexType(sample.getProperties()));
        return CastorUtils.getXmlText(samplePropertiesComplexType, "sampleProperties", "sampleProperties.xsd");
    }

    @Override
    public void updateAll(Sample[] samples) throws Exception {
        Arguments.require.allEquals(samples, Sample::getSystemActivityDescriptor);
        dataSource.execute("UPDATE Samples " + " SET " + "synchLevel" + "=?, " + "expiryTime" + "=?, " + "visible" + "=?, " + "sampleProperties" + "=?" + " WHERE " + "taskRunId" + "=? AND " + "sampleId" + "=?", (Consumer<? super ExtendedPreparedStatement, ?>) statementObject -> {
            final ExtendedPreparedStatement statement = statementObject;
            for (Sample s : samples) {
                deduplicate(s.getProperties(), uniquePropertyStrings, uniqueKeys, uniqueKeyLists);
                log.debug("update sample %s", s);

                setParameters(statement, s, false);

                FewsSqlUtils.executeUpdate(statement);
            }

            // query updated sample rows to validate that these were indeed updated
            final TouchedRows touchedRows = committer.detect(statement, samples[0].getSystemActivityDescriptor().getId());

            // after validation commit transaction
            FewsSqlUtils.commit(statement);

            // download database updates to central database server
            committer.download(dataSource, touchedRows);

            // update marker in samples
            ObjectArrayUtils.forEach(samples, Sample::markPendingForRowIndexFile);
        });
    }

    /**
     * Interns into this instance's sets, as commit needs before writing.
     */
    private void deduplicate(Sample s) {
        uniqueLocationIdStrings.intern(s.getLocationId());
        deduplicate(s.getProperties(), uniquePropertyStrings, uniqueKeys, uniqueKeyLists);
    }

    /**
     * Properties.NONE is skipped; otherwise values, key lists and keys are interned into the given
     * sets. compactIndexFiles passes fresh sets here, while other callers pass this instance's
     * sets.
     */
    private static void deduplicate(final Properties properties, final SynchronizedIndexedExtendOnlyHashSet<CharSequence> uniquePropertyStrings, SynchronizedIndexedExtendOnlyHashSet<String> uniqueKeys, SynchronizedIndexedExtendOnlyHashSet<StringArrayWrapper> uniqueKeyLists) {
        if (properties.isNone()) return;
        properties.deduplicateStrings(uniquePropertyStrings);
        properties.deduplicateKeyList(uniqueKeyLists);
        properties.deduplicatePropertyKeys(uniqueKeys);
    }


    @Override
    public long getMemorySize() {
        if (MemorySizeUtils.isAlreadyCounted(this)) return 0;
        long result = 0;
        result += uniqueLocationIdStrings.getShallowMemorySize();
        result += uniquePropertyStrings.getMemorySize();
        result += uniqueKeys.getMemorySize();
        result += uniqueKeyLists.getShallowMemorySize();
        result += uniqueKeyLists.size() * StringArrayWrapper.clasz.getShallowMemorySize();
        final AtomicLong size = new AtomicLong(0);
        uniqueKeyLists.forEach(stringArrayWrapper -> size.addAndGet(MemorySizeUtils.getShallowSizeOf(stringArrayWrapper.getArray())));
        result += size.get();
        return result;
    }

    /**
     * Flushes pending samples to the row file and closes it; this is a no-op if the row file is
     * not open. The dictionary is rewritten only if rows were appended and no fresh row file
     * transaction is still open. Exceptions are logged, not thrown.
     */
    @Override
    public void close(final Samples oneJvmSamplePool) {
        try {
            try (AutoLock ignored = indexFileLock.lock()) {
                if (rowIndexOutputStream == null) return;
                writePendingToRowIndexFile(oneJvmSamplePool);
                CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream, rowIndexTransaction, true);
                this.rowIndexOutputStream = null;

                if (rowIndexFileChanged && rowIndexTransaction == null) {
                    createDictionaryIndexFile(uniqueLocationIdStrings, uniquePropertyStrings, uniqueKeyLists, lastScanTime, indexedRowsCount.get(), compressedRowCount, CacheFileUtils.getFileLength(indexFile), indexFileSizeAfterLastCompact);
                }
            }
        } catch (Exception e) {
            log.error(e);
        }
    }

    /**
     * Reads the dictionary in the order createDictionaryIndexFile writes it, then cuts the row
     * file back to the recorded length and replays its records into the pool. The dictionary sets
     * are replaced with the arrays read, so each stored index keeps meaning the same string for
     * later appends. Any exception empties the pool, is handed to CacheFileUtils.handleException,
     * and starts fresh files through clearIndexFiles.
     */
    private void openAndScanIndexFiles(final ScanCallBack scanCallBack, SystemActivityDescriptors systemActivityDescriptors) throws Exception {
        try {
            String[] locationIdStrings;
            CharSequence[] propertyStrings;
            StringArrayWrapper[] propertyKeyLists;

            long truncateRowIndexFileLength;
            // The name, version and schema time given here match those used in
            // createDictionaryIndexFile.
            try (FastBufferedInputStream in = CacheFileUtils.createCompressedInputStream(indexFileLock, dictionaryFile, "SamplesTablePoolCache", "8.1", schemaModificationTime)) {
                locationIdStrings = CacheFileUtils.readUniqueStringsArray(in);
                // Keys and values share one string table; the key lists read next refer into it.
                String[] propertyKeysAndStrings = CacheFileUtils.readUniqueTransientStrings(in);

                propertyStrings = Clasz.charSequences.newArrayFromMapped(propertyKeysAndStrings, TextUtils::tryCompact);
                propertyKeyLists = CacheFileUtils.readUniqueStringArrays(in, propertyKeysAndStrings);
                // Rebuilds uniqueKeys from every key in the stored key lists, since the dictionary
                // file has no separate key table.
                ObjectArrayUtils.forEach(propertyKeyLists, propertyKeyList -> ObjectArrayUtils.forEach(propertyKeyList.getArray(), uniqueKeys::intern));

                lastScanTime = in.readLong();
                indexedRowsCount.set(in.readInt());
                compressedRowCount = in.readInt();
                truncateRowIndexFileLength = in.readLong();
                indexFileSizeAfterLastCompact = in.readLong();

                in.ensureEndReached();
            }

            // A last scan time of 1 is kept as modification time
            if (lastScanTime == 1) modificationTime = 1;
            // Drops records appended after the last dictionary write. A true result makes the next
            // continueScan rebuild the index.
            rowIndexFileTruncated = CacheFileUtils.truncateCacheFile(indexFileLock, indexFile, truncateRowIndexFileLength);
            scanRowIndexFile(scanCallBack, systemActivityDescriptors, locationIdStrings, propertyStrings, propertyKeyLists);
            rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, this.indexFile);

            uniqueLocationIdStrings = new SynchronizedIndexedExtendOnlyHashSet<>(locationIdStrings);
            uniquePropertyStrings = new SynchronizedIndexedExtendOnlyHashSet<>(propertyStrings);
            uniqueKeyLists = new SynchronizedIndexedExtendOnlyHashSet<>(propertyKeyLists);
        } catch (Exception e) {
            // The pool may hold part of the replayed records, so it is emptied before the files
            // are reset and the database scan refills it.
            scanCallBack.clearAll();
            CacheFileUtils.handleException(e, dataSource, dictionaryFile);
            clearIndexFiles();
        }
    }

    /**
     * Must run under indexFileLock. Resets every counter and dictionary set to empty, sets
     * lastScanTime back to YEAR1900 so the next scan counts as a first scan, and deletes the
     * dictionary. A new compressed row file is started in rowIndexTransaction, which stays open
     * until createPoolIndex closes the cache.
     */
    private void clearIndexFiles() throws Exception {
        assert indexFileLock.isHeldByCurrentThread();
        CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream, rowIndexTransaction, false);
        rowIndexOutputStream = null;
        lastScanTime = DateUtils.YEAR1900;
        uniqueKeyLists = new SynchronizedIndexedExtendOnlyHashSet<>(StringArrayWrapper.clasz);
        uniqueLocationIdStrings = new SynchronizedIndexedExtendOnlyHashSet<>(Clasz.strings);
        uniqueKeys = new SynchronizedIndexedExtendOnlyHashSet<>(Clasz.strings);
        uniquePropertyStrings = new SynchronizedIndexedExtendOnlyHashSet<>(Clasz.charSequences);
        indexedRowsCount.set(0);
        compressedRowCount = 0;
        indexFileSizeAfterLastCompact = 0;
        FileUtils.deleteIfExists(dictionaryFile);

        rowIndexTransaction = new Transaction();
        rowIndexOutputStream = CacheFileUtils.createCompressedOutputStream(indexFileLock, indexFile, rowIndexTransaction, "SamplesTableRowCache", "8.1", schemaModificationTime);
    }


    /**
     * The row file has a compressed part of indexFileSizeAfterLastCompact bytes holding
     * compressedRowCount records, followed by records appended uncompressed. Example: 12000
     * indexed and 10000 compressed rows mean 10000 records from compressedData, then 2000 from
     * partialData. Both parts must end exactly after their last record.
     */
    private void scanRowIndexFile(ScanCallBack scanCallBack, SystemActivityDescriptors systemActivityDescriptors, final String[] locationIdStrings, final CharSequence[] propertyStrings, final StringArrayWrapper[] propertyKeyLists) throws Exception {
        scanCallBack.ensureCapacity(indexedRowsCount.get());

        try (FastBufferedInputStream partialData = CacheFileUtils.openPartiallyCompressedFile(indexFileLock, indexFile)) {
            try (FastBufferedInputStream compressedData = CacheFileUtils.createInputStreamForCompressedPart(partialData, "SamplesTableRowCache", schemaModificationTime, indexFileSizeAfterLastCompact)) {
                for (int i = 0; i < compressedRowCount; i++) readIndexedRow(compressedData, scanCallBack, systemActivityDescriptors, locationIdStrings, propertyStrings, propertyKeyLists);
                compressedData.ensureEndReached();
            }
            for (int i = compressedRowCount; i < indexedRowsCount.get(); i++) readIndexedRow(partialData, scanCallBack, systemActivityDescriptors, locationIdStrings, propertyStrings, propertyKeyLists);
            partialData.ensureEndReached();
        }
    }

    /**
     * Reads one record in the field order of appendRowIndexFile. The whole record, properties
     * included, is read before any skip, so the stream stays at the next record. Records of an
     * unknown system activity or with a negative rowId are not added. A pooled sample gets its
     * modification time, properties and external sample id refreshed; otherwise a new sample is
     * marked saved to the row file, so it is not appended again.
     */
    private void readIndexedRow(FastBufferedInputStream in, ScanCallBack scanCallBack, SystemActivityDescriptors systemActivityDescriptors, String[] locationIdStrings, CharSequence[] propertyStrings, StringArrayWrapper[] propertyKeyLists) throws Exception {
        final long rowId = in.readLong();
        // The system activity id prefix is stored as an index into the property string table.
        final CharSequence propertyStringForIdPrefix = propertyStrings[CacheFileUtils.readCompressedInt(in)];
        final int runId = in.readInt();
        final int runIdDecorator = CacheFileUtils.readCompressedInt(in);

        SystemActivityDescriptor systemActivityDescriptor = lastSystemActivityDescriptor;
        if (systemActivityDescriptor == null || !systemActivityDescriptor.equals(propertyStringForIdPrefix, runId, runIdDecorator)) {
            systemActivityDescriptor = systemActivityDescriptors.get(propertyStringForIdPrefix.toString(), runId, runIdDecorator);
            lastSystemActivityDescriptor = systemActivityDescriptor;
        }

        final int sampleId = in.readInt();
        final String externalSampleId = in.readUTF();
        final String locationId = locationIdStrings[in.readInt()];
        final long externalTime = in.readLong();
        // The int after the external time is the time shift in milliseconds.
        final long time = externalTime + in.readInt();
        final long modificationTime = in.readLong();
        final long expiryTime = in.readLong();
        final int synchLevel = in.readInt();
        final boolean visible = in.readBoolean();

        Properties properties = PropertyUtils.readProperties(in, propertyStrings, propertyKeyLists, new Properties.Builder());

        if (systemActivityDescriptor == null) return; // Unknown system activity, skip the row
        if (rowId < 0) {
            obsoleteSampleInIndexDetected = true; // rowId < 0 means old format. Continue scan must refuse to start
            return; // Never add the rowIds less than zero from the index
        }

        final Sample existingPool = scanCallBack.get(rowId, locationId, externalTime);
        if (existingPool != null) {
            scanCallBack.setModificationTime(existingPool, modificationTime);
            scanCallBack.setProperties(existingPool, properties);
            scanCallBack.setExternalSampleId(existingPool, externalSampleId);
        } else {
            final Sample pool = new Sample(rowId, systemActivityDescriptor, sampleId, externalSampleId, modificationTime, synchLevel, expiryTime, time, externalTime, locationId, visible, properties);
            pool.markSavedToRowIndexFile();
            scanCallBack.found(pool);
        }
    }

    /**
     * Writes the dictionary through a transaction that commits only after every field was written:
     * location ids, property strings, key lists, scan time, record count, compressed record count,
     * row file length and compressed part length. openAndScanIndexFiles reads the fields in
     * exactly this order.
     */
    private void createDictionaryIndexFile(IndexedExtendOnlyHashSet<String> uniqueLocationIdStrings, IndexedExtendOnlyHashSet<CharSequence> uniquePropertyStrings, IndexedExtendOnlyHashSet<StringArrayWrapper> uniqueKeyLists, final long lastScanTime, final int indexedRowsCount, int compressedRowsCount, long indexFileSize, long indexFileSizeAfterLastCompact) throws Exception {
        try (Transaction poolIdTransaction = new Transaction();
             FastBufferedOutputStream out = CacheFileUtils.createCompressedOutputStream(indexFileLock, dictionaryFile, poolIdTransaction, "SamplesTablePoolCache", "8.1", schemaModificationTime)) {
            CacheFileUtils.writeUniqueStrings(out, uniqueLocationIdStrings.toArray());
            CacheFileUtils.writeUniqueStrings(out, uniquePropertyStrings.toArray());
            CacheFileUtils.writeUniqueStringArrays(out, uniquePropertyStrings, uniqueKeyLists);
            out.writeLong(modificationTime == 1 ? 1 : lastScanTime); // Keep modtimes = 1
            out.writeInt(indexedRowsCount);
            out.writeInt(compressedRowsCount);
            // The row file is cut back to this length on the next open, which drops records
            // written after this dictionary.
            out.writeLong(indexFileSize); // For erroneous writes we must truncate the row file back to this length
            assert indexFileSizeAfterLastCompact != 0;
            out.writeLong(indexFileSizeAfterLastCompact);
            poolIdTransaction.commit();
        }
        rowIndexFileChanged = false;
    }

    /**
     * Appends one record in the layout readIndexedRow expects. The id prefix, location id and
     * property strings are interned into the given sets first, and their indexes are written. The
     * sets passed in must therefore be the ones written to the dictionary for this file.
     */
    private static void appendRowIndexFile(FastBufferedOutputStream out, Sample sample, IndexedExtendOnlyHashSet<String> uniqueLocationIdStrings, final IndexedExtendOnlyHashSet<CharSequence> uniquePropertyStrings, IndexedExtendOnlyHashSet<StringArrayWrapper> uniqueKeyLists) throws Exception {
        assert sample.getRowId() >= 0;
        out.writeLong(sample.getRowId());
        final SystemActivityDescriptor systemActivityDescriptor = sample.getSystemActivityDescriptor();
        final int idPrefixIndex = uniquePropertyStrings.internIndexOf(TextUtils.tryCompact(systemActivityDescriptor.getIdPrefix()));
        CacheFileUtils.writeCompressedInt(out, idPrefixIndex);

        out.writeInt(systemActivityDescriptor.getMainIntId());
        // The system activity is stored as id prefix index, main int id and sub int id, which
        // readIndexedRow passes to SystemActivityDescriptors.get.
        CacheFileUtils.writeCompressedInt(out, systemActivityDescriptor.getSubIntId());
        out.writeInt(sample.getSampleId());
        out.writeUTF(sample.getExternalSampleId());
        int uniqueLocationIdStringIndex = uniqueLocationIdStrings.internIndexOf(sample.getLocationId());
        // The location id is interned in the given set here when it is not there yet, for example
        // when it was only interned in a set replaced by compaction. A -1 index throws.
        if (uniqueLocationIdStringIndex == -1) throw new IllegalArgumentException("uniqueLocationIdStrings.indexOf(sample.getLocationId()) == -1");
        out.writeInt(uniqueLocationIdStringIndex);
        out.writeLong(sample.getExternalTime()); // This is the external time
        final long timeShift = sample.getTime() - sample.getExternalTime();
        // The shift is stored as an int, as in getXmlText.
        out.writeInt((int) timeShift);
        out.writeLong(sample.getModificationTime());
        out.writeLong(sample.getExpiryTime());
        out.writeInt(sample.getSynchLevel());
        out.writeBoolean(sample.isVisible());
        // Finally the property blob
        PropertyUtils.marshallProperties(out, uniquePropertyStrings, uniqueKeyLists, sample.getProperties());
    }

    /**
     * Rewrites the row file from the saved, non-deleted samples in the pool, with fresh dictionary
     * sets, so strings no longer used drop out. It writes a temporary file, then the matching
     * dictionary, then moves the temporary file over the row file. The fields change only after
     * all three steps. Whatever happens, the row file is reopened for appending and pending
     * samples are flushed.
     */
    @Override
    public void compactIndexFiles(final Samples oneJvmSamplePool) throws Exception {
        // rowIds< 0 means old format. Compact refuses to continue
        if (obsoleteSampleInIndexDetected && obsoleteSampleColumnExists() ) {
            throw new Exception("Datastore contains old format samples (< 2014.01). Please amalgamate the sample time series in <=2022.02 to convert these samples");
        }

        try (AutoLock ignored = indexFileLock.lock()) {
            // Taken before flushing, and written into the new dictionary.
            final long newLastScanTime = this.lastScanTime;
            writePendingToRowIndexFile(oneJvmSamplePool);
            CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream, rowIndexTransaction, true);
            this.rowIndexOutputStream = null;

            boolean completed = false;
            final File tmpFile = new File(indexFile + ".tmp");
            try {

                final SynchronizedIndexedExtendOnlyHashSet<String> uniqueLocationIdStrings = new SynchronizedIndexedExtendOnlyHashSet<>(Clasz.strings);
                final SynchronizedIndexedExtendOnlyHashSet<CharSequence> propertiesStrings = new SynchronizedIndexedExtendOnlyHashSet<>(Clasz.charSequences);
                final SynchronizedIndexedExtendOnlyHashSet<String> uniqueKeys = new SynchronizedIndexedExtendOnlyHashSet<>(Clasz.strings);
                final SynchronizedIndexedExtendOnlyHashSet<StringArrayWrapper> uniqueKeyLists = new SynchronizedIndexedExtendOnlyHashSet<>(StringArrayWrapper.clasz);

                // A first pass fills the new sets from the same samples the second pass writes.
                for (Sample sample : oneJvmSamplePool) {
                    if (!sample.isSaved() || sample.isDeleted()) continue;
                    uniqueLocationIdStrings.intern(sample.getLocationId());
                    deduplicate(sample.getProperties(), propertiesStrings, uniqueKeys, uniqueKeyLists);
                }

                int indexedRowsCount = 0;

                try (Transaction poolIdTransaction = new Transaction();
                     FastBufferedOutputStream out = CacheFileUtils.createCompressedOutputStream(indexFileLock, tmpFile, poolIdTransaction, "SamplesTableRowCache", "8.1", schemaModificationTime)) {
                    for (Sample sample : oneJvmSamplePool) {
                        // Skip unsaved and deleted samples
                        if (!sample.isSaved() || sample.isDeleted()) continue;
                        appendRowIndexFile(out, sample, uniqueLocationIdStrings, propertiesStrings, uniqueKeyLists);
                        indexedRowsCount++;
                    }
                    poolIdTransaction.commit();
                }

                long lengthAndCompressedLength = CacheFileUtils.getFileLength(tmpFile);
                // The whole new file is compressed, so record count and compressed count are
                // equal, and so are the file length and the compressed part length.
                createDictionaryIndexFile(uniqueLocationIdStrings, propertiesStrings, uniqueKeyLists, newLastScanTime, indexedRowsCount, indexedRowsCount, lengthAndCompressedLength, lengthAndCompressedLength);
                FileUtils.move(tmpFile, indexFile, new CopyOption[]{StandardCopyOption.REPLACE_EXISTING});

                // Everything went well
                this.indexedRowsCount.set(indexedRowsCount);
                this.indexFileSizeAfterLastCompact = lengthAndCompressedLength;
                this.compressedRowCount = indexedRowsCount;
                this.uniqueLocationIdStrings = uniqueLocationIdStrings;
                this.uniqueKeys = uniqueKeys;
                this.uniqueKeyLists = uniqueKeyLists;
                this.uniquePropertyStrings = propertiesStrings;
                completed = true;
            } finally {
                if (!completed) {
                    // delete potential temp file if anything went wrong
                    FileUtils.deleteIfExists(tmpFile);
                }

                this.rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, this.indexFile);
                writePendingToRowIndexFile(oneJvmSamplePool); // Write recently added pools that arrived during compaction
            }
        }
    }

    /**
     * Example: 25000 indexed records with 14000 compressed leave 11000 uncompressed, above 10000,
     * so compaction is required. The second test fires when the file holds over 10000 more records
     * than the caller's saved count.
     */
    @Override
    public boolean isCompactIndexFilesRequired(final int noOfSavedRecords) {
        // Compaction is required when more than 10000 rows are not compressed or the indexed counter is more than 10000 above the saved counter
        return indexedRowsCount.get() - compressedRowCount > 10000 || indexedRowsCount.get() - noOfSavedRecords > 10000;
    }

    /**
     * Walks every table row and calls callBack for each one found in the pool. Rows missing from
     * the pool that isVisibleOnNextContinueScan reports for since are skipped and not counted. It
     * returns true only when no counted row is missing; otherwise it logs the missing count and
     * the first missing rowId. With fullScan, since is Long.MAX_VALUE instead of lastScanTime
     * minus the tolerance.
     */
    @Override
    public boolean forEach(final Samples oneJvmSamplePool, final Consumer<Sample, Exception> callBack, final boolean verbose, final boolean fullScan) throws Exception {
        if (verbose) log.info("Validate samples index started");
        return dataSource.getLocal().parse("SELECT [globalRowId][localIntId], locationId, dateTime, [localModificationTime][localAvailableTime] FROM " + "Samples", (Function<? super ExtendedResultSet, Boolean, ?>) resultSetObject -> {
                final ExtendedResultSet rs = resultSetObject;
                final long since = fullScan ? Long.MAX_VALUE : lastScanTime - dataSource.getLocal().getToleranceMillis();

                int noOfRowsInDb = 0;
                int noOfMissingRowsInPool = 0;
                long firstMissingRowId = -1;

                while (rs.next()) {
                    final long rowId = rs.getLong(1); // Special case usage of [localIntId] => 1
                    final String locationId = rs.getString("locationId");
                    final long time = rs.getTimeStampAsMillis("dateTime");
                    assert locationId != null;
                    final Sample sample = oneJvmSamplePool.get(rowId, locationId, time);

                    FewsSqlUtils.markLocalModificationTimeUsed(rs);

                    if (sample == null && FewsSqlUtils.isVisibleOnNextContinueScan(rs, since)) continue;
                    noOfRowsInDb++;

                    if (sample == null) {
                        noOfMissingRowsInPool++;
                        // Only the first missing rowId is kept for the log line.
                        if (firstMissingRowId != -1) continue;
                        firstMissingRowId = rowId;
                    } else {
                        callBack.accept(sample);
                    }
                }

                if (noOfMissingRowsInPool == 0) {
                    if (verbose) log.info("All %d sample rows are available in the index", noOfRowsInDb);
                    return true;
                } else {
                    log.error("DataStore.Error: %d of %d database sample rows are missing in the index (first missing %d)", noOfMissingRowsInPool, noOfRowsInDb, firstMissingRowId);
                    return false;
                }
        });
    }

    /**
     * Must run under indexFileLock with the row file open. Runs uninterruptibly, so an interrupt
     * cannot cut a record short. Each pending sample is appended, marked saved, counted in
     * indexedRowsCount and flags rowIndexFileChanged, so close rewrites the dictionary.
     */
    private void writePendingToRowIndexFile(Samples oneJvmSamplePool) throws Exception {
        assert indexFileLock.isHeldByCurrentThread();

        try (UncheckedAutoCloseable ignored = ThreadUtils.uninterruptible()) {
            for (Sample sample : oneJvmSamplePool) {
                if (!sample.isPendingForRowIndexFile()) continue;
                assert rowIndexOutputStream != null;
                appendRowIndexFile(rowIndexOutputStream, sample, uniqueLocationIdStrings, uniquePropertyStrings, uniqueKeyLists);
                sample.markSavedToRowIndexFile();
                indexedRowsCount.getAndIncrement();
                rowIndexFileChanged = true;
            }
        }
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

    /**
     * Byte length of the compressed part of the row file.
     */
    @Override
    public long getIndexFileSizeAfterLastCompact() {
        return indexFileSizeAfterLastCompact;
    }
}
