/*
 * Builds, stores and reads back a serialized snapshot of time series status held in the
 * TimeSeriesStatusSnapshots table. updateSnapShot reads infos from a view at timeZero and
 * serializes them with toBytes. It then either inserts the first row or overwrites the row that
 * getRowId picks as the latest by modificationTime, then by globalRowId.
 * getSnapShotModificationTime caches that row's modification time in a static triple, keyed by the
 * data source identity and the local table's modification time. readSnapshot decodes the latest
 * row's blob against the infos the caller passes in, reports counts through output parameters, and
 * returns TimeSeriesInfos.NONE on any failure.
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
     * Holds (identity key, local table modification time, snapshot modification time). It is
     * replaced as a whole new object, so a reader of the volatile reference sees all three values
     * from one computation.
     */
    private static volatile TripleBox<Long, Long, Long> snapshotModificationTimeCache = null;

    private TimeSeriesStatusSnapshotUtils() {
    }

    public static void updateSnapShot(DataStore dataStore,
                                      RegionConfig config,
                                      long timeZero,
                                      String mcId) throws Exception {
        ExtendedDataSource dataSource = dataStore.getDataSource();
        // A missing table is logged and the update is skipped. getSnapShotModificationTime throws
        // in the same case.
        if (!dataSource.tableExists("TimeSeriesStatusSnapshots")) {
            log.error("Central database is not updated to 2016.01, TimeSeriesStatusSnapshots table is missing");
            return;
        }
        log.info("Start updating time series snapshot");
        ElapsedTime elapsedTime = ElapsedTime.start();

        boolean showLocationsOutsideVisibilityPeriod = isShowLocationsOutsideVisibilityPeriod(dataStore);
        TimeSeriesView view = dataStore.createTimeSeriesView(SystemActivityDescriptor.NONE, config, timeZero);
        // When the Explorer defaults allow locations outside the visibility period, geometry and
        // relations are taken from any time; otherwise only from the period at timeZero.
        view.setGeometryAndRelationPeriod(showLocationsOutsideVisibilityPeriod ? Period.ANY_TIME : Period.create(timeZero));
        view.setThresholdsVisible(true);
        view.setDisplayUnitsUsed(false);
        view.setMissingSampleVisible(false);
        view.setOverlayIconsForMissingViewPeriodVisible(false);
        view.setTaskRunSelection(TaskRunDescriptorSelection.NONE);
        view.setReduceEnsemblesWithoutRelativeViewPeriodToOneMember(true);
        TimeSeriesInfos timeSeriesInfos = view.readInfos(config.getFilters());

        // set blob
        byte[] blob = toBytes(dataStore, config, timeSeriesInfos);

        // Long.MIN_VALUE is getRowId's sentinel for a table with no rows at all.
        long globalRowId = getRowId(dataSource, null, null);
        if (globalRowId == Long.MIN_VALUE) {
            // insert a new row when the table has no snapshot yet
            Boolean inserted = dataSource.tryExecute("INSERT INTO TimeSeriesStatusSnapshots (mcId[, entryId], timeZero, blob)",
                    (ExtendedConnection connection, ExtendedPreparedStatement ps) -> {
                        ps.setString("mcId", mcId);
                        // The SQL marks entryId as optional, so it is bound only when the prepared
                        // statement actually has that parameter, using the next value of
                        // entryIdSequence.
                        if (ps.getParameterNames().contains("entryId"))
                            ps.setLong("entryId",
                                    connection.getLong("SELECT NEXT VALUE FOR entryIdSequence"));
                        ps.setTimestamp("timeZero", timeZero);
                        ps.setBytes("blob", blob);
                        FewsSqlUtils.executeInsert(ps);
                        // check if mcId exist more than once
                        int existingRows = connection.getInt(
                                "SELECT COUNT(*) FROM TimeSeriesStatusSnapshots WHERE mcId=?",
                                (ExtendedPreparedStatement p) -> p.setString("mcId", mcId));
                        // If another writer inserted a row for the same mcId at the same time, the
                        // count exceeds 1 and the lambda returns false before committing. The
                        // caller then falls through to updating the latest row instead.
                        if (existingRows > 1)
                            return false;
                        FewsSqlUtils.commit(ps);
                        return true;
                    });
            if (inserted)
                return;
            // Re-reads the latest row after the insert did not stand, so the update below targets
            // that row.
            globalRowId = getRowId(dataSource, null, null);
            assert globalRowId != Long.MIN_VALUE;
        }
        // update the most recently modified existing row
        dataSource.allocateConnectionsToCurrentThread(1, true, "upload time series status snapshot");
        // The finally block releases the allocated connection even when the update fails.
        try {
            // Copies the value into a final local because globalRowId is reassigned above and so
            // cannot be captured by the lambda.
            final long rowId = globalRowId;
            dataSource.execute("UPDATE TimeSeriesStatusSnapshots SET timeZero=?, blob=? WHERE globalRowId=?",
                    (ExtendedPreparedStatement ps) -> {
                        ps.setLong("globalRowId", rowId);
                        ps.setTimestamp("timeZero", timeZero);
                        ps.setBytes("blob", blob);
                        FewsSqlUtils.commitUpdate(ps);
                    });
        } finally {
            dataSource.deallocateConnectionsFromCurrentThread();
        }
        log.info("Updating time series snapshot finished %s for %d time series in %s",
                ByteSize.toStringLazy(blob.length), timeSeriesInfos.size(), elapsedTime);
    }

    /**
     * Get the globalRowId and optionally latest modificationTime and timeZero.
     */
    private static long getRowId(
            ExtendedDataSource dataSource,
            LongOutput timeZeroOutput,
            LongOutput modificationTimeOutput) throws SQLException {
        // For table TimeSeriesStatusSnapshots determine the Modification Time and read timeZero Timestamp
        MemoryResultSet resultSet = dataSource.parse(
                "SELECT modificationTime, globalRowId, timeZero FROM TimeSeriesStatusSnapshots",
                (ExtendedResultSet r) -> new MemoryResultSet(r));
        // On an empty table the sentinel is returned and neither output is written.
        if (resultSet.isEmpty()) {
            return Long.MIN_VALUE;
        }
        // Sorts ascending by modificationTime with globalRowId as tie-breaker, so last() is the
        // newest row. For rows (t=4,id=9), (t=5,id=3) and (t=5,id=7), the row with id 7 is chosen.
        resultSet.sort("modificationTime", "globalRowId");
        resultSet.last();
        if (timeZeroOutput != null) {
            timeZeroOutput.set(resultSet.getTimeStampAsMillis("timeZero"));
        }
        if (modificationTimeOutput != null) {
            modificationTimeOutput.set(resultSet.getTimeStampAsMillis("modificationTime"));
        }
        return resultSet.getLong("globalRowId");
    }

    /**
     * Returns false when there is no Explorer default config, and otherwise returns the configured
     * flag.
     */
    private static boolean isShowLocationsOutsideVisibilityPeriod(DataStore dataStore) throws DataStoreException {
        ConfigFile explorerDefaultConfigFile = dataStore.getConfig().getSystemConfigFiles().getDefaults().get("Explorer");
        if (explorerDefaultConfigFile == null)
            return false;
        ExplorerComplexType explorerProperties = (ExplorerComplexType) explorerDefaultConfigFile.unmarshal(ExplorerComplexType.class);
        return explorerProperties.getShowLocationsOutsideVisibilityPeriod();
    }

    /**
     * The inner try closes the writer before out is read, so anything the writer emits on close is
     * included in the returned bytes.
     */
    private static byte[] toBytes(DataStore dataStore, RegionConfig config, TimeSeriesInfos timeSeriesInfos)
            throws Exception {
        try (ChunkedByteArrayOutputStream out = new ChunkedByteArrayOutputStream()) {
            try (TimeSeriesInfoWriter writer = new TimeSeriesInfoWriter(out)) {
                writer.write(timeSeriesInfos, dataStore.getRuns().getTimeSeriesBlobs(), config.getModuleInstanceDescriptors());
            }
            return out.toByteArray();
        }
    }

    public static long getSnapShotModificationTime(ExtendedDataSource dataSource) throws Exception {
        // Throws rather than returning a value, so callers never get a cached time for a missing
        // table.
        if (!dataSource.getLocal().tableExists("TimeSeriesStatusSnapshots")) {
            throw new Exception("Central database is not updated to 2016.01, TimeSeriesStatusSnapshots table is missing");
        }
        // The local table's modification time is a cheap check. The full row scan in getRowId runs
        // only when it or the data source identity differs from the cached pair.
        long localTableModificationTime = dataSource.getLocal().getTableModificationTime("TimeSeriesStatusSnapshots");
        TripleBox<Long, Long, Long> cache = snapshotModificationTimeCache;
        if (cache != null
                && cache.getValue0() == dataSource.getIdentityKey()
                && cache.getValue1() == localTableModificationTime)
            return cache.getValue2();
        // Starts at Long.MIN_VALUE; if the table is empty, getRowId leaves it unset, and that
        // value is both cached and returned.
        LongOutput modificationTimeOutput = Output.of(Long.MIN_VALUE);
        getRowId(dataSource.getLocal(), null, modificationTimeOutput);

        snapshotModificationTimeCache = new TripleBox<>(
                dataSource.getIdentityKey(), localTableModificationTime, modificationTimeOutput.get());
        return modificationTimeOutput.get();
    }

    /**
     * Reads the blob of the row getRowId picks as latest and decodes it with TimeSeriesInfoReader
     * against the passed infos. It fills timeZeroOutput first, then sets the skipped, missing and
     * available counts and the blob size only after a successful read. Any exception is logged and
     * TimeSeriesInfos.NONE is returned, so counts may be left unset.
     */
    public static TimeSeriesInfos readSnapshot(
            DataStore dataStore,
            RegionConfig config,
            TimeSeriesInfo[] timeSeriesInfos,
            LongOutput timeZeroOutput,
            IntegerOutput skippedTimeSeriesCount,
            IntegerOutput skippedInfoIndexesCount,
            IntegerOutput existingTimeSeriesCount,
            LongOutput blobSize
    ) {
        ExtendedDataSource dataSource = dataStore.getDataSource().getLocal();
        try {
            // Fills timeZeroOutput before the blob is read, so it is set even if decoding fails
            // later.
            long globalRowId = getRowId(dataSource.getLocal(), timeZeroOutput, null);
            if (globalRowId == Long.MIN_VALUE) {
                throw new IOException("TimeSeriesStatusSnapshots is not available");
            }

            return dataSource.getLocal().parseBlob("SELECT blob FROM TimeSeriesStatusSnapshots WHERE globalRowId=?",
                    (ExtendedPreparedStatement ps) -> ps.setLong("globalRowId", globalRowId),
                    (BlobInputStream in) -> {
                        try (TimeSeriesInfoReader reader = new TimeSeriesInfoReader(in)) {
                            TimeSeriesInfos timeSeriesInfos1 = reader.read(timeSeriesInfos,
                                    config.getThresholdWarningLevels(), config.getModuleInstanceDescriptors(),
                                    dataStore.getRuns());
                            // These outputs are set only after reader.read returns, so a decoding
                            // failure leaves them unchanged.
                            skippedTimeSeriesCount.set(reader.getSkippedCount());
                            skippedInfoIndexesCount.set(reader.getMissingCount());
                            existingTimeSeriesCount.set(reader.getAvailable());
                            blobSize.set(in.getBlobSize());
                            return timeSeriesInfos1;
                        }
                    });
        } catch (Exception e) {
            // The failure is logged and the caller gets NONE instead of an exception; this covers
            // a missing snapshot row as well as a read error.
            log.error(e);
            return TimeSeriesInfos.NONE;
        }
    }

}
