/*
 * Keeps an in-memory collection of samples in step with the Samples database table and mirrors it
 * in two cache files: a row index file of serialized sample records, and a dictionary file holding
 * the shared string pools, the last scan time, and the row counts and byte lengths that describe
 * the index file. continueScan loads the cache files once, then re-queries rows changed since the
 * previous scan, loads their XML properties in batches and hands new samples to the scan callback.
 * It can also derive samples with row id -2 from TimeSeries rows with valueType 4. addAll and
 * updateAll write to the database and mark samples pending; writePendingToRowIndexFile, called
 * under indexFileLock from continueScan, close and compactIndexFiles, then appends those records.
 * Location ids and property strings are stored in the index file as positions in the pools, so
 * every record must be written and read against the same pools that the dictionary file saves.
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
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertyUtils;
import nl.ixvodex.util.StringArrayWrapper;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.Transaction;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.function.Function;
import nl.ixvodex.util.io.FastDataInputStream;
import nl.ixvodex.util.io.FastDataOutputStream;
import nl.ixvodex.util.io.RecyclableDataInputStream;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Database-backed sample storage plus its on-disk index. Fields touched by the index files are
 * guarded by indexFileLock, while the three string pools are locked on themselves whenever their
 * content changes.
 */
public class SamplesTable implements SamplesStorage, IndexFileSupporter {
    private static final Logger log = LogManager.getLogger();

    /**
     * Caps how many row ids go into one properties query and how many samples continueScan
     * collects before flushing a batch: 20 on Linux, 200 elsewhere.
     */
    private static final int MAX_NUMBER_OF_ROWS_PER_QUERY = SystemUtils.IS_LINUX ? 20 : 200;
    /**
     * Filled with "?" so getSearchSql can join any prefix of it into an IN-list placeholder
     * string.
     */
    private static final String[] QUESTION_MARKS = new String[MAX_NUMBER_OF_ROWS_PER_QUERY];
    static {
        Arrays.fill(QUESTION_MARKS, "?");
    }
    /**
     * Cache of property-search SQL per bucket of five placeholders; bucket i holds (i + 1) * 5
     * placeholders. With a cap of 20 there are four buckets, for 5, 10, 15 and 20 ids.
     */
    private static final String[] SEARCH_PROPERTIES_SQL_ARRAYS = new String[MAX_NUMBER_OF_ROWS_PER_QUERY / 5];

    private final ExtendedDataSource dataSource;
    private final long schemaModificationTime;
    private final Committer committer;
    private final boolean tableExists;
    /**
     * GMT calendar handed to CastorUtils when date-valued properties are turned into XML in
     * getXmlText.
     */
    private final Calendar calendar = FastGregorianCalendar.getInstance(TimeZoneUtils.GMT, Locale.US, null);

    /**
     * Pool of location ids; appendRowIndexFile writes a location as its position in this list. The
     * reference is replaced wholesale by readPoolIndexFile and compactIndexFiles, which is why it
     * is volatile, and its content is changed while synchronized on the list itself.
     */
    private volatile UniqueList<String> uniqueLocationIdStrings = new UniqueList<>(1000);
    /**
     * Pool of property strings and key lists used to deduplicate Properties in memory and to
     * encode them in the index file; it follows the same replacement and locking pattern as the
     * location pool.
     */
    private volatile UniqueList<String> uniquePropertyStrings = new UniqueList<>(1000);
    private volatile UniqueList<StringArrayWrapper> uniqueKeyLists = new UniqueList<>(1000);

    /**
     * Row index file and dictionary file inside rowCacheDir; both are null when the table is
     * missing, and every public entry that reads them returns early in that case.
     */
    private final File indexFile;
    private final File dictionaryFile;
    /**
     * Reused by blob decoding in putObsoleteSampleTimeSeriesBlob, so decoding does not allocate a
     * stream per entry.
     */
    private final RecyclableDataInputStream dataInputStream = new RecyclableDataInputStream();
    /**
     * The last decoded array, passed back into toTimeSeriesArray so it can be reused on the next
     * decode.
     */
    private TimeSeriesArray recyclable = null;
    /**
     * Set once any row id -2 sample exists. After that, putSamples and readIndexedRow look up a -2
     * sample at the same location and time and remove it when a real row arrives.
     */
    private volatile boolean obsoleteSampleDetected = false;

    /**
     * YEAR1900 marks that no database scan has completed, which continueScan treats as an initial
     * scan; clearIndexFiles resets it to this value.
     */
    private volatile long lastScanTime = DateUtils.YEAR1900;
    /**
     * Table modification time seen by the last completed scan; continueScan skips work while the
     * table reports the same value.
     */
    private long modificationTime = DateUtils.YEAR1900;
    /**
     * Set when a row referred to a task run that was not yet known, so the next continueScan
     * queries again even if the table is unchanged.
     */
    private boolean lastScanForeignKeyMissing = false;
    /**
     * Makes only one caller open and scan the cache files; it is reset when that attempt fails so
     * a later call retries.
     */
    private final AtomicBoolean initialScanPerformed = new AtomicBoolean(false);

    private final AutoLock indexFileLock = new AutoLock();
    /**
     * Stream that appends records to the index file; it is null before the files are opened and
     * while close or compaction has closed it.
     */
    private FastDataOutputStream rowIndexOutputStream = null;
    /**
     * Non-null only while clearIndexFiles is rebuilding the index file from scratch; the file
     * becomes final when continueScan commits it after the initial scan.
     */
    private Transaction rowIndexTransaction = null;

    /**
     * Number of records in the index file; the first compressedRowCount of them lie in the
     * compressed part, which ends at byte indexFileSizeAfterLastCompact, and the rest are appended
     * uncompressed.
     */
    private int indexedRowsCount = 0;
    private int compressedRowCount = 0;
    private long indexFileSizeAfterLastCompact = 0;
    /**
     * Set when readPoolIndexFile cut the index file back to the recorded length, so continueScan
     * rewrites the dictionary afterwards.
     */
    private boolean rowIndexFileTruncated = false;
    /**
     * Set when records were appended since the dictionary was last written; close uses it to
     * decide whether to rewrite the dictionary.
     */
    private boolean rowIndexFileChanged = false;

    SamplesTable(ExtendedDataSource dataSource, File rowCacheDir) throws Exception {
        Arguments.require.notNull(dataSource);
        this.dataSource = dataSource;
        this.schemaModificationTime = FewsSqlUtils.getSchemaModificationTime(dataSource.getLocal());
        this.committer = new Committer("Samples", "taskRunId", "sampleId", false);
        // The table counts as present on a writable embedded database, or when Samples exists with
        // a locationId column.
        this.tableExists =
            dataSource.getLocal().isEmbedded() && !dataSource.getLocal().isReadOnly() ||
            dataSource.getLocal().tableOrViewExists("Samples") &&
            dataSource.getLocal().getTableMetaData("Samples").containsColumn("locationId");
        if (!tableExists) { // upgrading 2013.XX to 2014.XX
            log.error("Central database not upgraded to 2014.02");
            indexFile = null;
            dictionaryFile = null;
        } else {
            // Both cache files live in rowCacheDir under fixed names.
            indexFile = CacheFileUtils.ensureWritableRenameObsolete(rowCacheDir, "samples_index.cbin");
            dictionaryFile = CacheFileUtils.ensureWritableRenameObsolete(rowCacheDir, "samples_dictionary.cbin");
        }
    }

