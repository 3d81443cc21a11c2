/*
 * Reads the bytes of time series blobs and scans database rows into time series metadata. Blob
 * bytes are split into chunks of 10240 bytes and kept in a memory cache keyed by row id. On a miss
 * they come from a cache file picked by the blob's system activity (temporary, IFD or SSD) or from
 * one shared cache file. Bytes read from a database stream are also saved to that shared file
 * unless the local data source is embedded. Scanning resolves the creator, modifier and task run
 * descriptors before building the group, ensemble and period, and reports each accepted row to a
 * callback.
 */
package nl.ixvodex.fews.system.data.tables;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.IdsCompressUtils;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMemberIdUtils;
import nl.ixvodex.fews.system.data.runs.Ensembles;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroups;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSetMetaData;
import nl.ixvodex.sql.msaccess.MsAccessExtendedDataSource;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.LongKeyCache;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.io.ChunkedByteArrayInputStream;
import nl.ixvodex.util.io.FastDataOutputStream;
import org.apache.log4j.Logger;

public class TimeSeriesTable implements TimeSeriesBlobsStorage {
    private static final Logger log = Logger.getLogger(TimeSeriesTable.class);

    //cache performance counters
    private long loadedCacheFileBytes = 0;
    /**
     * Sum of the sizes of blobs loaded from a cache file for which markBytesLoaded returned true;
     * loadedCacheFileBytes counts every blob loaded from a cache file.
     */
    private long reloadedBytes = 0;

    /**
     * Starts null and must be set before readPeriod runs, because readPeriod interns every period
     * through it so that equal periods share one instance.
     */
    private volatile UniqueList<Period> uniquePeriods = null;

    /**
     * Holds the metadata of one scanned row that appendRowIndexFile writes as a single row index
     * record.
     */
    private static final class RowIndexRow {
        private final long rowId;
        private final TimeSeriesGroup timeSeriesGroup;
        private final String moduleInstanceId;
        private final Ensemble ensembleMembers;
        private final Period period;
        private final long externalForecastTime;
        private final SystemActivityDescriptor systemActivityDescriptor;

        private RowIndexRow(long rowId, TimeSeriesGroup timeSeriesGroup, String moduleInstanceId,
                            Ensemble ensembleMembers, Period period, long externalForecastTime,
                            SystemActivityDescriptor systemActivityDescriptor) {
            this.rowId = rowId;
            this.timeSeriesGroup = timeSeriesGroup;
            this.moduleInstanceId = moduleInstanceId;
            this.ensembleMembers = ensembleMembers;
            this.period = period;
            this.externalForecastTime = externalForecastTime;
            this.systemActivityDescriptor = systemActivityDescriptor;
        }
    }

    private final TimeSeriesGroups timeSeriesGroups;
    private final Ensembles ensembles;
    private final ExtendedDataSource dataSource;
    private final TimeSeriesGroup.TimeSeriesGroupFilter timeSeriesGroupFilter = new TimeSeriesGroup.TimeSeriesGroupFilter();

    /**
     * Cache files for temporary blobs, keyed by system activity; getCachedBytes returns null when
     * the blob's activity has no entry here.
     */
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> temporaryTimeSeriesFiles = new HashMap<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile>();
    /**
     * Cache files for blobs of temporary IFD activities, looked up the same way as the temporary
     * files.
     */
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ifdTimeSeriesFiles = new HashMap<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile>();
    /**
     * Cache files for blobs of SSD activities, which are expected to be temporary.
     */
    private final Map<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile> ssdTimeSeriesFiles = new HashMap<SystemActivityDescriptor, TimeSeriesBlobsRandomAccessFile>();

    /**
     * Cache file for every blob that none of the three maps covers. cache() writes to it when the
     * local source is not embedded and clears it when a save fails.
     */
    private final TimeSeriesBlobsRandomAccessFile directDatabaseAndArchiveIntegrationCacheFile;

    /**
     * Memory cache of chunk arrays keyed by blob row id, with the measured size of the chunks
     * passed as the entry's size.
     */
    private final LongKeyCache<byte[][]> bytesMemoryCache;

    /**
     * Set to true by scanRow when a row is skipped because a descriptor it refers to cannot be
     * resolved.
     */
    private boolean lastScanForeignKeyMissing = false;

