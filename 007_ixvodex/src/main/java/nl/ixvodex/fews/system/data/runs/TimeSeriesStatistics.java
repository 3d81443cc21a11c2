/*
 * Gathers disk-space and value-count statistics for every time series row in the local data store
 * and logs them as one report. run() starts a low-priority background thread that has
 * TimeSeriesBlobs.scanFull call rowScanCallback once per stored row. The callback adds the row's
 * disk space to category totals through addDiskSpace, measures the raw and gzipped blob sizes, and
 * then decodes each ensemble member and subgroup slice so addCounts can add value counts. The
 * counters are mutable fields written from the scan thread; logStatistics reads them after the
 * scan ends. An interruption ends the thread without a report, while any other exception is logged
 * and the partial totals are still reported.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;
import nl.ixvodex.util.io.ExtendedGZIPOutputStream;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Scans the local data store for the disk space occupied by the time series and logs the results.
 */
public final class TimeSeriesStatistics {

    private static final Logger log = LogManager.getLogger();

    /**
     * Resolves each subgroup's persistent location id to a Location, whose default geometry is
     * needed to decode its slice.
     */
    private final RegionLocations locations;
    private final TimeSeriesBlobs blobs;
    /**
     * Each row adds its database row size without the blob plus the blob size, including modifier
     * and rating-curve rows.
     */
    private long totalDiskSpace = 0;
    /**
     * Raw and gzipped blob sizes count only rows that are neither modifiers nor rating curves, so
     * the compression ratio covers just those.
     */
    private long totalBlobGZipSize = 0;
    private long totalBlobSize = 0;
    /**
     * Scalar totals are split by time step: irregular when the encoded time step equals the
     * IrregularTimeStep encoding, regular otherwise.
     */
    private long scalarRegularTimeStepValueCount = 0;
    private long scalarRegularTimeStepDiskSpace = 0;
    private long scalarIrregularTimeStepValueCount = 0;
    private long scalarIrregularTimeStepDiskSpace = 0;
    /**
     * The grid count adds non-missing values per array, and the cell count adds non-missing
     * floats.
     */
    private long gridCount = 0;
    private long gridCellCount = 0;
    private long gridDiskSpace = 0;
    private long profileCount = 0;
    private long profilePointCount = 0;
    private long profileDiskSpace = 0;
    /**
     * The external and simulated totals overlap the value-type totals: one non-modifier row can
     * add to one of each.
     */
    private long externalDataDiskSpace = 0;
    private long simulatedDataDiskSpace = 0;
    private long modifiersDiskSpace = 0;
    private long ratingCurvesDiskSpace = 0;

    /**
     * The method reference is created once and the same callback object is handed to scanFull.
     */
    private final TimeSeriesBlobsStorage.RowScanCallBack rowScanCallBack = this::rowScanCallback;

    public TimeSeriesStatistics(DataStore dataStore, RegionConfig regionConfig) {
        locations = regionConfig.getLocations();
        blobs = dataStore.getRuns().getTimeSeriesBlobs();
    }

    public void run() {
        Thread thread = new Thread(() -> {
            try {
                log.info("Scan all time series in local datastore, please wait...");
                // Blocks this background thread until every row matching TimeSeriesQueries.ALL has
                // been passed to the callback.
                blobs.scanFull(TimeSeriesQueries.ALL, rowScanCallBack, true);
            } catch (Interruption i) {
                // Returning here skips logStatistics.
                return; // No statistics on interruption
            } catch (Exception exception) {
                // The failure is logged and execution falls through, so the report shows what was
                // counted before it.
                log.error(exception.getMessage(), exception);
            }
            logStatistics();
        }, "_" + TimeSeriesStatistics.class.getSimpleName());
        // A priority of 3 is below Thread.NORM_PRIORITY (5), which asks the scheduler to favour
        // normal-priority threads over the scan.
        thread.setPriority(3);
        thread.start();
    }