    /**
     * Verifies the primary key on (taskRunId, sampleId), a unique index on globalRowId, plain
     * indexes on localModificationTime and expiryTime, the check on synchLevel indexing and the
     * foreign key to SystemActivities.
     */
    public void checkKeysAndIndices() throws SQLException {
        FewsSqlUtils.checkPrimaryKey(dataSource, "Samples", "taskRunId", "sampleId");
        FewsSqlUtils.checkIndex(dataSource, "Samples", true, "globalRowId");
        FewsSqlUtils.checkIndex(dataSource, "Samples", false, "localModificationTime");
        FewsSqlUtils.checkIndex(dataSource, "Samples", false, "expiryTime");
        FewsSqlUtils.checkForConflictingIndex(dataSource, "Samples", "synchLevel");
        FewsSqlUtils.checkForeignKey(dataSource, "Samples", "SystemActivities", "taskRunId");
    }

    @Override
    public void continueScan(SystemActivityDescriptors systemActivityDescriptors, Samples samples, ScanCallBack samplesCallBack, long scanTime, boolean reload) throws Exception {
        if (!tableExists) return;
        long tableModificationTime = dataSource.getLocal().getTableModificationTime("Samples");
        if (lastScanForeignKeyMissing || modificationTime != tableModificationTime || reload) {
            // getAndSet lets exactly one caller load the files; the finally block clears the flag
            // if loading threw, so the next call tries again.
            if (!initialScanPerformed.getAndSet(true)) {
                boolean ok = false;
                try (AutoLock l = indexFileLock.lockInterruptibly()) {
                    openAndScanIndexFiles(samplesCallBack, systemActivityDescriptors);
                    // Both the success path of openAndScanIndexFiles and its clearIndexFiles
                    // fallback leave an open append stream.
                    assert rowIndexOutputStream != null;
                    ok = true;
                } finally {
                    if (!ok) initialScanPerformed.set(false);
                }
            }
            // Also true after clearIndexFiles reset lastScanTime because the cache files could not
            // be read, so the whole table is re-read.
            final boolean initialScan = lastScanTime == DateUtils.YEAR1900;
            if (initialScan && log.isInfoEnabled()) log.info("Building new sample index files");

            long minActivityTime = scanTime - dataSource.getToleranceMillis();
            lastScanForeignKeyMissing = false;
            List<Sample> samplesToPut = new ArrayList<>();
            // The window overlaps the previous scan by the tolerance: with lastScanTime 10:00:00
            // and a tolerance of 60000 ms, rows from 09:59:00 are read again, and readRow drops
            // those whose modification time is unchanged. A reload reads every row.
            long dateTime = reload ? DateUtils.YEAR1900 : lastScanTime - dataSource.getToleranceMillis();
            dataSource.getLocal().execute(
                FewsSqlUtils.decorateSqlWithTimeSpan("SELECT [globalRowId][localIntId], taskRunId, sampleId, externalSampleId, locationId, modificationTime, synchLevel, expiryTime, dateTime, [localModificationTime][localAvailableTime], visible, OCTET_LENGTH(sampleProperties) AS samplePropertiesSize " +
                        "FROM Samples WHERE [localModificationTime][localAvailableTime]>=?", dateTime), (c, ps) -> {
                    ps.setTimestamp(1, dateTime);
                    try (ExtendedResultSet rs = ps.executeQuery()) {
                        samplesToPut.clear();
                        long bufferSize = 0;
                        while (rs.next()) {
                            try {
                                Sample sample = readRow(rs, systemActivityDescriptors, samplesCallBack, minActivityTime);
                                // readRow returns null for rows it has handled or skipped, so only
                                // unseen rows are batched.
                                if (sample == null) continue;
                                // flush after 1 MB of properties or a full query
                                if (bufferSize >= 1048576L || samplesToPut.size() == MAX_NUMBER_OF_ROWS_PER_QUERY) {
                                    bufferSize = 0;
                                    putSamples(c, samplesCallBack, samplesToPut);
                                }
                                // Row sizes come from OCTET_LENGTH(sampleProperties), read into
                                // propertiesDiskSize by readRow.
                                bufferSize += sample.getPropertiesDiskSize();
                                samplesToPut.add(sample);
                            } catch (Exception e) {
                                // A failing row is reported to the result set and the loop carries
                                // on with the next row.
                                rs.error(e);
                            }
                        }
                    }
                    // Flushes the remainder; putSamples returns at once on an empty list.
                    putSamples(c, samplesCallBack, samplesToPut);
                    // TimeSeries is searched only on an initial scan or for an embedded database.
                    // It runs before lastScanTime moves, so that search uses the previous scan
                    // time.
                    if (initialScan || dataSource.getLocal().isEmbedded())
                        scanObsoleteSampleTimeSeriesBlobs(c, systemActivityDescriptors, samplesCallBack);
                    // Both markers move only after the query and all batches succeeded; a failure
                    // leaves them unchanged and the same window is read again.
                    lastScanTime = scanTime;
                    modificationTime = tableModificationTime;
                });

            // After a full rebuild or a truncation the index file and dictionary must describe the
            // same records: pending records are appended, a from-scratch file is committed, the
            // stream is closed, the dictionary is rewritten and appending is reopened.
            if (initialScan || rowIndexFileTruncated) {
                rowIndexFileTruncated = false;
                try (AutoLock ignored = indexFileLock.lockInterruptibly()) {
                    writePendingToRowIndexFile(samples);

                    if (rowIndexTransaction != null) rowIndexTransaction.commit();
                    CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
                    rowIndexOutputStream = null;
                    rowIndexTransaction = null;
                    if (initialScan) {
                        if (log.isInfoEnabled()) log.info("Build new samples index files finished");
                        // On an initial scan the file written so far becomes the compacted
                        // baseline: its length and row count are what scanRowIndexFile later uses
                        // to split the compressed part from appended records.
                        indexFileSizeAfterLastCompact = CacheFileUtils.getFileLength(indexFile);
                        compressedRowCount = indexedRowsCount;
                    }
                    createPoolIndexFile(uniqueLocationIdStrings, uniquePropertyStrings, uniqueKeyLists, lastScanTime, indexedRowsCount, compressedRowCount, CacheFileUtils.getFileLength(indexFile), indexFileSizeAfterLastCompact);
                    rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, indexFile);
                }
            }
        }
    }

    /**
     * Returns a new Sample only for a row the callback does not yet hold. A row with an unknown
     * task run sets lastScanForeignKeyMissing and returns null; a known row has its modification
     * time, expiry and visibility updated when the modification time differs, and also returns
     * null.
     */
    private Sample readRow(ExtendedResultSet rs, SystemActivityDescriptors systemActivityDescriptors, ScanCallBack samplesCallBack, long minActivityTime) throws Exception {
        long rowId = rs.getLong(rs.findColumn("globalRowId", "localIntId"));
        String locationId;
        // Other threads add to this pool under the same monitor, so interning waits for them.
        synchronized (uniqueLocationIdStrings) {
            locationId = TextUtils.intern(uniqueLocationIdStrings.intern(rs.getString("locationId")));
        }
        long dateTime = rs.getTimeStampAsMillis("dateTime");
        long modificationTime = rs.getTimeStampAsMillis("modificationTime");
        long expiryTime = rs.getTimeStampAsMillis("expiryTime");
        boolean visible = rs.getInt("visible") != 0;

        SystemActivityDescriptor systemActivityDescriptor = TableUtils.readSystemActivityDescriptor(rs, systemActivityDescriptors, minActivityTime);
        if (systemActivityDescriptor == null) {
            // Marks the columns this early exit leaves unread as used.
            rs.markColumnsUsed("sampleId", "externalSampleId", "synchLevel", "visible", "samplePropertiesSize");
            lastScanForeignKeyMissing = true;
            return null;
        }
        // Samples are keyed by row id, location and time together.
        Sample sampleFound = samplesCallBack.get(rowId, locationId, dateTime);
        if (sampleFound != null) {
            rs.markColumnsUsed("sampleId", "externalSampleId", "synchLevel", "samplePropertiesSize");
            // Equal modification times mean the row was already applied, which is the usual case
            // for rows in the tolerance overlap.
            if (sampleFound.getModificationTime() == modificationTime)
                return null;
            samplesCallBack.setModificationTime(sampleFound, modificationTime);
            samplesCallBack.setExpiryTime(sampleFound, expiryTime);
            if (!visible) samplesCallBack.markInvisible(sampleFound);
            return null;
        }
        int sampleId = FewsSqlUtils.readStringAsInt(rs, "sampleId");
        String externalSampleId = rs.getString("externalSampleId");
        int synchLevel = rs.getInt("synchLevel");
        // Becomes propertiesDiskSize on the sample, the measure continueScan sums for its 1 MB
        // flush limit.
        long samplePropertiesSize = rs.getInt("samplePropertiesSize");
        return new Sample(rowId, systemActivityDescriptor, sampleId, externalSampleId, modificationTime, synchLevel, expiryTime, dateTime, locationId, visible, samplePropertiesSize);
    }

    /**
     * Reads TimeSeries rows with valueType 4, equal begin and end times and a non-null sampleId,
     * changed since lastScanTime minus the tolerance; each row goes through
     * scanObsoleteSampleTimeSeriesBlob, and errors go to the result set's error handler.
     */
    private void scanObsoleteSampleTimeSeriesBlobs(ExtendedConnection c, SystemActivityDescriptors systemActivityDescriptors, ScanCallBack samplesCallBack) throws Exception {
        c.executeQuery("SELECT [globalRowId][localIntId], sampleId, creatorTaskRunId, locationId, parameterId, qualifierSetId, timeStepId, beginTime, endTime, creationTime, expiryTime, synchLevel " +
                "FROM TimeSeries " +
                "WHERE [localModificationTime][localAvailableTime]>=? AND valueType=4 AND endTime=beginTime AND NOT sampleId IS NULL",
            ps -> ((ExtendedPreparedStatement) ps).setTimestamp(1, lastScanTime - dataSource.getLocal().getToleranceMillis()),
            rs -> ((ExtendedResultSet) rs).forEach(rs::error, () -> scanObsoleteSampleTimeSeriesBlob((ExtendedResultSet) rs, systemActivityDescriptors, samplesCallBack)));
    }

    /**
     * Turns one TimeSeries row into row id -2 samples through addObsoleteSample. Decorated task
     * run ids are rejected, and an unknown task run is skipped on a server database but raises an
     * error on an embedded one.
     */
    private void scanObsoleteSampleTimeSeriesBlob(ExtendedResultSet rs, SystemActivityDescriptors systemActivityDescriptors, ScanCallBack samplesCallBack) throws Exception {
        String taskRunId = rs.getString("creatorTaskRunId");
        if (TaskRunIdDecorationUtils.isDecorated(taskRunId)) throw new SQLException("TaskRunIdDecorationUtils.isDecorated(creatorTaskRunId)");
        SystemActivityDescriptor sad = systemActivityDescriptors.get(taskRunId);
        if (sad == null) {
            if (!dataSource.getLocal().isEmbedded()) return;
            throw new DataStoreException("Could not find the systemActivity '" + taskRunId + "' while constructing a sample from the time series table " +
                    "'" + taskRunId + " " + taskRunId +
                    "'\nThis can be caused by an inconsistent database if the constraints between the tables are not enforced.");
        }

        long beginTime = rs.getTimeStampAsMillis("beginTime");
        long endTime = rs.getTimeStampAsMillis("endTime");
        String locationId = rs.getString("locationId");
        String sampleId = rs.getString("sampleId");
        long creationTime = rs.getTimeStampAsMillis("creationTime");
        int synchLevel = rs.getInt("synchLevel");
        long expiryTime = rs.getTimeStampAsMillis("expiryTime");
        long rowId = rs.getLong(rs.findColumn("globalRowId", "localIntId"));

        // The location column may hold a compressed list of ids; it is expanded and one sample is
        // added per location at beginTime.
        if (beginTime == endTime) { // sample at beginTime
            CharSequence compressedLocationIds = IdsCompressUtils.expand(locationId, false);
            for (int i = 0, n = IdSequence.size(compressedLocationIds); i < n; i++) {
                addObsoleteSample(samplesCallBack, beginTime, IdSequence.getString(compressedLocationIds, i), sampleId, sad, rowId, creationTime, synchLevel, expiryTime );
            }
            return;
        }

        // For a span the blob itself is loaded and every time step of every ensemble member and
        // group becomes a sample.
        Period period = Period.create(beginTime, endTime);
        TimeSeriesBlob blob = getBlob(rs, sad, synchLevel, expiryTime, creationTime, rowId, locationId, rs.getString("parameterId"), rs.getString("qualifierSetId"), rs.getString("timeStepId"), period);
        if (blob == null) return;
        // Shared across all entries of this blob so each (time, location) pair yields at most one
        // sample.
        Set<Box<Long, String>> timeLocations = new HashSet<>();
        // p runs flat over members and groups: with 2 groups and 3 members p goes from 0 to 5, and
        // p = 3 means member 3 / 2 = 1, group 3 % 2 = 1.
        for (int ensemblePeriodIndex = 0, p = 0, pn = blob.getEnsembleMembers().size(); ensemblePeriodIndex < pn; ensemblePeriodIndex++)
            for (int g = 0, gn = blob.getTimeSeriesGroup().size(); g < gn; g++, p++)
                putObsoleteSampleTimeSeriesBlob(samplesCallBack, blob, p, sampleId, timeLocations);
    }

    /**
     * Adds samples for entry p of the blob. Entries of at most 8 bytes carry one time; longer
     * entries are decoded into a time series whose every time is used.
     */
    private void putObsoleteSampleTimeSeriesBlob(ScanCallBack samplesCallBack, TimeSeriesBlob blob, int p, String sampleId, Set<Box<Long, String>> timeLocations) throws Exception {
        if (blob.isDeleted()) return;   // nothing to add to the data store

        byte[] bytes = blob.getBytes(p);
        if (bytes == null) return;      // p equal or beyond sub range limit
        int groups = blob.getTimeSeriesGroup().size();
        TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup().get(p % groups);
        // The shared empty array stands for the period start; otherwise the first 8 bytes are read
        // as a long time.
        if (bytes.length <= 8) {
            long time;
            if (bytes == Clasz.bytes.emptyArray())
                time = blob.getPeriod().getStartTime();
            else
                time = BinaryUtils.getLong(bytes, 0);
            // A pair already seen in this blob adds nothing, and the method returns.
            if (!timeLocations.add(new Box<>(time, timeSeriesGroup.getLocationId()))) return;

            addObsoleteSample(samplesCallBack, time, timeSeriesGroup.getLocationId(), sampleId, blob.getSystemActivityDescriptor(), blob.getRowId(), blob.getCreationTime(), blob.getSynchLevel(), blob.getExpiryTime() );
            return;
        }
        TimeStep timeStep = TimeStepUtils.decode(timeSeriesGroup.getEncodedTimeStep());
        TimeSeriesArray array = blob.toTimeSeriesArray(timeSeriesGroup, blob.getEnsembleMembers().get(p / groups), timeStep, null, null, bytes, dataInputStream, recyclable, Period.ANY_TIME);

        if (array == null) return;
        // Kept so the next decode can reuse this array.
        recyclable = array;
        assert blob.getPeriod().contains(array.getStartTime(), array.getEndTime());
        for (int t = 0, n = array.size(); t < n; t++) {
            long time = array.getTime(t);
            // The first repeated (time, location) pair ends processing of this entry.
            if (!timeLocations.add(new Box<>(time, timeSeriesGroup.getLocationId()))) return;
            addObsoleteSample(samplesCallBack, time, timeSeriesGroup.getLocationId(), sampleId, blob.getSystemActivityDescriptor(), blob.getRowId(), blob.getCreationTime(), blob.getSynchLevel(), blob.getExpiryTime() );
        }
    }

    /**
     * Adds or merges a row id -2 sample. When one already exists at the same location and time,
     * the new sample id is appended with ";": existing "A" plus "B" becomes "A;B", and a later "A"
     * or "B" is ignored because the split list already contains it.
     */
    private void addObsoleteSample(ScanCallBack samplesCallBack, long time, String locationId, String sampleId, SystemActivityDescriptor sad, long rowId, long creationTime, int synchLevel, long expiryTime) throws Exception {
        Sample sample = samplesCallBack.get(-2, locationId, time);
        if (sample != null) {
            String externalSampleId = sample.getExternalSampleId();
            if (TextUtils.equals(externalSampleId, sampleId)) return;
            if (Arrays.asList(externalSampleId.split(";")).contains(sampleId)) return;
            samplesCallBack.setExternalSampleId(sample, externalSampleId + ";" + sampleId);
            // The merged id must reach the index file, so the sample is written again.
            sample.markPendingForRowIndexFile();
            log.warn("Two obsolete samples (" + externalSampleId + " and " + sampleId + ") with the same time " + new Date(time) + " and location " +
                    locationId + " detected, they will be merged. Sample id will become: '" + sample.getExternalSampleId() + "'");
            return;
        }
        // The TimeSeries row id is stored as the sample id (narrowed to int), which lets
        // findExpiryTimesObsoleteSampleTimeSeriesBlobs match samples against TimeSeries row ids.
        // The sample is visible and has no properties.
        sample = new Sample(-2, sad, (int)rowId, sampleId, creationTime, synchLevel, expiryTime, time, locationId, true, 0);
        samplesCallBack.found(sample);
        samplesCallBack.setProperties(sample, Properties.NONE);
        samplesCallBack.setTime(sample, time);
        obsoleteSampleDetected = true;
        // appendRowIndexFile throws when a location is not pooled, so the location is added before
        // the record is marked pending.
        synchronized (uniqueLocationIdStrings) {
            uniqueLocationIdStrings.add(locationId);
        }
        sample.markPendingForRowIndexFile();
    }

    @SuppressWarnings("RedundantIfStatement")
    private static TimeSeriesBlob getBlob(ExtendedResultSet rs, SystemActivityDescriptor sad, int synchLevel, long expiryTime, long creationTime, long rowId, String locationId, String parameterId, String qualifierSetId, String timeStepId, Period period) throws SQLException, IOException {
        byte[] bytes = readObsoleteTimeSeriesBlobBytes(rs.getStatement().getConnection(), rowId);
        if (bytes == null) return null;
        if (bytes.length <= 1) bytes = null;
        int blobSize = bytes == null ? 0 : bytes.length;
        Ensemble ensembleMembers = EnsembleMemberIdUtils.getEnsemble(rs.getString("ensembleMemberId"));
        TimeSeriesGroup timeSeriesGroup = TimeSeriesSetGroupUtils.getTimeSeriesGroup(parameterId, qualifierSetId, locationId, timeStepId, null, null, TimeSeriesValueType.SAMPLE, TimeSeriesType.EXTERNAL_HISTORICAL, ensembleMembers != Ensemble.ONLY_MAIN);
        TimeSeriesBlob blob = new TimeSeriesBlob(rowId, sad, TaskRunDescriptor.NONE, -1, 0, synchLevel, ModifierDescriptor.NONE, period, Long.MIN_VALUE, creationTime, expiryTime, -1, timeSeriesGroup, "unknown", ensembleMembers, (byte) 0, 0, blobSize);
        if (bytes == null) return blob;
        // loadBytes is given a fresh lock that this thread holds for the duration of the call.
        AutoLock l = new AutoLock(); // avoid null lock in loadBytes
        try (AutoLock ignored = l.lock()) {
            blob.loadBytes(new ByteArrayInputStream(bytes), TimeSeriesQueries.ALL, l);
        }
        return blob;
    }

    private static byte[] readObsoleteTimeSeriesBlobBytes(ExtendedConnection c, long rowId) throws SQLException {
        return (byte[]) c.parseSingleRow("SELECT blob FROM TimeSeries WHERE [globalRowId][localIntId] = ?",
                ps -> ((ExtendedPreparedStatement) ps).setLong(1, rowId),
                rs -> ((ExtendedResultSet) rs).getBytes("blob"), null);
    }

    /**
     * Binds the sorted row ids and pads the remaining placeholders with the last id, since
     * getSearchSql rounds the list up to a multiple of five. With 7 samples, (7 - 1) / 5 * 5 + 5 =
     * 10, so parameters 8 to 10 repeat the seventh id; repeats in an IN list match no extra rows.
     * At least one sample is required.
     */
    private static void putPreparedStatementRowIds(ExtendedPreparedStatement ps, Sample[] requestedSamples) throws SQLException {
        ps.clearParameters();
        int p = 1;
        for (Sample requestedSample : requestedSamples) ps.setLong(p++, requestedSample.getRowId());
        int preparedParameters = (requestedSamples.length - 1) / 5 * 5 + 5;
        assert TextUtils.count(ps.getSql(), "?") == preparedParameters;
        long lastRowId = requestedSamples[requestedSamples.length - 1].getRowId();
        while (p <= preparedParameters) ps.setLong(p++, lastRowId);
    }

    /**
     * n = 7 gives bucket (7 - 1) / 5 = 1 and 10 placeholders, matching the padding in
     * putPreparedStatementRowIds; the SQL is built once per bucket and then reused.
     */
    private static String getSearchSql(int n) {
        int index = (n - 1) / 5;
        String searchSql = SEARCH_PROPERTIES_SQL_ARRAYS[index];
        if (searchSql != null) return searchSql;
        searchSql = "SELECT [globalRowId][localIntId], sampleProperties FROM Samples WHERE [globalRowId][localIntId] IN (" + TextUtils.join(QUESTION_MARKS, 0, (index + 1) * 5, ",") + ")";
        SEARCH_PROPERTIES_SQL_ARRAYS[index] = searchSql;
        return searchSql;
    }

    /**
     * Drains the batch into an array and clears the caller's list so it can be refilled, loads
     * properties, then registers each sample the callback lacks and marks every sample pending for
     * the index file.
     */
    private void putSamples(ExtendedConnection c, ScanCallBack samplesCallBack, List<Sample> samplesToPut) throws Exception {
        if (samplesToPut.isEmpty()) return;
        Sample[] requestedSamples = Sample.clasz.newArrayFrom(samplesToPut);
        samplesToPut.clear();
        loadSampleProperties(c, requestedSamples, samplesCallBack);

        for (Sample sample : requestedSamples) {
            Sample sampleFound = samplesCallBack.get(sample.getRowId(), sample.getLocationId(), sample.getTime());
            if (sampleFound == null) {
                // A real database row at the same location and time takes the place of a derived
                // row id -2 sample.
                Sample obsoleteSample = obsoleteSampleDetected ? samplesCallBack.get(-2, sample.getLocationId(), sample.getTime()) : null;
                if (obsoleteSample != null)
                    samplesCallBack.remove(obsoleteSample);
                samplesCallBack.found(sample);
            }
            sample.markPendingForRowIndexFile();
        }
    }

    /**
     * The array is sorted by row id so each result row finds its sample through binarySearch on
     * the parallel rowIds array; the array length must be between 1 and the per-query cap.
     */
    private void loadSampleProperties(ExtendedConnection c, Sample[] requestedSamples, ScanCallBack samplesCallBack) throws Exception {
        assert requestedSamples.length > 0;
        assert requestedSamples.length <= MAX_NUMBER_OF_ROWS_PER_QUERY;
        Arrays.sort(requestedSamples, Sample::rowIdComparator);
        long[] rowIds = Sample.getRowIds(requestedSamples);
        c.executeQuery(getSearchSql(requestedSamples.length),
            ps -> putPreparedStatementRowIds((ExtendedPreparedStatement) ps, requestedSamples),
            rs -> ((ExtendedResultSet) rs).forEach(rs::error, () -> {
                SamplePropertiesComplexType complexType = readSamplePropertiesComplexType((ExtendedResultSet) rs);
                // Rows with no properties text, or properties that could not be built, leave the
                // sample as it was.
                if (complexType == null) return;
                Properties properties = getProperties(complexType);
                if (properties == null) return;
                int index = Arrays.binarySearch(rowIds, ((ExtendedResultSet) rs).getLong(rs.findColumn("globalRowId", "localIntId")));
                assert index >= 0;
                Sample sample = requestedSamples[index];
                samplesCallBack.setProperties(sample, properties);
                // The sample time is the stored dateTime plus the saved shift, the reverse of
                // getXmlText: an external time of 12:00 with a shift of 300000 ms gives 12:05.
                samplesCallBack.setTime(sample, sample.getExternalTime() + complexType.getTimeShiftMillis());
            }));
    }

    /**
     * Null text yields null, and anything else is unmarshalled without schema validation.
     */
    private static SamplePropertiesComplexType readSamplePropertiesComplexType(ExtendedResultSet rs) throws Exception {
        try (Reader r = rs.getCharacterStream("sampleProperties")) {
            if (r == null) return null;
            return CastorUtils.unmarshallSkipValidation(r, "Samples.sampleProperties", SamplePropertiesComplexType.class);
        }
    }

    /**
     * A missing properties element means Properties.NONE; other properties have their strings
     * folded into the shared pools.
     */
    private Properties getProperties(SamplePropertiesComplexType complexType) throws Exception {
        PropertiesComplexType propertiesComplexType = complexType.getProperties();
        if (propertiesComplexType == null) return Properties.NONE;
        Properties properties = CastorUtils.createPropertiesFromCastor(propertiesComplexType);
        deduplicate(properties, uniquePropertyStrings, uniqueKeyLists);
        return properties;
    }

    @Override
    public void addAll(Sample[] samples) throws Exception {
        Arguments.require.allEquals(samples, Sample::getSystemActivityDescriptor);
        try {
            TouchedRows touchedRows = commit(samples, true);
            // Samples are marked pending only after the commit, so unsaved rows never reach the
            // index file.
            ObjectArrayUtils.forEach(samples, Sample::markPendingForRowIndexFile);
            committer.download(dataSource, touchedRows);
        } catch (Exception e) {
            log.info("Batch insert samples failed, retry insert samples one by one" + "\n" + e.getMessage());
            for (Sample sample : samples) addOneSample(sample);
        }
    }

    /**
     * Makes 10 attempts whose exceptions are swallowed, then one final attempt that lets its
     * exception propagate, so 11 attempts in all.
     */
    public void addOneSample(Sample sample) throws Exception {
        int retryCount = 0;
        do {
            try {
                TouchedRows touchedRows = commit(new Sample[]{sample}, false);
                sample.markPendingForRowIndexFile();
                committer.download(dataSource, touchedRows);
                if (retryCount > 0) {
                    log.error("Adding sample succeeded after " + retryCount + " failed attempts");
                }
                return;
            } catch (Exception e) {
                // just retry...
            }
        } while (++retryCount < 10);
        TouchedRows touchedRows = commit(new Sample[]{sample}, false);
        sample.markPendingForRowIndexFile();
        committer.download(dataSource, touchedRows);
    }

    /**
     * Inserts the samples as a batch or row by row, then uses the committer to read back the row
     * ids the database assigned and stores each on its sample by sample id before committing.
     */
    private TouchedRows commit(Sample[] samples, boolean batch) throws Exception {
       return dataSource.tryExecute("INSERT INTO Samples (taskRunId, sampleId, externalSampleId, locationId, " +
                    "synchLevel, expiryTime, dateTime, visible, sampleProperties)",
            (Function) (ps) -> {
                for (Sample sample : samples) {
                    // Pools the location id before any record for this sample can be appended to
                    // the index file.
                    deduplicate(sample);
                    if (log.isDebugEnabled()) log.debug("save new sample " + sample);
                    setParameters((ExtendedPreparedStatement) ps, sample, true);
                    if (batch) FewsSqlUtils.addInsertBatch((ExtendedPreparedStatement) ps, sample.getModificationTime());
                    else FewsSqlUtils.executeInsert((ExtendedPreparedStatement) ps, sample.getModificationTime());
                }
                if (batch) ((ExtendedPreparedStatement) ps).executeBatch();
                TouchedRows touchedRows = committer.detect(((ExtendedPreparedStatement) ps), samples[0].getSystemActivityDescriptor().getId());
                for (Sample sample : samples) sample.setRowId(touchedRows.getRowId(sample.getSampleId()));

                FewsSqlUtils.commit(((ExtendedPreparedStatement) ps));
                return touchedRows;
            });
    }

    /**
     * Binds columns by name. With setImmutableColumns false, as in updateAll, externalSampleId,
     * locationId and dateTime are left out because they are only written on insert.
     */
    private void setParameters(ExtendedPreparedStatement ps, Sample sample, boolean setImmutableColumns) throws Exception {
        ps.setString("taskRunId", sample.getSystemActivityDescriptor().getId());
        ps.setInt("sampleId", sample.getSampleId());
        if (setImmutableColumns) {
            ps.setString("externalSampleId", sample.getExternalSampleId());
            ps.setString("locationId", sample.getLocationId());
            ps.setTimestamp("dateTime", sample.getExternalTime());
        }
        ps.setInt("synchLevel", sample.getSynchLevel());
        ps.setInt("visible", sample.isVisible() ? 1 : 0);
        ps.setTimestamp("expiryTime", sample.getExpiryTime());
        String xmlText = getXmlText(sample);
        // The UTF length of the XML becomes the sample's properties disk size.
        sample.setPropertiesDiskSize(TextUtils.getUtfLen(xmlText));
        ps.setString("sampleProperties", xmlText);
    }

    /**
     * Serializes the properties and, when time differs from external time, the shift between them.
     * The shift is narrowed to int, so it must stay within the int range of milliseconds, about
     * 24.8 days either way.
     */
    private String getXmlText(Sample sample) throws IOException {
        SamplePropertiesComplexType complexType = new SamplePropertiesComplexType();
        if (sample.getTime() != sample.getExternalTime())
            complexType.setTimeShiftMillis((int)(sample.getTime() - sample.getExternalTime()));
        complexType.setProperties(CastorUtils.createPropertiesComplexType(sample.getProperties(), calendar));
        return CastorUtils.getXmlText(complexType, "sampleProperties", "sampleProperties.xsd");
    }

    @Override
    public void updateAll(Sample[] samples) throws Exception {
        Arguments.require.allEquals(samples, Sample::getSystemActivityDescriptor);
        dataSource.execute("UPDATE Samples " +
                 " SET synchLevel=?, expiryTime=?, visible=?, sampleProperties=?" +
                 " WHERE taskRunId=? AND sampleId=?",
            (Consumer) (ps) -> {
                for (Sample sample : samples) {
                    deduplicate(sample.getProperties(), uniquePropertyStrings, uniqueKeyLists);
                    if (log.isDebugEnabled()) log.debug("update sample " + sample);
                    setParameters((ExtendedPreparedStatement) ps, sample, false);
                    FewsSqlUtils.executeUpdate((ExtendedPreparedStatement) ps);
                }
                TouchedRows touchedRows = committer.detect(((ExtendedPreparedStatement) ps), samples[0].getSystemActivityDescriptor().getId());
                FewsSqlUtils.commit(((ExtendedPreparedStatement) ps));
                committer.download(dataSource, touchedRows);
                // Marked pending after the download, so the next index write stores the updated
                // records.
                ObjectArrayUtils.forEach(samples, Sample::markPendingForRowIndexFile);
            });
    }

    @Override
    public void delete(Sample[] samples) {}

    @Override
    public Period getSupportedTimeStampPeriod() {
        return dataSource.getSupportedTimeStampPeriod();
    }

    @Override
    public void deduplicate(Sample sample) {
        synchronized (uniqueLocationIdStrings) {
            uniqueLocationIdStrings.add(sample.getLocationId());
        }
        Properties properties = sample.getProperties();
        deduplicate(properties, uniquePropertyStrings, uniqueKeyLists);
    }

    /**
     * Properties.NONE is shared and never deduplicated; each pool is locked separately while the
     * properties swap in pooled strings and key lists.
     */
    private static void deduplicate(Properties properties, UniqueList<String> uniquePropertyStrings, UniqueList<StringArrayWrapper> uniqueKeyLists) {
        if (properties == Properties.NONE) return;
        synchronized (uniquePropertyStrings) {
            properties.deduplicateStrings(uniquePropertyStrings);
        }
        synchronized (uniqueKeyLists) {
            properties.deduplicateKeyList(uniqueKeyLists);
        }
    }

    @Override
    public long getMemorySize() {
        long memorySize = 0;
        memorySize += uniqueLocationIdStrings.getShallowMemorySize();
        memorySize += MemorySizeUtils.sizeOf(uniquePropertyStrings);
        memorySize += uniqueKeyLists.getShallowMemorySize();
        for (int i = 0, n = uniqueKeyLists.size(); i < n; i++) {
            memorySize += StringArrayWrapper.clasz.getShallowMemorySize();
            memorySize += MemorySizeUtils.getShallowSizeOf(uniqueKeyLists.get(i).getArray());
        }
        return memorySize;
    }

    @Override
    public void close(Samples samples) throws Exception {
        try (AutoLock l = indexFileLock.lockInterruptibly()) {
            // A null stream means the files were never opened or are already closed.
            if (rowIndexOutputStream == null) return;
            writePendingToRowIndexFile(samples);

            CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
            rowIndexOutputStream = null;
            if (rowIndexFileChanged && rowIndexTransaction == null) {
                createPoolIndexFile(uniqueLocationIdStrings, uniquePropertyStrings, uniqueKeyLists, lastScanTime, indexedRowsCount, compressedRowCount, CacheFileUtils.getFileLength(indexFile), indexFileSizeAfterLastCompact);
            }
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Loads the dictionary, replays the index file into the callback and opens the file for
     * appending. On any failure the callback is emptied and the files are reset by
     * clearIndexFiles, which forces a full database scan.
     */
    private void openAndScanIndexFiles(ScanCallBack callBack, SystemActivityDescriptors systemActivityDescriptors) throws Exception {
        try {
            readPoolIndexFile();
            scanRowIndexFile(callBack, systemActivityDescriptors);
            rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, indexFile);
        } catch (Exception e) {
            callBack.clearAll();
            CacheFileUtils.handleException(e, dataSource, dictionaryFile);
            clearIndexFiles();
        }
    }

    /**
     * Empties the pools and counters and resets lastScanTime, deletes the dictionary and starts a
     * new compressed index file inside a transaction that continueScan commits after the initial
     * scan. The caller must hold indexFileLock.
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
        indexFileSizeAfterLastCompact = 0;

        FileUtils.deleteIfExists(dictionaryFile);

        rowIndexTransaction = new Transaction();
        rowIndexOutputStream = CacheFileUtils.createCompressedOutputStream(indexFileLock, indexFile, rowIndexTransaction, "SamplesTableRowCache", "1.08", schemaModificationTime);
    }

    /**
     * Reads compressedRowCount records from the compressed part, which ends at
     * indexFileSizeAfterLastCompact, then the rest up to indexedRowsCount from the appended part.
     * With counts 1000 and 1200, 1000 records come from the first part and 200 from the second,
     * and both parts must end exactly there.
     */
    private void scanRowIndexFile(ScanCallBack callBack, SystemActivityDescriptors systemActivityDescriptors) throws Exception {
        callBack.ensureCapacity(indexedRowsCount);
        try (InputStream stream = CacheFileUtils.openPartiallyCompressedFile(indexFileLock, indexFile)) {
            try (FastDataInputStream compressedStream = CacheFileUtils.createInputStreamForCompressedPart(indexFile, stream, "SamplesTableRowCache", "1.08", schemaModificationTime, indexFileSizeAfterLastCompact)) {
                for (int i = 0; i < compressedRowCount; ++i)
                    readIndexedRow(compressedStream, callBack, systemActivityDescriptors);
                IOUtils.ensureEndReached(indexFile, compressedStream);
            }
            try (FastDataInputStream rowInputStream = CacheFileUtils.createInputStreamForUncompressedPart(stream)) {
                for (int i = compressedRowCount; i < indexedRowsCount; ++i)
                    readIndexedRow(rowInputStream, callBack, systemActivityDescriptors);
                IOUtils.ensureEndReached(indexFile, rowInputStream);
            }
        }
    }

    /**
     * Reads the fields in the order appendRowIndexFile writes them; location and properties are
     * decoded through the pools. A record whose task run is unknown is still read in full, keeping
     * the stream aligned, and then dropped.
     */
    private void readIndexedRow(FastDataInputStream in, ScanCallBack callBack, SystemActivityDescriptors systemActivityDescriptors) throws IOException {
        long rowId = in.readInt();
        String taskRunId = in.readUTF();
        int sampleId = in.readInt();
        String externalSampleId = in.readUTF();
        String locationId = uniqueLocationIdStrings.get(in.readInt());
        long dateTime = in.readLong();
        long time = dateTime + in.readInt();
        long modificationTime = in.readLong();
        long expiryTime = in.readLong();
        int synchLevel = in.readInt();
        boolean visible = in.readBoolean();
        Properties properties = PropertyUtils.readProperties(in, uniquePropertyStrings, uniqueKeyLists, new Properties.Builder());

        SystemActivityDescriptor systemActivityDescriptor = systemActivityDescriptors.get(taskRunId);
        if (systemActivityDescriptor == null) return;

        // -1 is read as the derived row id -2.
        if (rowId == -1) rowId = -2;
        if (rowId == -2) obsoleteSampleDetected = true;
        // A real row replaces a derived sample at the same location and time.
        if (rowId != -2 && obsoleteSampleDetected) {
            Sample sample = callBack.get(-2, locationId, time);
            if (sample != null) callBack.remove(sample);
        }

        Sample sample = callBack.get(rowId, locationId, time);
        // Records are replayed in file order, so a later record for the same sample overrides the
        // modification time, properties and external id of an earlier one.
        if (sample != null) {
            callBack.setModificationTime(sample, modificationTime);
            callBack.setProperties(sample, properties);
            callBack.setExternalSampleId(sample, externalSampleId);
            return;
        }
        sample = new Sample(rowId, systemActivityDescriptor, sampleId, externalSampleId, modificationTime, synchLevel, expiryTime, time, dateTime, locationId, visible, properties);
        callBack.found(sample);
    }

    /**
     * Writes the pools, scan time, counts and lengths to the dictionary inside a transaction.
     * Property strings are written before key lists because the key lists are encoded against
     * them. The pools and counts are parameters so compactIndexFiles can pass its new ones.
     */
    private void createPoolIndexFile(UniqueList<String> uniqueLocationIdStrings, UniqueList<String> uniquePropertyStrings, UniqueList<StringArrayWrapper> uniqueKeyLists, long lastScanTime, int indexedRowsCount, int compactedRowCount, long indexFileLength, long indexFileSizeAfterLastCompact) throws Exception {
        try (Transaction transaction = new Transaction();
             FastDataOutputStream out = CacheFileUtils.createCompressedOutputStream(indexFileLock, dictionaryFile, transaction, "SamplesTablePoolCache", "1.08", schemaModificationTime)) {
            CacheFileUtils.writeUniqueStrings(out, uniqueLocationIdStrings);
            CacheFileUtils.writeUniqueStrings(out, uniquePropertyStrings);
            CacheFileUtils.writeUniqueStringArrays(out, uniquePropertyStrings, uniqueKeyLists);
            out.writeLong(lastScanTime);
            out.writeInt(indexedRowsCount);
            out.writeInt(compactedRowCount);
            out.writeLong(indexFileLength);
            assert indexFileSizeAfterLastCompact != 0L;
            out.writeLong(indexFileSizeAfterLastCompact);
            transaction.commit();
        }
        rowIndexFileChanged = false;
    }

    /**
     * Reads the dictionary in the order createPoolIndexFile writes it, then cuts the index file
     * back to the recorded length so bytes appended after the last dictionary write are dropped
     * and the counts fit the file.
     */
    private void readPoolIndexFile() throws Exception {
        long indexFileLength;
        try (FastDataInputStream in = CacheFileUtils.createCompressedInputStream(indexFileLock, dictionaryFile, "SamplesTablePoolCache", "1.08", schemaModificationTime)) {
            uniqueLocationIdStrings = CacheFileUtils.readUniqueStrings(in);
            uniquePropertyStrings = CacheFileUtils.readUniqueTransientStrings(in);
            uniqueKeyLists = CacheFileUtils.readUniqueStringArrays(in, uniquePropertyStrings);
            lastScanTime = in.readLong();
            indexedRowsCount = in.readInt();
            compressedRowCount = in.readInt();
            indexFileLength = in.readLong();
            indexFileSizeAfterLastCompact = in.readLong();
            IOUtils.ensureEndReached(dictionaryFile, in);
        }
        rowIndexFileTruncated = CacheFileUtils.truncateCacheFile(indexFileLock, indexFile, indexFileLength);
    }

    /**
     * Writes one record. Only non-negative row ids or -2 are accepted, and the row id is written
     * as an int. The location must already be pooled, otherwise IllegalArgumentException is
     * thrown.
     */
    private static void appendRowIndexFile(FastDataOutputStream out, Sample sample, UniqueList<String> uniqueLocationIdStrings, UniqueList<String> uniquePropertyStrings, UniqueList<StringArrayWrapper> uniqueKeyLists) throws IOException {
        assert sample.getRowId() >= 0 || sample.getRowId() == -2;
        out.writeInt((int) sample.getRowId());
        out.writeUTF(sample.getSystemActivityDescriptor().getId());
        out.writeInt(sample.getSampleId());
        out.writeUTF(sample.getExternalSampleId());
        int locationIndex = uniqueLocationIdStrings.indexOf(sample.getLocationId());
        if (locationIndex == -1) throw new IllegalArgumentException("uniqueLocationIdStrings.indexOf(sample.getLocationId()) == -1");
        out.writeInt(locationIndex);
        out.writeLong(sample.getExternalTime());
        // Narrowed to int, the same range limit that getXmlText applies.
        out.writeInt((int)(sample.getTime() - sample.getExternalTime()));
        out.writeLong(sample.getModificationTime());
        out.writeLong(sample.getExpiryTime());
        out.writeInt(sample.getSynchLevel());
        out.writeBoolean(sample.isVisible());

        Properties properties = sample.getProperties();
        PropertyUtils.marshallProperties(out, uniquePropertyStrings, uniqueKeyLists, properties);
    }

    @Override
    public void compactIndexFiles(Samples samples) throws Exception {
        if (!tableExists) return;
        try (AutoLock ignored = indexFileLock.lockInterruptibly()) {
            // Captured before any writing so the new dictionary keeps the scan time of the last
            // completed scan.
            long lastScanTime = this.lastScanTime;
            writePendingToRowIndexFile(samples);
            CacheFileUtils.closeCache(indexFileLock, rowIndexOutputStream);
            rowIndexOutputStream = null;
            boolean compactOk = false;
            File newCacheFile = new File(indexFile + ".tmp");
            try {
                UniqueList<String> newUniqueLocationIdStrings = new UniqueList<>();
                UniqueList<String> newUniquePropertyStrings = new UniqueList<>();
                UniqueList<StringArrayWrapper> newUniqueKeyLists = new UniqueList<>();

                // The pools are built before any record is written because records store pool
                // positions.
                for (Sample sample : samples) {
                    if (!sample.isSaved() || sample.isDeleted()) continue;
                    newUniqueLocationIdStrings.add(sample.getLocationId());
                    deduplicate(sample.getProperties(), newUniquePropertyStrings, newUniqueKeyLists);
                }
                int indexedRowsCount = 0;
                try (Transaction transaction = new Transaction();
                     FastDataOutputStream out = CacheFileUtils.createCompressedOutputStream(indexFileLock, newCacheFile, transaction, "SamplesTableRowCache", "1.08", schemaModificationTime)) {
                    for (Sample sample : samples) {
                        if (!sample.isSaved() || sample.isDeleted()) continue;
                        appendRowIndexFile(out, sample, newUniqueLocationIdStrings, newUniquePropertyStrings, newUniqueKeyLists);
                        ++indexedRowsCount;
                    }
                    transaction.commit();
                }
                long indexFileLength = CacheFileUtils.getFileLength(newCacheFile);
                createPoolIndexFile(newUniqueLocationIdStrings, newUniquePropertyStrings, newUniqueKeyLists, lastScanTime, indexedRowsCount, indexedRowsCount, indexFileLength, indexFileLength);
                FileUtils.move(newCacheFile, this.indexFile, StandardCopyOption.REPLACE_EXISTING);
                this.indexedRowsCount = indexedRowsCount;
                this.indexFileSizeAfterLastCompact = indexFileLength;
                this.compressedRowCount = indexedRowsCount;
                this.uniqueLocationIdStrings = newUniqueLocationIdStrings;
                this.uniqueKeyLists = newUniqueKeyLists;
                this.uniquePropertyStrings = newUniquePropertyStrings;
                compactOk = true;
            } finally {
                // Whether or not compaction succeeded, appending resumes on the index file and
                // samples marked pending in the meantime are written.
                if (!compactOk) FileUtils.deleteIfExists(newCacheFile);

                rowIndexOutputStream = CacheFileUtils.openCacheForAppend(indexFileLock, indexFile);

                writePendingToRowIndexFile(samples);
            }
        }
    }

    @Override
    public boolean forEach(Samples samples, Consumer<Sample, Exception> action, boolean isTest, boolean forceAll) throws Exception {
        if (!tableExists) return true;
        if (isTest) log.info("Validate samples index started");
        String sql = "SELECT [globalRowId][localIntId], locationId, dateTime, [localModificationTime][localAvailableTime] FROM Samples";
        return (boolean) dataSource.getLocal().parse(sql, rs -> {
            ExtendedResultSet ers = (ExtendedResultSet) rs;
            long rowAvailableTime = forceAll ? Long.MAX_VALUE : lastScanTime - dataSource.getLocal().getToleranceMillis();
            SamplesQuery query = new SamplesQuery();
            int rowsNotAvailableCount = 0;
            int t = 0;
            long firstMissingRowId = -1;
            while (rs.next()) {
                // Column 1 is whichever row id column the SQL selected.
                long rowId = rs.getLong(1);
                query.setRowId(rowId);
                query.setTime(rs.getTimeStampAsMillis("dateTime"));
                query.setLocationId(rs.getString("locationId"));

                Sample sample = samples.get(query);
                FewsSqlUtils.markLocalModificationTimeUsed(ers);
                if (sample == null && FewsSqlUtils.isVisibleOnNextContinueScan(ers, rowAvailableTime)) continue; // too young

                t++;
                if (sample == null) {
                    rowsNotAvailableCount++;

                    // Only the first missing row id is kept for the error message.
                    if (firstMissingRowId != -1) continue;
                    firstMissingRowId = rowId;
                    continue;
                }
                action.accept(sample);
            }
            if (rowsNotAvailableCount == 0) {
                if (isTest && log.isInfoEnabled()) log.info("All " + t + " sample rows are available in the index");
                return true;
            }
            log.error("Datastore.Error: " + rowsNotAvailableCount + " of " + t + " database sample rows are missing in the index (first missing " + firstMissingRowId + ")");
            return false;
        });
    }

    /**
     * For row id -2 samples whose sample id is among the TimeSeries row ids returned by
     * getObsoleteSampleTimeSeriesBlobRowIds, passes each sample with its expiry time to
     * updateAction. Nothing is done unless a derived sample was seen.
     */
    private void findExpiryTimesObsoleteSampleTimeSeriesBlobs(ExtendedConnection connection, Samples samples, java.util.function.BiConsumer<Sample, Long> updateAction) throws SQLException {
        if (!obsoleteSampleDetected) return;
        IntSet sampleIds = getObsoleteSampleTimeSeriesBlobRowIds(connection);
        if (sampleIds.isEmpty()) return;
        for (Sample sample : samples) {
            if (sample.getRowId() != -2) continue;
            if (!sampleIds.contains(sample.getSampleId())) continue;
            updateAction.accept(sample, sample.getExpiryTime());
        }
    }

    /**
     * Collects, as ints, the row ids of TimeSeries rows with valueType 4, no modifier and a sample
     * id.
     */
    private static IntSet getObsoleteSampleTimeSeriesBlobRowIds(ExtendedConnection c) throws SQLException {
        IntSet sampleRowIds = new IntSet();
        c.executeQuery("SELECT [globalRowId][localIntId] FROM TimeSeries WHERE valueType=4 AND modifierId IS NULL AND NOT sampleId IS NULL",
            rs -> ((ExtendedResultSet) rs).forEach(rs::error, () -> sampleRowIds.add(rs.getInt(1))));
        return sampleRowIds;
    }

    /**
     * Appends every pending sample, marks it saved and counts it; the caller must hold
     * indexFileLock and have an open append stream.
     */
    private void writePendingToRowIndexFile(Samples samples) throws Exception {
        assert indexFileLock.isHeldByCurrentThread();
        for (Sample sample : samples) {
            if (!sample.isPendingForRowIndexFile()) continue;
            appendRowIndexFile(rowIndexOutputStream, sample, uniqueLocationIdStrings, uniquePropertyStrings, uniqueKeyLists);
            sample.markSavedToRowIndexFile();
            ++indexedRowsCount;
            rowIndexFileChanged = true;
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

    @Override
    public long getIndexFileSizeAfterLastCompact() {
        return indexFileSizeAfterLastCompact;
    }
}