    /**
     * Checks the memory cache first, so a blob already read costs no file access. On a miss it
     * picks a cache file in this order: temporary blob, then temporary IFD activity, then SSD
     * activity, then the shared file. A temporary blob never reaches the IFD or SSD branches.
     * Returns null when the chosen map has no file for the activity.
     */
    private InputStream getCachedBytes(TimeSeriesBlob blob) throws Exception {
        byte[][] chunks = bytesMemoryCache.get(blob.getRowId());
        if (chunks != null) return new ChunkedByteArrayInputStream(chunks);

        if (blob.isTemporary()) {
            TimeSeriesBlobsRandomAccessFile temporaryTimeSeriesFile = temporaryTimeSeriesFiles.get(blob.getSystemActivityDescriptor());
            if (temporaryTimeSeriesFile == null) return null;
            return loadCachedBytes(temporaryTimeSeriesFile, blob);
        } else if (blob.getSystemActivityDescriptor().getType() == SystemActivityType.IFD && blob.getSystemActivityDescriptor().isTemporary()) {
            TimeSeriesBlobsRandomAccessFile ifdTimeSeriesFile = ifdTimeSeriesFiles.get(blob.getSystemActivityDescriptor());
            if (ifdTimeSeriesFile == null) return null;
            return loadCachedBytes(ifdTimeSeriesFile, blob);
        } else if (blob.getSystemActivityDescriptor().getType() == SystemActivityType.SSD) {
            assert blob.getSystemActivityDescriptor().isTemporary();
            TimeSeriesBlobsRandomAccessFile ssdTimeSeriesFile = ssdTimeSeriesFiles.get(blob.getSystemActivityDescriptor());
            if (ssdTimeSeriesFile == null) return null;
            return loadCachedBytes(ssdTimeSeriesFile, blob);
        } else {
            return loadCachedBytes(directDatabaseAndArchiveIntegrationCacheFile, blob);
        }
    }

    /**
     * A closed file is reopened on demand and counted as an open IFD file. The assertions expect
     * only IFD files, whose names start with "ifd", to be closed, and the row to still be present.
     */
    private InputStream loadCachedBytes(TimeSeriesBlobsRandomAccessFile timeSeriesFile, TimeSeriesBlob blob) throws Exception {
        if (timeSeriesFile.isClosed()) {
            assert timeSeriesFile.contains(blob.getRowId());
            assert timeSeriesFile.getBytesFile().getName().startsWith("ifd");
            incrementOpenIfdFilesCount();
            timeSeriesFile.reopen();
        }
        // Null here means the file cannot supply this blob; nothing is counted or cached in that
        // case.
        InputStream stream = timeSeriesFile.createInputStream(blob);
        if (stream == null) return null;
        int size = blob.getSize();
        loadedCacheFileBytes+=size;
        if (markBytesLoaded(blob)) reloadedBytes+=size;
        // Interruption is allowed here. The chunks go into the memory cache, so the next
        // getCachedBytes call for this row id returns at the first lookup.
        byte[][] chunks = readChunks(stream, blob.getSize(), 10240, true);
        bytesMemoryCache.cache(blob.getRowId(), chunks, MemorySizeUtils.sizeOf(chunks));
        return new ChunkedByteArrayInputStream(chunks);
    }

