/*
 * Walks every time series row in the local data store once, on a background thread, and logs a
 * summary of disk use, achievable gzip compression and value counts per kind of series. The
 * constructor picks up the region locations and the blob collection. run starts a thread that
 * calls scanFull with a callback, and each row reported to rowScanCallback adds to counters
 * through addDiskSpace and addCounts. logStatistics formats those counters after the scan ends.
 * The counters are plain fields that are never reset, so they hold the sum over every scan started
 * on one instance.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.GZIPOutputStream;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.io.ExtendedGZIPOutputStream;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

import org.apache.log4j.Logger;

/**
 * Callers can only construct it and call run; everything else is private.
 */
public final class TimeSeriesStatistics
{
    private static final Logger log = Logger.getLogger(TimeSeriesStatistics.class);

    /**
     * Used to look up a location per group member so a default geometry can be passed when
     * decoding arrays.
     */
    private final RegionLocations locations;
    /**
     * Source of the full scan, and also handed to toTimeSeriesArray when each group member is
     * decoded.
     */
    private final TimeSeriesBlobs blobs;

    /**
     * Sum of row size without blob plus blob size for every scanned row, modifiers and rating
     * curves included.
     */
    private long totalDiskSpace = 0;
    /**
     * Raw blob bytes and their gzipped size, both excluding modifier and rating-curve rows; their
     * ratio gives the logged compression percentage.
     */
    private long totalBlobGZipSize = 0;
    private long totalBlobSize = 0;

    /**
     * Value counts come from addCounts and disk space from addDiskSpace; both are kept per
     * time-step kind so an average per scalar can be logged.
     */
    private long scalarRegularTimeStepValueCount = 0;
    private long scalarRegularTimeStepDiskSpace = 0;

    private long scalarIrregularTimeStepValueCount = 0;
    private long scalarIrregularTimeStepDiskSpace = 0;

    /**
     * gridCount adds countNoneMissingValues and gridCellCount adds getNonMissingFloatCount of each
     * decoded grid array; profiles are counted the same way.
     */
    private long gridCount = 0;
    private long gridCellCount = 0;
    private long gridDiskSpace = 0;

    private long profileCount = 0;
    private long profilePointCount = 0;
    private long profileDiskSpace = 0;

    /**
     * External and simulated follow the time series type, while modifiers and rating curves are
     * counted only in their own totals and never in the external or simulated ones.
     */
    private long externalDataDiskSpace = 0;
    private long simulatedDataDiskSpace = 0;
    private long modifiersDiskSpace = 0;
    private long ratingCurvesDiskSpace = 0;

    /**
     * Held in a field so the same callback instance is handed to scanFull.
     */
    private final RowScanCallBack rowScanCallBack = this::rowScanCallback;

