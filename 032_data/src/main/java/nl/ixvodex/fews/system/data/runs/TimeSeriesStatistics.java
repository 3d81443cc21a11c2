/*
 * Scans every time-series row blob of the data store on a background thread and logs one size
 * report at the end. run starts a thread that drives blobs.scanFull with rowScanCallback. For each
 * row, the callback decodes each ensemble member and group sub-series and feeds addCounts and
 * addDiskSpace, which add to the long counter fields. logStatistics then formats those counters.
 * The report is logged after the scan returns or after an exception from it has been logged.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.IOException;
import java.text.DecimalFormat;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.StringJoiner;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class TimeSeriesStatistics {

    private static final Logger log = LogManager.getLogger();

    /**
     * Blob table of the store's runs, fetched once in the constructor; every scan goes through it.
     */
    private final TimeSeriesBlobs blobs;
    /**
     * Estimated bytes including database row and lob overhead, as computed in rowScanCallback;
     * totalBlobSize below holds only compressed blob bytes plus segment bytes.
     */
    private long totalDiskSpace = 0;
    private long totalBlobSize = 0;
    private long scalarRegularTimeStepValueCount = 0;
    private long scalarRegularTimeStepDiskSpace = 0;
    private long scalarIrregularTimeStepValueCount = 0;
    private long scalarIrregularTimeStepDiskSpace = 0;
    private long gridCount = 0;
    private long gridCellCount = 0;
    private long gridDiskSpace = 0;
    private long profileCount = 0;
    private long profilePointCount = 0;
    private long profileDiskSpace = 0;
    private long externalDataDiskSpace = 0;
    private long simulatedDataDiskSpace = 0;
    private long modifiersDiskSpace = 0;
    private long ratingCurvesDiskSpace = 0;

    public TimeSeriesStatistics(DataStore dataStore) {
        blobs = dataStore.getRuns().getTimeSeriesBlobs();
    }

    /**
     * Returns at once; the scan and the report run on a new thread named "_TimeSeriesStatistics".
     */
    public void run() {
        ThreadUtils.newThread(() -> {
            try {
                log.info("Scan all time series in local datastore, please wait...");
                blobs.scanFull( (rowIndex, rowBlob, blobStream, transactionLock) -> rowScanCallback(rowBlob, blobStream, transactionLock),
                                false, true);
            } catch (Exception e) {
                // A failure ends the scan but does not skip the report, so the totals gathered up
                // to that row are still logged.
                log.error(e);
            }

            logStatistics();

        }, "_TimeSeriesStatistics").start();
    }

    private void logStatistics() {
        // Grouping every three digits makes large counts readable; the separator character comes
        // from the default locale.
        DecimalFormat df = new DecimalFormat();
        df.setGroupingSize(3);
        StringJoiner sj = StringJoiner.newSkipMissing("\n");
        sj.add("Statistics of time series in local data store");
        sj.addEmpty();
        sj.format("Total time series disk space %s", ByteSize.toStringLazy(totalDiskSpace)); // including overhead disk-space
        sj.format("Total blob size %s", ByteSize.toStringLazy(totalBlobSize    )) ;
        // Categories with zero bytes are left out of the report.
        if (externalDataDiskSpace    > 0) sj.format("External data disk space %s", ByteSize.toStringLazy(externalDataDiskSpace));
        if (simulatedDataDiskSpace   > 0) sj.format("Simulated data disk space %s", ByteSize.toStringLazy(simulatedDataDiskSpace));
        if (modifiersDiskSpace    > 0) sj.format("Modifiers data disk space %s", ByteSize.toStringLazy(modifiersDiskSpace));
        if (ratingCurvesDiskSpace    > 0) sj.format("Rating curves data disk space %s", ByteSize.toStringLazy(ratingCurvesDiskSpace));
        sj.addEmpty();
        // The float cast keeps the fraction in per-value averages, e.g. 1000 bytes over 3 values
        // gives about 333.3 bytes instead of 333.
        if (scalarIrregularTimeStepValueCount > 0) sj.format("Nonequidistant Scalars: number of values %s; disk space %s; average disk space per scalar %s",
                df.format(scalarIrregularTimeStepValueCount),
                ByteSize.toString(scalarIrregularTimeStepDiskSpace),
                ByteSize.toString((float)scalarIrregularTimeStepDiskSpace / scalarIrregularTimeStepValueCount)
        );
        if (scalarRegularTimeStepValueCount > 0) sj.format("Equidistant Scalars: number of values %s; disk space %s; average disk space per scalar %s",
                df.format(scalarRegularTimeStepValueCount),
                ByteSize.toString(scalarRegularTimeStepDiskSpace   ),
                ByteSize.toString((float)scalarRegularTimeStepDiskSpace    / scalarRegularTimeStepValueCount )
        );
        // The per-grid average uses long division, so it is truncated, while the per-cell average
        // keeps its fraction through the float cast.
        if (gridCellCount > 0) sj.format("Grids: number of grids %s; number of grid cells %s; disk space %s; average disk space per grid %s; average disk space per grid cell %s",
                df.format(gridCount),
                df.format(gridCellCount),
                ByteSize.toString(gridDiskSpace),
                ByteSize.toString(gridDiskSpace / gridCount),
                ByteSize.toString((float)gridDiskSpace / gridCellCount)
        );
        if (profilePointCount > 0) sj.format("Longitudinal profiles: number of profiles %s; number of profile points %s; disk space %s; average disk space per profile %s; average disk space per profile point %s",
                df.format(profileCount),
                df.format(profilePointCount),
                ByteSize.toString(profileDiskSpace),
                ByteSize.toString(profileDiskSpace / profileCount),
                ByteSize.toString((float)profileDiskSpace / profilePointCount)
        );
        sj.addEmpty();
        log.info(sj);
    }


    /**
     * Modifiers and rating curves return before any counting. Sub-blob bytes are indexed
     * member-major: j = iMember * group.size() + iGroup. With 2 members and 3 groups, member 1
     * group 0 reads sub-blob 3.
     */
    private void rowScanCallback(final TimeSeriesBlob rowBlob, final @Nullable FastBufferedInputStream blobStream, final AutoLock lock) {
        TimeSeriesGroup group = rowBlob.getTimeSeriesGroup();
        if (group.isModifier() || group.getValueType() == TimeSeriesValueType.RATING_CURVE) return;

        // Bytes are loaded from the stream only when one is given and the row is larger than one
        // byte; otherwise getBytes works on what the row already holds.
        if (blobStream != null && rowBlob.getSize() > 1) {
            try {
                rowBlob.loadBytes(blobStream, TimeSeriesQueries.ALL, -1, true, lock);
            } catch (IOException e) {
                // Wrapped unchecked so it leaves scanFull and reaches the catch in run, which logs
                // it and ends the scan.
                throw new RuntimeException(e);
            }
        }

        long segmentsDiskSpace = 0;
        Ensemble ensemble = rowBlob.getEnsembleMembers();
        for (int iMember = 0, j = 0, n = ensemble.size(); iMember < n; iMember++) {
            EnsembleMember member = ensemble.get(iMember);

            for (int iGroup = 0, iGroupEnd = group.size(); iGroup < iGroupEnd; iGroup++, j++) {
                TimeSeriesGroup g = group.get(iGroup);
                byte[] bytes = rowBlob.getBytes(j);
                try {
                    // Byte arrays of 8 bytes or fewer are not decoded; the null array then counts
                    // as a single scalar value in addCounts.
                    TimeSeriesArray array = bytes.length <= 8 ? null :
                        rowBlob.toTimeSeriesArray(g, member, null, blobs, bytes, null, Period.ANY_TIME, TaskRunDescriptor.NONE);
                    if (array != null) {
                        segmentsDiskSpace += TimeSeriesUtils.getBytesSegmentsDiskspace(array, 0, array.size());
                    }
                    addCounts(g, array);
                } catch (Exception e) {
                    // A decoding failure for one sub-series is logged, and the loop goes on with
                    // the next one.
                    log.error(e);
                }
            }
        }

        // approximation; (actual disk space depends on configuration and usage of locale DB)
        totalBlobSize += rowBlob.getCompressedSize();
        totalBlobSize += segmentsDiskSpace ;
        // Row estimate is the row size without blob, plus lob overhead for the segments, plus
        // compressed blob size, plus the segment bytes themselves.
        addDiskSpace(group,
                     rowBlob.getDatabaseRowSizeWithoutBlob() +
                     getSegmentsOverheadDiskspace(segmentsDiskSpace) +
                     rowBlob.getCompressedSize() +
                     segmentsDiskSpace);
    }

    // segments are stored in at most 25 full lobs of 131072 bytes plus one remainder lob
    private static long getSegmentsOverheadDiskspace(long segmentsDiskSpace) {
        // Worked example: 300000 segment bytes give 2 full lobs and a 37856-byte remainder. For
        // 4000000 bytes the cap of 25 applies, so the remainder becomes 4000000 - 3276800 = 723200
        // bytes in one lob.
        if (segmentsDiskSpace == 0) return 0;
        int fullLobs = Math.min(25, (int)( segmentsDiskSpace / 131072L ));
        // The product is long because 131072L promotes fullLobs before the multiplication.
        long overheadBytesFullLobs =  fullLobs * ( TimeSeriesBlob.getLobSize(131072L) - 131072L );
        long remainLobSize = segmentsDiskSpace - fullLobs * 131072L;
        long overheadBytesRemainderLob = TimeSeriesBlob.getLobSize(remainLobSize) - remainLobSize;
        return overheadBytesFullLobs + overheadBytesRemainderLob;
    }


    /**
     * Every call adds to totalDiskSpace. Modifiers and rating curves return before the type and
     * origin breakdown. Other groups land in one value-type bucket and, independently, in the
     * external or simulated bucket, so these two breakdowns overlap and each sums separately.
     */
    private void addDiskSpace(TimeSeriesGroup group, long diskSpace) {
        totalDiskSpace += diskSpace;
        if (group.isModifier()   ) {
            modifiersDiskSpace += diskSpace;
            return;
        }
        if (group.getValueType() == TimeSeriesValueType.RATING_CURVE) {
            ratingCurvesDiskSpace += diskSpace;
            return;
        }
        if (group.isScalarOrSample()) {
            // Compared by identity, so only the shared IrregularTimeStep instance counts as
            // nonequidistant.
            if (group.getTimeStep() == IrregularTimeStep.INSTANCE)
                scalarIrregularTimeStepDiskSpace += diskSpace   ;
            else
                scalarRegularTimeStepDiskSpace += diskSpace;
        } else if (group.getValueType() == TimeSeriesValueType.GRID) gridDiskSpace += diskSpace;
        else if (group.getValueType() == TimeSeriesValueType.LONGITUDINAL_PROFILE) profileDiskSpace += diskSpace;

        if (group.getTimeSeriesType().isExternal()) externalDataDiskSpace += diskSpace;
        else if (group.getTimeSeriesType().isSimulated()) simulatedDataDiskSpace += diskSpace;

    }

    /**
     * Scalars count array entries, or 1 when no array was decoded. Grids and profiles count
     * non-missing time steps as grids or profiles, and non-missing float values as cells or
     * points. With assertions off, a null array here throws a NullPointerException, which the
     * caller's catch logs.
     */
    private void addCounts(TimeSeriesGroup group, final @Nullable TimeSeriesArray<?> array) {
        if (group.isScalarOrSample()) {
            int valueCount = array == null ? 1 : array.size();
            if (group.getTimeStep() == IrregularTimeStep.INSTANCE)
                scalarIrregularTimeStepValueCount += valueCount;
            else
                scalarRegularTimeStepValueCount += valueCount;
        } else if (group.getValueType() == TimeSeriesValueType.GRID) {
            assert array != null;
            gridCount += array.countNonMissingValues();
            // The raw cast reaches getNonMissingFloatCount regardless of the array's element type
            // parameter.
            gridCellCount += ((TimeSeriesArray) array).getNonMissingFloatCount();
        } else if (group.getValueType() == TimeSeriesValueType.LONGITUDINAL_PROFILE) {
            assert array != null;
            profileCount += array.countNonMissingValues();
            profilePointCount += ((TimeSeriesArray) array).getNonMissingFloatCount();
        }
    }
}