    /**
     * Reads a blob stream from the database into chunks, saves them to the shared cache file when
     * the source is not embedded, and caches them in memory. Row id must be zero or more; a
     * negative id throws before any reading.
     */
    private InputStream cache(TimeSeriesBlob blob, InputStream bytesStream, boolean threadInterruptionAllowed) throws Exception {
        if (blob.getRowId() < 0) throw new IllegalArgumentException("blob.getRowId() < 0");
        assert blob.getRowId() >= 0L;
        if (threadInterruptionAllowed) ThreadUtils.checkInterrupted();
        byte[][] chunks = readChunks(bytesStream, blob.getSize(), 10240, threadInterruptionAllowed);
        // Needed for streams that are already chunked, because readChunks hands their chunks back
        // without checking the length. The check is skipped when the declared size is -1 (unknown)
        // or the source is MS Access. On a mismatch the error is logged and null is returned, and
        // nothing is saved or cached.
        if (ByteArrayUtils.countElements(chunks) != blob.getSize() && blob.getSize() != -1 && dataSource.getLocal().getClass() != MsAccessExtendedDataSource.class) {
            log.error("Blob size (" + ByteArrayUtils.countElements(chunks) + ") not equal to size (" + blob.getSize() + ") specified in blobSize column: global row id " + blob.getRowId(), null);
            return null;
        }
        if (!dataSource.getLocal().isEmbedded())
        {
            // A failed save only clears the shared cache file. The bytes are still cached in
            // memory and returned to the caller.
            try {
                directDatabaseAndArchiveIntegrationCacheFile.save(blob, chunks);
            } catch (DataStoreException e) {
                log.error(e.getMessage(), e);
                directDatabaseAndArchiveIntegrationCacheFile.clear();
            }
        }

        bytesMemoryCache.cache(blob.getRowId(), chunks, MemorySizeUtils.sizeOf(chunks));
        return new ChunkedByteArrayInputStream(chunks);
    }

    /**
     * Splits a stream into arrays of at most chunkSize bytes. A size of 0 gives an empty array,
     * and an already chunked stream gives back its own chunks; in both cases the stream is not
     * closed because these returns come before the try. Every path inside the try closes the
     * stream.
     */
    private byte[][] readChunks(InputStream bytesStream, long blobSize, int chunkSize, boolean threadInterruptionAllowed) throws Exception {
        if (blobSize == 0L) return Clasz.byteArrays.emptyArray();
        if (bytesStream instanceof ChunkedByteArrayInputStream)
            return ((ChunkedByteArrayInputStream) bytesStream).getChunks();
        try {
            if (blobSize == -1L) return readChunksUntilEnd(bytesStream, chunkSize, threadInterruptionAllowed);
            // Number of chunks rounded up. For example 25000 bytes with 10240-byte chunks is 2 rem
            // 4520, so 3 chunks of 10240, 10240 and 4520 bytes.
            int chunksCount = (int) (blobSize / chunkSize);
            if ((blobSize % chunkSize) != 0) chunksCount++;
            byte[][] list = new byte[chunksCount][];
            long bytesLeftBlobSize = blobSize;
            for (int i = 0; i < list.length; i++) {
                byte[] bytes = new byte[bytesLeftBlobSize < chunkSize ? (int) bytesLeftBlobSize : chunkSize];
                int r = threadInterruptionAllowed
                        ? IOUtils.tryReadFullyInterruptible(bytesStream, bytes, 0, bytes.length)
                        : IOUtils.tryReadFully(bytesStream, bytes, 0, bytes.length);
                bytesLeftBlobSize -= r;
                assert r <= bytes.length;
                // A short read is an error except on MS Access. There, a read of zero ends the
                // result at the i chunks already filled, and a partial read trims the last chunk
                // to r bytes.
                if (r < bytes.length) {
                    if (dataSource.getLocal().getClass() != MsAccessExtendedDataSource.class)
                        throw new DataStoreException("Blob stream too small");
                    else if (r == 0)
                        return Clasz.byteArrays.resizeArray(list, i);
                    else {
                        bytes = ByteArrayUtils.resize(bytes, r);
                    }
                }
                list[i] = bytes;
            }
            assert bytesLeftBlobSize == 0 || dataSource.getLocal().getClass() == MsAccessExtendedDataSource.class;
            // After the declared size has been read, one more byte means the stream holds more
            // than the size column says.
            if (bytesStream.read() != -1) throw new DataStoreException("Blob stream too big");
            return list;
        } finally {
            bytesStream.close();
        }
    }

    /**
     * Used when the blob size is -1 (unknown). It reads full chunks until one read returns fewer
     * than chunkSize bytes. A final partial chunk is trimmed and a read of zero adds nothing. For
     * example 20480 bytes give two full chunks, then a read of 0 ends the loop with those two.
     */
    private static byte[][] readChunksUntilEnd(InputStream bytesStream, int chunkSize, boolean threadInterruptionAllowed) throws Exception {
        ArrayList<byte[]> list = new ArrayList<byte[]>();
        while (true) {
            byte[] bytes = new byte[chunkSize];
            int r = threadInterruptionAllowed
                    ? IOUtils.tryReadFullyInterruptible(bytesStream, bytes, 0, bytes.length)
                    : IOUtils.tryReadFully(bytesStream, bytes, 0, bytes.length);
            if (r > 0) list.add(r < chunkSize ? ByteArrayUtils.resize(bytes, r) : bytes);
            if (r < chunkSize) return list.toArray(new byte[list.size()][]);
        }
    }