    @SuppressWarnings ("NullableProblems")
    private void rowScanCallback(final RowIdList rowIdList, final int rowIndex, final TimeSeriesBlob blob, final InputStream inputStream, final AutoLock writeLock) {
        TimeSeriesGroup group = blob.getTimeSeriesGroup();
        // Disk space is added before the skip, so modifiers and rating curves count toward the
        // disk totals but not toward blob sizes or value counts.
        addDiskSpace(group, blob.getDatabaseRowSizeWithoutBlob() + blob.getSize());
        if (group.isModifier() || group.getValueType() == TimeSeriesValueType.RATING_CURVE) return; // Skip

        // Calculate the gzipped size of the blob
        byte[] bytes;
        try {
            // The whole blob is buffered, because the stream can be read only once and the bytes
            // are needed both for gzip sizing and for loadBytes below.
            bytes = IOUtils.readBytes(inputStream);
            totalBlobSize += bytes.length;
            ChunkedByteArrayOutputStream zippedByteArrayOutputStream = new ChunkedByteArrayOutputStream();
            // The try-with-resources close finishes the gzip stream and writes its trailer, so the
            // size read afterwards is the complete compressed length.
            try (GZIPOutputStream gZipOutputStream = new ExtendedGZIPOutputStream(zippedByteArrayOutputStream, 512, 2)) {
                gZipOutputStream.write(bytes);
            }
            totalBlobGZipSize += zippedByteArrayOutputStream.size();
        } catch (IOException exception) {
            // I/O failures are rethrown unchecked, which ends this callback for the current row.
            throw new RuntimeException(exception);
        }
        // Calculate the values size of the blob
        if (inputStream != null && blob.getSize() > 1) try {
            // The blob is refilled from the buffered copy, not from the already consumed stream;
            // blobs of size 1 or less are not loaded.
            blob.loadBytes(new ByteArrayInputStream(bytes), TimeSeriesQueries.ALL, writeLock);
        } catch (IOException exception) {
            throw new RuntimeException(exception);
        }

        Ensemble ensemble = blob.getEnsembleMembers();
        // i is the flat slice index, member index times group.size() plus subgroup index; for
        // example, with 3 subgroups, member 1 and subgroup 2 give i = 5.
        int i = 0;
        for (int j = 0, size = ensemble.size(); j < size; j++) {
            EnsembleMember member = ensemble.get(j);
            for (int k = 0, length = group.size(); k < length; k++, i++) {
                TimeSeriesGroup subgroup = group.get(k);
                Location location = locations.getByPersistentId(subgroup.getLocationId());
                // continue still runs the loop update k++, i++, so skipped slices keep later
                // indexes aligned.
                if (location == null && group.getArrayType() == TimeSeriesArray.Type.COVERAGE) continue; // skip coverages without a location

                // Subgroups without a location are decoded with a null geometry.
                Geometry geometry = location == null ? null : location.getDefaultGeometry(subgroup.getValueType(), Long.MAX_VALUE);
                byte[] bloblocationBytes = blob.getBytes(i);
                TimeStep timeStep = TimeStepUtils.decode(group.getEncodedTimeStep());
                try {
                    // Slices of 8 bytes or fewer are not decoded and reach addCounts as null.
                    TimeSeriesArray array = (bloblocationBytes.length <= 8)
                                            ? null // Avoid blob decoding null timeseries
                                            : blob.toTimeSeriesArray(subgroup, member, timeStep, geometry, blobs, bloblocationBytes, null, null, Period.ANY_TIME);
                    addCounts(subgroup, array);
                } catch (Exception exception) {
                    // A failure on one slice is logged and counting goes on with the next slice.
                    log.error(exception.getMessage(), exception);
                }
            }
        }
    }

    /**
     * Classifies in order: modifier, then rating curve, then value type and time series type. For
     * example, 1000 bytes of an external irregular scalar add 1000 to the total, the irregular
     * scalar total and the external total.
     */
    private void addDiskSpace(TimeSeriesGroup group, long diskSpace) {
        totalDiskSpace += diskSpace;
        if (group.isModifier()) {
            modifiersDiskSpace += diskSpace;
        } else if (group.getValueType() == TimeSeriesValueType.RATING_CURVE) {
            ratingCurvesDiskSpace += diskSpace;
        } else {
            // Scalar or sample
            if (group.isScalarOrSample()) {
                if (TextUtils.equals(group.getEncodedTimeStep(), IrregularTimeStep.INSTANCE.getEncoded())) scalarIrregularTimeStepDiskSpace += diskSpace; else scalarRegularTimeStepDiskSpace += diskSpace;
            } else if (group.getValueType() == TimeSeriesValueType.GRID) {
                gridDiskSpace += diskSpace;
            } else if (group.getValueType() == TimeSeriesValueType.LONGITUDINAL_PROFILE) {
                profileDiskSpace += diskSpace;
            }
            // External or simulated data
            if (group.getTimeSeriesType().isExternal()) {
                externalDataDiskSpace += diskSpace;
            } else if (group.getTimeSeriesType().isSimulated()) {
                simulatedDataDiskSpace += diskSpace;
            }
        }
    }