    /**
     * Called for each scanned row: records disk space, then, except for modifiers and rating
     * curves, measures raw and gzipped blob size, loads the bytes into the blob and decodes each
     * group member to count its values.
     */
    private void rowScanCallback(LocalIntIdList localIntIds, int i, TimeSeriesBlob timeSeriesBlob, InputStream inputStream, ReentrantLock lock)
    {
        TimeSeriesGroup timeSeriesGroup = timeSeriesBlob.getTimeSeriesGroup();
        // Example: a row of 120 bytes without its blob plus an 880-byte blob adds 1000 to the
        // disk-space totals.
        long diskSpace = timeSeriesBlob.getDatabaseRowSizeWithoutBlob() + timeSeriesBlob.getSize();
        addDiskSpace(timeSeriesGroup, diskSpace);

        // Modifier and rating-curve rows only contribute disk space; their bytes are not read,
        // measured or decoded.
        if (timeSeriesGroup.isModifier() || timeSeriesGroup.getValueType() == TimeSeriesValueType.RATING_CURVE)
            return;

        byte[] bytes;
        try
        {
            // Read all bytes from input stream and measure the size they would have when gzipped

            bytes = inputStream == null ? new byte[0] : IOUtils.readBytes(inputStream);
            totalBlobSize += bytes.length;

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Closing the gzip stream before reading out.size() flushes the compressed tail and
            // trailer, so the measured size is the complete gzip size.
            try (GZIPOutputStream gzipOutputStream = new ExtendedGZIPOutputStream(out, 512, 2))
            {
                gzipOutputStream.write(bytes);
            }
            totalBlobGZipSize += out.size();
        }
        catch (IOException e)
        {
            // Rethrown unchecked because this method declares no checked exceptions, so the
            // failure propagates out of the callback.
            throw new RuntimeException(e);
        }

        // Load the bytes into the blob when it is not empty or a 1-byte blob

        if (inputStream != null && timeSeriesBlob.getSize() > 1)
        {
            try
            {
                timeSeriesBlob.loadBytes(new ByteArrayInputStream(bytes), TimeSeriesQueries.ALL, lock);
            }
            catch (IOException e)
            {
                throw new RuntimeException(e);
            }
        }

        int n = timeSeriesGroup.size();
        // Each member of the group is decoded separately from its own byte slice, fetched by
        // index.
        for (int i1 = 0; i1 < n; i1++)
        {
            TimeSeriesGroup group = timeSeriesGroup.get(i1);

            // Get location of group if any

            Location location = locations.get(group.getLocationId());
            // Members without a location are skipped only when the containing group's array type
            // is COVERAGE; other members go on with a null geometry.
            if (location == null && timeSeriesGroup.getArrayType()== TimeSeriesArray.Type.COVERAGE)
                continue;

            Geometry defaultGeometry = location == null ? null : location.getDefaultGeometry(group.getValueType(), Long.MAX_VALUE);

            // Convert to time series array if possible (array is not required, but to get the counts we need to know the
            // number of non-missing values)

            byte[] groupBytes = timeSeriesBlob.getBytes(i1);
            // The time step comes from the containing group's id and is shared by all members.
            TimeStep timeStep = TimeStepUtils.getTimeStep(timeSeriesGroup.getTimeStepId());
            try
            {
                // Member byte arrays of 8 bytes or less are not decoded; addCounts then gets null,
                // which counts a scalar as one value.
                TimeSeriesArray array = groupBytes.length <= 8 ? null : timeSeriesBlob.toTimeSeriesArray(group, timeStep, defaultGeometry, blobs, groupBytes, null, null);
                addCounts(group, array);
            }
            catch (Exception e)
            {
                // Decoding or counting errors are logged per member and do not stop the scan.
                log.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Every row goes to totalDiskSpace first; modifiers and rating curves then return early, while
     * other rows add to at most one value-type total and at most one origin total. Example: a
     * 500-byte external irregular scalar row adds 500 to the overall total, to the irregular
     * scalar total and to the external total.
     */
    private void addDiskSpace(TimeSeriesGroup timeSeriesGroup, long diskSpace)
    {
        totalDiskSpace += diskSpace;
        if (timeSeriesGroup.isModifier())
        {
            modifiersDiskSpace += diskSpace;
            return;
        }
        if (timeSeriesGroup.getValueType() == TimeSeriesValueType.RATING_CURVE)
        {
            ratingCurvesDiskSpace += diskSpace;
            return;
        }
        if (timeSeriesGroup.isScalarOrSample())
        {
            // A series is irregular only when its time-step id equals the irregular time step's
            // id; any other id counts as regular.
            if (TextUtils.equals(timeSeriesGroup.getTimeStepId(), IrregularTimeStep.INSTANCE.getId()))
                scalarIrregularTimeStepDiskSpace += diskSpace;
            else
                scalarRegularTimeStepDiskSpace += diskSpace;
        }
        else if (timeSeriesGroup.getValueType() == TimeSeriesValueType.GRID)
            gridDiskSpace += diskSpace;
        else if (timeSeriesGroup.getValueType() == TimeSeriesValueType.LONGITUDINAL_PROFILE)
            profileDiskSpace += diskSpace;

        // Also reached by value types other than scalar, grid or profile, so the origin totals can
        // include rows that sit in no value-type total.
        if (timeSeriesGroup.getTimeSeriesType().isExternal())
            externalDataDiskSpace += diskSpace;
        else if (timeSeriesGroup.getTimeSeriesType().isSimulated())
            simulatedDataDiskSpace += diskSpace;
    }

    /**
     * Grid and profile branches use the decoded array; a scalar with no array counts as one value,
     * while a scalar array counts array.size() values, for example 24 for a 24-entry array.
     */
    private void addCounts(TimeSeriesGroup group, TimeSeriesArray array)
    {
        if (group.isScalarOrSample())
        {
            int valueCount = array == null ? 1 : array.size();
            if (TextUtils.equals(group.getTimeStepId(), IrregularTimeStep.INSTANCE.getId()))
                scalarIrregularTimeStepValueCount += valueCount;
            else
                scalarRegularTimeStepValueCount += valueCount;
        }
        else if (group.getValueType() == TimeSeriesValueType.GRID)
        {
            assert array != null;
            gridCount += array.countNoneMissingValues();
            gridCellCount += array.getNonMissingFloatCount();
        }
        else if (group.getValueType() == TimeSeriesValueType.LONGITUDINAL_PROFILE)
        {
            assert array != null;
            profileCount += array.countNoneMissingValues();
            profilePointCount += array.getNonMissingFloatCount();
        }
    }

    public TimeSeriesStatistics(DataStore dataStore)
    {
        // Reads the default region's locations and the runs' time series blobs once; both are used
        // for the whole scan.
        locations = dataStore.getConfig().getDefaultRegionConfig().getLocations();
        blobs = dataStore.getRuns().getTimeSeriesBlobs();
    }

    /**
     * Returns at once; the scan and the logging run on a new thread named _TimeSeriesStatistics.
     */
    public void run()
    {
        Thread thread = new Thread(() ->
        {
            try
            {
                log.info("Scan all time series in local datastore, please wait...");
                // Scans with TimeSeriesQueries.ALL and true as the last argument, feeding every
                // row to rowScanCallBack.
                blobs.scanFull(TimeSeriesQueries.ALL, rowScanCallBack, true);
            }
            catch (Interruption e)
            { // don't log this as an error
                // An interruption ends the thread without logging any statistics.
                return;
            }
            catch (Exception e)
            {
                log.error(e.getMessage(), e);
            }
            // Reached after a normal scan or after a logged failure, so counters gathered before a
            // failure are still reported.
            logStatistics();
        }, "_TimeSeriesStatistics");
        thread.start();
    }

    /**
     * Builds one multi-line message; lines for categories whose guarding counter is zero are left
     * out.
     */
    private void logStatistics()
    {
        DecimalFormat decimalFormat = new DecimalFormat();
        // Groups digits in threes, e.g. 1234567 prints as 1,234,567 in a locale with comma
        // grouping.
        decimalFormat.setGroupingSize(3);

        List<String> lines = new ArrayList<>();
        lines.add("Statistics of time series in local data store");
        lines.add("");
        lines.add("Total time series disk space " + ByteSize.toString(totalDiskSpace));
        lines.add("Total blob size " + ByteSize.toString(totalBlobSize));
        // Integer percentage of gzipped over raw size, e.g. 250 gzipped bytes over 1000 raw bytes
        // gives 25%; the guard keeps the divisor above zero.
        if (totalBlobSize > 0)
            lines.add("GZIP compression achievable " + (totalBlobGZipSize * 100 / totalBlobSize) + "%");
        if (externalDataDiskSpace > 0)
            lines.add("External data disk space " + ByteSize.toString(externalDataDiskSpace));
        if (simulatedDataDiskSpace > 0)
            lines.add("Simulated data disk space " + ByteSize.toString(simulatedDataDiskSpace));
        if (modifiersDiskSpace > 0)
            lines.add("Modifiers data disk space " + ByteSize.toString(modifiersDiskSpace));
        if (ratingCurvesDiskSpace > 0)
            lines.add("Rating curves data disk space " + ByteSize.toString(ratingCurvesDiskSpace));
        lines.add("");
        // Float division gives a fractional average, e.g. 1000 bytes over 400 values gives 2.5
        // bytes per scalar.
        if (scalarIrregularTimeStepValueCount > 0)
            lines.add("Nonequidistant Scalars: number of values " + decimalFormat.format(scalarIrregularTimeStepValueCount) +
                    "; disk space " + ByteSize.toString(scalarIrregularTimeStepDiskSpace) +
                    "; average disk space per scalar " + ByteSize.toString((float) scalarIrregularTimeStepDiskSpace / scalarIrregularTimeStepValueCount));
        if (scalarRegularTimeStepDiskSpace > 0)
            lines.add("Equidistant Scalars: number of values " + decimalFormat.format(scalarRegularTimeStepValueCount) +
                    "; disk space " + ByteSize.toString(scalarRegularTimeStepDiskSpace) +
                    "; average disk space per scalar " + ByteSize.toString((float) scalarRegularTimeStepDiskSpace / scalarRegularTimeStepValueCount));
        // The per-grid average uses long division and truncates, e.g. 1000 bytes over 3 grids
        // gives 333, while the per-cell average uses float division; profiles follow the same
        // pattern.
        if (gridCellCount > 0)
            lines.add("Grids: number of grids " + decimalFormat.format(gridCount) +
                    "; number of grid cells " + decimalFormat.format(gridCellCount) +
                    "; disk space " + ByteSize.toString(gridDiskSpace) +
                    "; average disk space per grid " + ByteSize.toString(gridDiskSpace / gridCount) +
                    "; average disk space per grid cell " + ByteSize.toString((float) gridDiskSpace / gridCellCount));
        if (profilePointCount > 0)
            lines.add("Longitudinal profiles: number of profiles " + decimalFormat.format(profileCount) +
                    "; number of profile points " + decimalFormat.format(profilePointCount) +
                    "; disk space " + ByteSize.toString(profileDiskSpace) +
                    "; average disk space per profile " + ByteSize.toString(profileDiskSpace / profileCount) +
                    "; average disk space per profile point " + ByteSize.toString((float) profileDiskSpace / profilePointCount));
        lines.add("");
        // Emitted as a single info log entry joined with newlines.
        log.info(TextUtils.join(lines, '\n'));
    }
}