    /**
     * Writes one row index record in a fixed field order: row id, group index, module instance
     * index (module instance groups only), compressed ensemble index (ensemble groups only),
     * period index, external forecast time (only for types that have it), compressed id prefix
     * index, main int id, compressed sub int id. A reader has to use the same order and the same
     * group flags to know which optional fields are there.
     */
    private static void appendRowIndexFile(FastDataOutputStream out, RowIndexRow rowIndexRow,
                                           UniqueList<Period> uniquePeriods, UniqueList<String> uniqueSystemActivityIdPrefixes,
                                           UniqueList<String> uniqueModuleInstanceIds, UniqueList<Ensemble> uniqueEnsembles) throws Exception {
        assert rowIndexRow.timeSeriesGroup.isResolved();
        out.writeLong(rowIndexRow.rowId);
        out.writeInt(rowIndexRow.timeSeriesGroup.getIndex());
        if (rowIndexRow.timeSeriesGroup.isModuleInstance())
            out.writeUnsignedShort(uniqueModuleInstanceIds.internIndexOf(rowIndexRow.moduleInstanceId));
        if (rowIndexRow.timeSeriesGroup.isEnsemble()) {
            int index;
            // Only the ensemble list is locked while interning; the other lists are interned
            // without a lock.
            synchronized (uniqueEnsembles) {
                index = uniqueEnsembles.internIndexOf(rowIndexRow.ensembleMembers);
            }
            CacheFileUtils.writeCompressedInt(out, index);
        }
        out.writeInt(uniquePeriods.internIndexOf(rowIndexRow.period));
        if (rowIndexRow.timeSeriesGroup.getTimeSeriesType().hasExternalForecastTime())
            out.writeLong(rowIndexRow.externalForecastTime);
        SystemActivityDescriptor systemActivityDescriptor = rowIndexRow.systemActivityDescriptor;
        CacheFileUtils.writeCompressedInt(out, uniqueSystemActivityIdPrefixes.internIndexOf(systemActivityDescriptor.getIdPrefix()));
        out.writeInt(systemActivityDescriptor.getMainIntId());
        CacheFileUtils.writeCompressedInt(out, systemActivityDescriptor.getSubIntId());
    }