    private void addCounts(TimeSeriesGroup group, TimeSeriesArray array) {
        if (group.isScalarOrSample()) {
            // An undecoded (null) slice counts as one scalar value; a decoded one counts as its
            // array size.
            int valueCount = (array == null) ? 1 : array.size();
            if (TextUtils.equals(group.getEncodedTimeStep(), IrregularTimeStep.INSTANCE.getEncoded())) scalarIrregularTimeStepValueCount += valueCount; else scalarRegularTimeStepValueCount += valueCount;
        } else if (group.getValueType() == TimeSeriesValueType.GRID) {
            assert array != null;
            // countNonMissingValues gives the number of grids, getNonMissingFloatCount the number
            // of cells in them.
            gridCount += array.countNonMissingValues();
            gridCellCount += array.getNonMissingFloatCount();
        } else if (group.getValueType() == TimeSeriesValueType.LONGITUDINAL_PROFILE) {
            assert array != null;
            profileCount += array.countNonMissingValues();
            profilePointCount += array.getNonMissingFloatCount();
        }
    }

    private void logStatistics() {
        DecimalFormat decimalFormat = new DecimalFormat();
        // Groups digits in threes, so 1234567 is formatted as 1,234,567 with the default locale's
        // separator.
        decimalFormat.setGroupingSize(3);
        List<String> lines = new ArrayList<String>();
        lines.add("Statistics of time series in local data store");
        lines.add("");
        lines.add("Total time series disk space " + ByteSize.toString(totalDiskSpace));
        lines.add("Total blob size " + ByteSize.toString(totalBlobSize));
        // The gzipped size as a whole percentage of the raw size, using integer division; 250
        // gzipped bytes out of 1000 raw give 25%, and lower means better compression.
        if (totalBlobSize > 0) lines.add("GZIP compression achievable " + ((totalBlobGZipSize * 100) / totalBlobSize) + "%");
        if (externalDataDiskSpace > 0) lines.add("External data disk space " + ByteSize.toString(externalDataDiskSpace));
        if (simulatedDataDiskSpace > 0) lines.add("Simulated data disk space " + ByteSize.toString(simulatedDataDiskSpace));
        if (modifiersDiskSpace > 0) lines.add("Modifiers data disk space " + ByteSize.toString(modifiersDiskSpace));
        if (ratingCurvesDiskSpace > 0) lines.add("Rating curves data disk space " + ByteSize.toString(ratingCurvesDiskSpace));
        lines.add("");
        // Averages divide by a float to keep fractions; 1000 bytes over 400 values give 2.5 bytes
        // per scalar.
        if (scalarIrregularTimeStepValueCount > 0)
            lines.add("Nonequidistant Scalars: number of values " + decimalFormat.format(scalarIrregularTimeStepValueCount) +
                      "; disk space " + ByteSize.toString(scalarIrregularTimeStepDiskSpace) +
                      "; average disk space per scalar " + ByteSize.toString(scalarIrregularTimeStepDiskSpace / (float) scalarIrregularTimeStepValueCount));
        if (scalarRegularTimeStepDiskSpace > 0)
            lines.add("Equidistant Scalars: number of values " + decimalFormat.format(scalarRegularTimeStepValueCount) +
                      "; disk space " + ByteSize.toString(scalarRegularTimeStepDiskSpace) +
                      "; average disk space per scalar " + ByteSize.toString(scalarRegularTimeStepDiskSpace / (float) scalarRegularTimeStepValueCount));
        if (gridCellCount > 0)
            lines.add("Grids: number of grids " + decimalFormat.format(gridCount) +
                      "; number of grid cells " + decimalFormat.format(gridCellCount) +
                      "; disk space " + ByteSize.toString(gridDiskSpace) +
                      "; average disk space per grid " + ByteSize.toString(gridDiskSpace / gridCount) +
                      "; average disk space per grid cell " + ByteSize.toString(gridDiskSpace / (float) gridCellCount));
        if (profilePointCount > 0)
            lines.add("Longitudinal profiles: number of profiles " + decimalFormat.format(profileCount) +
                      "; number of profile points " + decimalFormat.format(profilePointCount) +
                      "; disk space " + ByteSize.toString(profileDiskSpace) +
                      "; average disk space per profile " + ByteSize.toString(profileDiskSpace / profileCount) +
                      "; average disk space per profile point " + ByteSize.toString(profileDiskSpace / (float) profilePointCount));
        lines.add("");
        // Joined with newlines so the whole report is one log entry.
        log.info(TextUtils.join(lines, '\n'));
    }

}
