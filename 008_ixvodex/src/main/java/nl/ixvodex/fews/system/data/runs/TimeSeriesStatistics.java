/*
 * Scans every time series blob in the local data store on a background thread and logs a one-off
 * summary. The summary covers disk space by category, raw versus re-gzipped blob size, and value
 * counts for scalars, grids and longitudinal profiles. run starts the thread, whose scanFull call
 * feeds each row to rowScanCallback. The callback adds disk space through addDiskSpace, decodes
 * every sub blob per ensemble member and passes the resulting arrays to addCounts. The counters
 * only grow, and logStatistics formats them once the scan ends, unless the scan was interrupted.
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
import nl.ixvodex.sql.ExtendedResultSet;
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

public final class TimeSeriesStatistics {
    private static final Logger log = LogManager.getLogger();

    private final RegionLocations locations;
    private final TimeSeriesBlobs blobs;

    /**
     * Every scanned row counts here, including modifiers and rating curves: the database row size
     * without the blob plus the blob's compressed size.
     */
    private long totalDiskSpace = 0;

    /**
     * totalBlobSize sums the raw blob bytes read from the store, and totalBlobGZipSize sums the
     * sizes after recompressing those same bytes in memory; their ratio is logged as the
     * achievable GZIP compression.
     */
    private long totalBlobGZipSize = 0;
    private long totalBlobSize = 0;
    
    /**
     * Scalar and sample series are split into irregular and regular by comparing the encoded time
     * step with the irregular time step's encoding.
     */
    private long scalarRegularTimeStepValueCount = 0;
    private long scalarRegularTimeStepDiskSpace = 0;
    
    private long scalarIrregularTimeStepValueCount = 0;
    private long scalarIrregularTimeStepDiskSpace = 0;
    
    /**
     * gridCount and profileCount sum non-missing values (whole grids or profiles), while
     * gridCellCount and profilePointCount sum their non-missing float cells or points.
     */
    private long gridCount = 0;
    private long gridCellCount = 0;
    private long gridDiskSpace = 0;
    
    private long profileCount = 0;
    private long profilePointCount = 0;
    private long profileDiskSpace = 0;

    /**
     * Filled from the time series type independently of the value-type buckets, so one row can
     * count both here and under a scalar, grid or profile bucket.
     */
    private long externalDataDiskSpace = 0;
    private long simulatedDataDiskSpace = 0;

    private long modifiersDiskSpace = 0;
    private long ratingCurvesDiskSpace = 0;

    /**
     * Disk space is recorded for every row before any filtering, and modifiers and rating curves
     * stop there. Other blobs are read fully, re-gzipped to measure compressibility and loaded
     * into the blob object. Each sub blob is then decoded per ensemble member and subgroup.
     */
    private void rowScanCallback(final RowIdList rowIdList, final int i, final TimeSeriesBlob timeSeriesBlob, final InputStream inputStream, final ExtendedResultSet resultSet, final AutoLock autoLock) {

        final TimeSeriesGroup group = timeSeriesBlob.getTimeSeriesGroup();
        addDiskSpace(group, timeSeriesBlob.getDatabaseRowSizeWithoutBlob() + timeSeriesBlob.getCompressedSize());

        if (group.isModifier() || group.getValueType() == TimeSeriesValueType.RATING_CURVE) return;

        final byte[] bytes;
        try {
            bytes = IOUtils.readBytes(inputStream);
            this.totalBlobSize += bytes.length;

            final ChunkedByteArrayOutputStream os = new ChunkedByteArrayOutputStream();
            // The try-with-resources closes the GZIP stream so its trailer is written before
            // os.size() is read.
            try (final GZIPOutputStream gos = new ExtendedGZIPOutputStream(os, 512, 2)) {
                gos.write(bytes);
            }
            totalBlobGZipSize += os.size();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // The stream was already consumed by readBytes, so the blob is loaded from an in-memory
        // copy of the same bytes.
        if (inputStream != null && timeSeriesBlob.getSize() > 1) {
            try {
                timeSeriesBlob.loadBytes(new ByteArrayInputStream(bytes), TimeSeriesQueries.ALL, -1, true, autoLock);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        final Ensemble allMembers = timeSeriesBlob.getEnsembleMembers();
        // subBlobIndex keeps counting across ensemble members, so member m and subgroup s use sub
        // blob m * groupSize + s. Example: with 3 subgroups, member 1 subgroup 2 reads sub blob 5.
        int subBlobIndex = 0;
        for (int m = 0, membersSize = allMembers.size(); m < membersSize; m++) {
            EnsembleMember ensembleMember = allMembers.get(m);

            for (int s = 0, groupSize = group.size(); s < groupSize; s++, subBlobIndex++) {

                final TimeSeriesGroup subGroup = group.get(s);

                final Location location = locations.getByPersistentId(subGroup.getLocationId());
                // Coverage sub groups whose location is no longer configured are skipped; other
                // types continue with a null geometry.
                if (location == null && group.getArrayType() == TimeSeriesArray.Type.COVERAGE) continue;

                Geometry locationGeometry = null;
                if (location != null) locationGeometry = location.getDefaultGeometry(subGroup.getValueType(), Long.MAX_VALUE);

                final byte[] subBytes = timeSeriesBlob.getBytes(subBlobIndex);
                final TimeStep timeStep = TimeStepUtils.decode(group.getEncodedTimeStep());

                try {
                    // sub blobs of at most 8 bytes hold no values
                    TimeSeriesArray array = subBytes.length <= 8 ? null :
                        timeSeriesBlob.toTimeSeriesArray(subGroup, ensembleMember, timeStep, locationGeometry, this.blobs, subBytes, null, Period.ANY_TIME, TaskRunDescriptor.NONE);
                    // A decode failure is logged per sub blob and the scan carries on with the
                    // next one.
                    addCounts(subGroup, array);
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                }
            }
        }
    }
    
    /**
     * Modifiers and rating curves return early, so they add only to the total and their own bucket
     * and never to the external or simulated figures.
     */
    private void addDiskSpace(TimeSeriesGroup group, long size) {
        totalDiskSpace += size;

        if (group.isModifier()) {
            modifiersDiskSpace += size;
            return;
        }

        if (group.getValueType() == TimeSeriesValueType.RATING_CURVE) {
            ratingCurvesDiskSpace += size;
            return;
        }
        
        if (group.isScalarOrSample()) {
            if (TextUtils.equals(group.getEncodedTimeStep(), IrregularTimeStep.INSTANCE.getEncoded()))
                scalarIrregularTimeStepDiskSpace += size;
            else
                scalarRegularTimeStepDiskSpace += size;
        } else if (group.getValueType() == TimeSeriesValueType.GRID) {
            gridDiskSpace += size;
        } else if (group.getValueType() == TimeSeriesValueType.LONGITUDINAL_PROFILE) {
            profileDiskSpace += size;
        }

        if(group.getTimeSeriesType().isExternal()){
            externalDataDiskSpace += size;
        } else if (group.getTimeSeriesType().isSimulated()) {
            simulatedDataDiskSpace += size;
        }
    }

    /**
     * A scalar sub blob with no array (at most 8 bytes) still counts as one value. The grid and
     * profile branches rely on a non-null array, which the asserts check only when assertions are
     * enabled.
     */
    private void addCounts(TimeSeriesGroup group, TimeSeriesArray array) {
        if (group.isScalarOrSample()) {
            final int size = array == null ? 1 : array.size();
            if (TextUtils.equals(group.getEncodedTimeStep(), IrregularTimeStep.INSTANCE.getEncoded())) {
                scalarIrregularTimeStepValueCount += size;
            } else {
                scalarRegularTimeStepValueCount += size;
            }
        } else if (group.getValueType() == TimeSeriesValueType.GRID) {
            assert array != null;
            gridCount += array.countNonMissingValues();
            gridCellCount += array.getNonMissingFloatCount();
        } else if (group.getValueType() == TimeSeriesValueType.LONGITUDINAL_PROFILE) {
            assert array != null;
            profileCount += array.countNonMissingValues();
            profilePointCount += array.getNonMissingFloatCount();
        }
    }

    /**
     * Keeps only the region's locations and the store's blob access; no scanning happens until
     * run.
     */
    public TimeSeriesStatistics(final DataStore dataStore, final RegionConfig regionConfig) {
        this.locations = regionConfig.getLocations();
        this.blobs = dataStore.getRuns().getTimeSeriesBlobs();

    }

    /**
     * Returns immediately; the named scan thread runs at priority NORM_PRIORITY - 2 (3). An
     * Interruption ends it without logging, while any other exception is logged and the partial
     * statistics are still written.
     */
    public void run() {
        Thread statisticsThread = new Thread(() -> {
            try {
                log.info("Scan all time series in local datastore, please wait...");
                blobs.scanFull(TimeSeriesQueries.ALL, this::rowScanCallback, true);
            } catch (Interruption interruption) {
                return;
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
            logStatistics();
        }, "_TimeSeriesStatistics");

        statisticsThread.setPriority(Thread.NORM_PRIORITY - 2);
        statisticsThread.start();
    }

    private void logStatistics() {
        final DecimalFormat decimalFormat = new DecimalFormat();
        // A grouping size of 3 makes counts print with thousands separators.
        decimalFormat.setGroupingSize(3);

        final List<CharSequence> lines = new ArrayList<>();

        lines.add("Statistics of time series in local data store");
        lines.add("");
        lines.add("Total time series disk space " + ByteSize.toString(totalDiskSpace));
        lines.add("Total blob size " + ByteSize.toString(totalBlobSize));
        if (totalBlobSize > 0) {
            // Integer arithmetic truncates the percentage: 333 gzip bytes out of 1000 raw bytes
            // prints 33%.
            lines.add("GZIP compression achievable " + totalBlobGZipSize * 100 / totalBlobSize + "%");
        }

        if (externalDataDiskSpace > 0) {
            lines.add("External data disk space " + ByteSize.toString(externalDataDiskSpace));
        }
        if (simulatedDataDiskSpace > 0) {
            lines.add("Simulated data disk space " + ByteSize.toString(simulatedDataDiskSpace));
        }

        if (modifiersDiskSpace > 0) {
            lines.add("Modifiers data disk space " + ByteSize.toString(modifiersDiskSpace));
        }

        if (ratingCurvesDiskSpace > 0) {
            lines.add("Rating curves data disk space " + ByteSize.toString(ratingCurvesDiskSpace));
        }

        lines.add("");

        // Each category line is added only when its counter is positive, so empty categories are
        // left out of the summary.
        if (scalarIrregularTimeStepValueCount > 0) {
            lines.add("Nonequidistant Scalars: number of values " + decimalFormat.format(scalarIrregularTimeStepValueCount)
                + "; disk space " + ByteSize.toString(scalarIrregularTimeStepDiskSpace)
                + "; average disk space per scalar " + ByteSize.toString((float) scalarIrregularTimeStepDiskSpace / (float) scalarIrregularTimeStepValueCount));
        }

        if (scalarRegularTimeStepDiskSpace > 0) {
            lines.add("Equidistant Scalars: number of values " + decimalFormat.format(scalarRegularTimeStepValueCount)
                + "; disk space " + ByteSize.toString(scalarRegularTimeStepDiskSpace)
                + "; average disk space per scalar " + ByteSize.toString((float) scalarRegularTimeStepDiskSpace / (float) scalarRegularTimeStepValueCount));
        }

        if (gridCellCount > 0) {
            lines.add("Grids: number of grids " + decimalFormat.format(gridCount)
                + "; number of grid cells " + decimalFormat.format(gridCellCount)
                + "; disk space " + ByteSize.toString(gridDiskSpace)
                + "; average disk space per grid " + ByteSize.toString(gridDiskSpace / gridCount)
                + "; average disk space per grid cell " + ByteSize.toString((float) gridDiskSpace / (float) gridCellCount));
        }

        if (profilePointCount > 0) {
            lines.add("Longitudinal profiles: number of profiles " + decimalFormat.format(profileCount)
                + "; number of profile points " + decimalFormat.format(profilePointCount)
                + "; disk space " + ByteSize.toString(profileDiskSpace)
                + "; average disk space per profile " + ByteSize.toString(profileDiskSpace / profileCount)
                + "; average disk space per profile point " + ByteSize.toString((float) profileDiskSpace / (float) profilePointCount));
        }

        lines.add("");
        log.info(TextUtils.join(lines, '\n'));
    }
}