    /**
     * Checks one table row and, if it passes, reports it through callBack.found. Descriptors are
     * resolved in this order: creator, modifier, group, task run. Each failure returns early. An
     * unresolved creator, a missing modifier at synch level 5, or a missing task run that the row
     * refers to sets lastScanForeignKeyMissing.
     */
    private void scanRow(ExtendedResultSet table, TimeSeriesGroup timeSeriesGroup, SystemActivityDescriptors systemActivityDescriptors,
                         TaskRunDescriptors taskRunDescriptors, ModifierDescriptors modifierDescriptors, InternalScanCallBack callBack,
                         long rowId, long foreignKey) throws Exception {
        // Read before anything else so it can tell whether a missing task run descriptor means a
        // broken reference or simply no task run.
        boolean taskRunIdUsed = table.getLong("taskRunIdLength") > 0;

        SystemActivityDescriptor systemActivityDescriptor = TableUtils.readCreatorSystemActivityDescriptor(table, systemActivityDescriptors, foreignKey);
        if (systemActivityDescriptor == null) {
            lastScanForeignKeyMissing = true;
            return;
        }
        // A null modifier skips the row. All columns are marked used because this row's other
        // columns are never read.
        ModifierDescriptor modifierDescriptor = TableUtils.readModifierDescriptor(dataSource.getLocal(), table, modifierDescriptors, systemActivityDescriptor, foreignKey);
        if (modifierDescriptor == null) {
            if (table.getInt("synchLevel") == 5) lastScanForeignKeyMissing = true;
            //mark all columns used so that no (false) unused log is generated
            MemoryResultSetMetaData metaData=((MemoryResultSetMetaData) table.getMetaData());

            metaData.forEachColumn(table::markColumnUsed);

            return;
        }

        String moduleInstanceId = readModuleInstanceId(table);
        Ensemble ensemble = readEnsembleMembers(table);
        if (timeSeriesGroup == null) {//load full time series group and filter by timeseries group (optimization)
            // The ensemble and modifier flags go into the group key, so a row with members and a
            // row without get different groups.
            timeSeriesGroup = readTimeSeriesGroup(table, ensemble != Ensemble.ONLY_MAIN, modifierDescriptor != ModifierDescriptor.NONE, timeSeriesGroupFilter);
            // Null happens for value type 6, which readTimeSeriesGroup ignores.
            if (timeSeriesGroup == null)
            {
                //mark all columns used so that no (false) unused log is generated
                ((MemoryResultSetMetaData) table.getMetaData()).forEachColumn(table::markColumnUsed);
                return;
            }
        }
        TaskRunDescriptor taskRunDescriptor = TableUtils.readTaskRunDescriptor(table, taskRunDescriptors, systemActivityDescriptor, taskRunIdUsed, foreignKey);
        if (taskRunDescriptor == null) {
            if (taskRunIdUsed) lastScanForeignKeyMissing = true;
            return;
        }

        if (taskRunDescriptor == TaskRunDescriptor.NONE && timeSeriesGroup.isModuleRunRequired()) {
            assert !taskRunIdUsed;
            return;
        }

        //filter external blobs for what if scenarios
        if (timeSeriesGroup.getTimeSeriesType().isExternal() && taskRunDescriptor != TaskRunDescriptor.NONE
                && taskRunDescriptor.getTaskDescriptor().getWhatIfScenarioDescriptor() != WhatIfScenarioDescriptor.NONE) return;

        long externalForecastingStartTime = readExternalForecastTime(table, timeSeriesGroup.getTimeSeriesType());
        // The last argument is the local modification or availability time in milliseconds, or
        // Long.MIN_VALUE for an embedded source, which has no such time.
        callBack.found(rowId, timeSeriesGroup, moduleInstanceId, ensemble, readPeriod(table),
                externalForecastingStartTime, systemActivityDescriptor, taskRunDescriptor, false,
                dataSource.getLocal().isEmbedded() ? Long.MIN_VALUE :
                        table.getTimeStampAsMillis(table.findColumn("localModificationTime", "localAvailableTime")));
    }

    /**
     * The main-only ensemble is returned as it is. Any other parsed ensemble goes through
     * ensembles.addIfAbsent, and its result is returned instead of the parsed object.
     */
    private Ensemble readEnsembleMembers(ExtendedResultSet table) throws SQLException {
        Ensemble ensembleMembers = EnsembleMemberIdUtils.getEnsemble(table.getString("ensembleMemberId"));
        if (ensembleMembers == Ensemble.ONLY_MAIN) return Ensemble.ONLY_MAIN;
        return ensembles.addIfAbsent(ensembleMembers);
    }

    /**
     * Both a null column and the literal text "none" mean no module instance and give null. Other
     * ids are interned.
     */
    private static String readModuleInstanceId(ExtendedResultSet table) throws SQLException {
        String moduleInstanceId = table.getString("moduleInstanceId");
        if (moduleInstanceId == null) return null;
        if (TextUtils.equals(moduleInstanceId, "none")) return null;
        return TextUtils.intern(moduleInstanceId);
    }

