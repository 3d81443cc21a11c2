/*
 * Builds and reads a serialized snapshot of time series status infos, stored as a blob in the
 * TimeSeriesStatusSnapshots table. updateSnapShot reads infos through a configured TimeSeriesView
 * and serializes them with toBytes. It then either inserts a first row or overwrites the newest
 * row found by getRowId. readSnapshot picks the same newest row, reports its timeZero and parses
 * the blob back into infos. getSnapShotModificationTime returns that row's modification time and
 * caches it in a static box keyed by data source identity and table modification time, so repeated
 * calls skip the query while the table is unchanged.
 */
package nl.ixvodex.fews.system.timeseriesstatussnapshot;

import java.io.IOException;
import java.sql.SQLException;

import nl.ixvodex.fews.castor.ExplorerComplexType;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptorSelection;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfo;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfoReader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfoWriter;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesInfos;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.sql.BlobInputStream;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSet;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TripleBox;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;
import nl.ixvodex.util.output.IntegerOutput;
import nl.ixvodex.util.output.LongOutput;
import nl.ixvodex.util.output.Output;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TimeSeriesStatusSnapshotUtils {
    private static final Logger log = LogManager.getLogger();

    /**
     * Holds the data source identity key, the table modification time and the snapshot
     * modification time found for them; it is null until the first getSnapShotModificationTime
     * call. It is replaced as a whole box and copied to a local before its three values are
     * compared.
     */
    private static TripleBox<Long, Long, Long> snapshotModificationTimeCache = null;

    private TimeSeriesStatusSnapshotUtils() {
    }

    /**
     * Regenerates the snapshot for timeZero and writes it to the table. When the table does not
     * exist, it logs an error and returns without writing anything.
     */
    public static void updateSnapShot(final DataStore dataStore,
                                      final RegionConfig regionConfig,
                                      final long timeZero, final String mcId) throws Exception {
        final ExtendedDataSource dataSource = dataStore.getDataSource();
        if (!dataSource.tableExists("TimeSeriesStatusSnapshots")) {
            log.error("Central database is not updated to 2016.01, TimeSeriesStatusSnapshots table is missing");
            return;
        }

        log.info("Start updating time series snapshot");
        final ElapsedTime elapsedTime = ElapsedTime.start();
        final boolean showLocationsOutsideVisibilityPeriod = isShowLocationsOutsideVisibilityPeriod(dataStore);
        final TimeSeriesView timeSeriesView = dataStore.createTimeSeriesView(SystemActivityDescriptor.NONE, regionConfig, timeZero);
        // When the Explorer config allows locations outside their visibility period, geometry and
        // relations are taken for any time; otherwise only those valid at timeZero are used.
        timeSeriesView.setGeometryAndRelationPeriod(showLocationsOutsideVisibilityPeriod ? Period.ANY_TIME : Period.create(timeZero));
        timeSeriesView.setThresholdsVisible(true);
        timeSeriesView.setDisplayUnitsUsed(false);
        timeSeriesView.setMissingSampleVisible(false);
        timeSeriesView.setOverlayIconsForMissingViewPeriodVisible(false);
        timeSeriesView.setTaskRunSelection(TaskRunDescriptorSelection.NONE);
        timeSeriesView.setReduceEnsemblesWithoutRelativeViewPeriodToOneMember(true);
        // Infos are read for all filters of the region and serialized before the table is touched,
        // so the database work below only stores a ready blob.
        final TimeSeriesInfos timeSeriesInfos = timeSeriesView.readInfos(regionConfig.getFilters());
        final byte[] blob = toBytes(dataStore, regionConfig, timeSeriesInfos);

        // select latest row id or MIN_VALUE when there is none
        long globalRowId = getRowId(dataSource, null, null);
        // With no row at all, the first row is inserted. The count check after the insert detects
        // another process that inserted a row for the same mcId at the same time. In that case the
        // lambda returns false before the commit, and when tryExecute reports failure the latest
        // row id is read again and that row is updated instead.
        if (globalRowId == Long.MIN_VALUE) {
            // Make sure this is the only time series status snapshot row for this mc
            if (dataSource.tryExecute("INSERT INTO TimeSeriesStatusSnapshots (mcId[, entryId], timeZero, blob)",
                    (connection1, statement) -> {
                        statement.setString("mcId", mcId);
                        // The entryId column is filled only when the statement template exposes
                        // it, with the next value of entryIdSequence.
                        if (statement.getParameterNames().contains("entryId"))
                            statement.setLong("entryId", connection1.getLong("SELECT NEXT VALUE FOR entryIdSequence"));
                        statement.setTimestamp("timeZero", timeZero);
                        statement.setBytes("blob", blob);
                        FewsSqlUtils.executeInsert(statement);

                        if (connection1.getInt("SELECT COUNT(*) FROM TimeSeriesStatusSnapshots WHERE mcId=?", statement1 -> statement1.setString("mcId", mcId)) > 1)
                            return false;

                        FewsSqlUtils.commit(statement);
                        return true;
                    })) {
                return;
            } else {
                globalRowId = getRowId(dataSource, null, null);
                // After a failed first insert another row must exist; the assert checks this only
                // when assertions are enabled.
                assert globalRowId != Long.MIN_VALUE;
            }
        }

        // One connection is allocated to this thread for the update and released in the finally
        // block, even when the update throws.
        dataSource.allocateConnectionsToCurrentThread(1, true, "upload time series status snapshot");
        try {
            // An effectively final copy is needed because globalRowId may be reassigned above and
            // the lambda cannot capture it.
            final long finalGlobalRowId = globalRowId;
            dataSource.execute("UPDATE TimeSeriesStatusSnapshots SET timeZero=?, blob=? WHERE globalRowId=?", statement -> {
                statement.setLong("globalRowId", finalGlobalRowId);
                statement.setTimestamp("timeZero", timeZero);
                statement.setBytes("blob", blob);
                FewsSqlUtils.commitUpdate(statement);
            });
        } finally {
            dataSource.deallocateConnectionsFromCurrentThread();
        }

        log.info("Updating time series snapshot finished %s for %d time series in %s",
                ByteSize.toStringLazy(blob.length),
                timeSeriesInfos.size(),
                elapsedTime);
    }

    /**
     * Loads modificationTime, globalRowId and timeZero of every row into memory, sorts by
     * modificationTime then globalRowId and takes the last row. It returns that row's globalRowId
     * and sets each non-null output from it. On an empty table it returns Long.MIN_VALUE and
     * leaves both outputs untouched.
     */
    private static long getRowId(ExtendedDataSource dataSource, final LongOutput timeZero, final LongOutput modificationTime) throws SQLException {
        final MemoryResultSet memoryResultSet = (MemoryResultSet) dataSource.parse("SELECT modificationTime, globalRowId, timeZero FROM TimeSeriesStatusSnapshots",
                MemoryResultSet::new);
        if (memoryResultSet.isEmpty())
            return Long.MIN_VALUE;
        memoryResultSet.sort("modificationTime", "globalRowId");
        memoryResultSet.last();
        if (timeZero != null) timeZero.set(memoryResultSet.getTimeStampAsMillis("timeZero"));
        if (modificationTime != null) modificationTime.set(memoryResultSet.getTimeStampAsMillis("modificationTime"));
        return memoryResultSet.getLong("globalRowId");
    }

    /**
     * Returns false when no default Explorer config file exists; otherwise it returns that file's
     * showLocationsOutsideVisibilityPeriod setting.
     */
    private static boolean isShowLocationsOutsideVisibilityPeriod(final DataStore dataStore) throws DataStoreException {
        final ConfigFile explorerFile = dataStore.getConfig().getSystemConfigFiles().getDefaults().get("Explorer");
        if (explorerFile == null)
            return false;
        final ExplorerComplexType explorerComplexType = explorerFile.unmarshal(ExplorerComplexType.class);
        return explorerComplexType.getShowLocationsOutsideVisibilityPeriod();
    }

    /**
     * Serializes the infos together with the time series blobs and the region's module instance
     * descriptors. The writer is closed before toByteArray, so everything it buffered is in the
     * stream.
     */
    private static byte[] toBytes(DataStore dataStore, RegionConfig regionConfig, TimeSeriesInfos timeSeriesInfos) throws Exception {
        try (ChunkedByteArrayOutputStream outputStream = new ChunkedByteArrayOutputStream()) {
            try (TimeSeriesInfoWriter writer = new TimeSeriesInfoWriter(outputStream)) {
                writer.write(timeSeriesInfos,
                        dataStore.getRuns().getTimeSeriesBlobs(),
                        regionConfig.getModuleInstanceDescriptors());
            }
            return outputStream.toByteArray();
        }
    }

    /**
     * Unlike updateSnapShot, a missing table is an exception here. All reads go to the local data
     * source.
     */
    public static long getSnapShotModificationTime(final ExtendedDataSource dataSource) throws Exception {
        if (!dataSource.getLocal().tableExists("TimeSeriesStatusSnapshots"))
            throw new Exception("Central database is not updated to 2016.01, TimeSeriesStatusSnapshots table is missing");

        final long tableModificationTime = dataSource.getLocal().getTableModificationTime("TimeSeriesStatusSnapshots");
        final TripleBox<Long, Long, Long> cache = snapshotModificationTimeCache;
        // It is a cache hit only when both the data source identity and the table modification
        // time equal the cached ones.
        if (cache != null && cache.getValue0() == dataSource.getIdentityKey() && cache.getValue1() == tableModificationTime)
            return cache.getValue2();

        // The output starts at Long.MIN_VALUE, which stays the returned and cached value on an
        // empty table because getRowId then sets nothing.
        final LongOutput modificationTime = Output.of(Long.MIN_VALUE);
        getRowId(dataSource.getLocal(), null, modificationTime);
        snapshotModificationTimeCache = new TripleBox<>(dataSource.getIdentityKey(), tableModificationTime, modificationTime.get());
        return modificationTime.get();
    }

    /**
     * Reads the newest snapshot and reports through outputs the row's timeZero, the reader's
     * skipped, missing and available counts, and the blob size. Any failure, including a missing
     * row, is logged and TimeSeriesInfos.NONE is returned. Outputs not reached before the failure
     * keep their previous values.
     */
    public static TimeSeriesInfos readSnapshot(final DataStore dataStore,
                                               final RegionConfig regionConfig,
                                               final TimeSeriesInfo[] suppliers,
                                               final LongOutput timeZero,
                                               final IntegerOutput skippedInfos, final IntegerOutput missingInfos, final IntegerOutput availableInfos,
                                               final LongOutput blobSize) {
        final ExtendedDataSource dataSource = dataStore.getDataSource().getLocal();
        try {
            // timeZero is filled here, before the blob is parsed, so it is set even when parsing
            // fails later.
            final long rowId = getRowId(dataSource.getLocal(), timeZero, null);
            if (rowId == Long.MIN_VALUE)
                throw new IOException("Time series status snapshot is not available, make sure the 'time series status snapshot update' workflow module is configured and scheduled, see documentation");
            return dataSource.getLocal().parseBlob("SELECT blob FROM TimeSeriesStatusSnapshots WHERE globalRowId=?",
                    statement -> statement.setLong("globalRowId", rowId),
                    inputStream -> {
                        try (TimeSeriesInfoReader reader = new TimeSeriesInfoReader(inputStream)) {
                            final TimeSeriesInfos infos = reader.read(suppliers,
                                    regionConfig.getThresholdWarningLevels(),
                                    regionConfig.getModuleInstanceDescriptors(),
                                    dataStore.getRuns());
                            // The counts are taken only after reader.read has consumed the blob.
                            skippedInfos.set(reader.getSkippedCount());
                            missingInfos.set(reader.getMissingCount());
                            availableInfos.set(reader.getAvailable());
                            blobSize.set(inputStream.getBlobSize());
                            return infos;
                        }
                    });
        } catch (Exception e) {
            log.error(e);
            return TimeSeriesInfos.NONE;
        }
    }
}