    /**
     * Builds the group key from the row's id columns, refills the shared filter instance with it,
     * and looks up or creates the matching group. Because the same filter is reused, each call
     * overwrites the previous row's key. A missing location or time step, or an unknown value type
     * or time series type, throws DataStoreException with the row id.
     */
    private TimeSeriesGroup readTimeSeriesGroup(ExtendedResultSet table, boolean withEnsemble, boolean modifiers, TimeSeriesGroup.TimeSeriesGroupFilter filter) throws Exception {
        String parameterIdText = table.getString("parameterId");
        CharSequence parameterId; String[] suffixes;
        // The text "none" means no parameter. Otherwise the text before the first '~' is the
        // compressed parameter id, and the split parts after it supply the suffixes.
        if (TextUtils.equals(parameterIdText,"none")) {
            parameterId = null;
            suffixes = Clasz.strings.emptyArray();
        } else if (parameterIdText.indexOf('~') == -1) {
            parameterId = IdsCompressUtils.expand(TextUtils.trimToNull(parameterIdText), false);
            suffixes = Clasz.strings.emptyArray();
        } else {
            String[] split = TextUtils.split(parameterIdText, '~');
            parameterId = IdsCompressUtils.expand(TextUtils.trimToNull(split[0]), false);
            suffixes = Clasz.strings.copyOfArrayRange(split, 1, split.length - 1);
        }

        // Qualifier set ids are expanded with the flag true, while parameter and location ids use
        // false.
        CharSequence qualifierSet = IdsCompressUtils.expand(TextUtils.trimToNull(table.getString("qualifierSetId")), true);
        CharSequence locationId = IdsCompressUtils.expand(table.getString("locationId"), false);
        if (locationId == null) throw new DataStoreException("SQL script corrupt, locationId is required");

        String timeStepId = InvalidEncodedTimeStepFixer.fix(table.getString("timeStepId"));
        if (timeStepId == null) throw new DataStoreException("SQL script corrupt, timeStepId is required");

        String aggregationPeriodId = InvalidEncodedAggregationPeriodFixer.fix(TextUtils.trimToNull(table.getString("aggregationPeriod")));
        String timeZeroId = TextUtils.trimToNull(table.getString("repeatCycleId"));
        int valueTypeId = table.getInt("valueType");
        if (valueTypeId == 6) return null; //value type 6 is ignored
        TimeSeriesValueType valueType = TimeSeriesValueType.getByIntId(valueTypeId);
        if (valueType == null)
            throw new DataStoreException("Unknown value type :" + valueTypeId + ':' +
                    table.getLong(table.findColumn("globalRowId", "localIntId")));
        int timeSeriesTypeId = table.getInt("timeSeriesType");
        TimeSeriesType timeSeriesType = TimeSeriesType.getByIntId(timeSeriesTypeId);
        if (timeSeriesType == null)
            throw new DataStoreException("Unknown timeSeriesType :" + timeSeriesTypeId + ':' +
                    table.getLong(table.findColumn("globalRowId", "localIntId")));
        filter.apply(parameterId, suffixes, qualifierSet, locationId, timeStepId, aggregationPeriodId,
                timeZeroId, timeSeriesType, valueType,  withEnsemble, modifiers);
        return timeSeriesGroups.getNewOrExistingTimeSeriesGroup(filter);
    }


    /**
     * For types without an external forecast time, the column is marked used and Long.MIN_VALUE is
     * returned. This matches appendRowIndexFile, which writes the long only when the type has it.
     * For types that need it, a missing value throws.
     */
    private static long readExternalForecastTime(ExtendedResultSet table, TimeSeriesType timeSeriesType) throws SQLException {
        if (!timeSeriesType.hasExternalForecastTime()) {
            //column is not needed, mark it as used
            table.markColumnUsed("externalForecastingStartTime");
            return Long.MIN_VALUE;
        }
        long externalForecastingStartTime = table.getTimeStampAsMillis("externalForecastingStartTime");
        if (externalForecastingStartTime == Long.MIN_VALUE)
            throw new SQLException("ExternalForecastingStartTime is required for external forecast blobs");
        assert externalForecastingStartTime > DateUtils.YEAR1000;
        assert externalForecastingStartTime <= DateUtils.YEAR3000;
        return externalForecastingStartTime;
    }

    /**
     * Begin and end times are required, and begin may equal end but not come after it. The result
     * is interned through uniquePeriods, so equal periods from different rows are the same object.
     */
    private Period readPeriod(ExtendedResultSet table) throws Exception {
        long beginTime = table.getTimeStampAsMillis("beginTime");
        if (beginTime == Long.MIN_VALUE) throw new DataStoreException("SQL script corrupt, beginTime is required");
        long endTime = table.getTimeStampAsMillis("endTime");
        if (endTime == Long.MIN_VALUE) throw new DataStoreException("SQL script corrupt, endTime is required");
        if (beginTime > endTime) throw new DataStoreException("Begin time > end time " +
                new Date(beginTime) + " > " + new Date(endTime));
        return uniquePeriods.intern(new Period(beginTime, endTime));
    }

}
