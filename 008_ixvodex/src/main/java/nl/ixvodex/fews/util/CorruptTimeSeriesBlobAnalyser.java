/*
 * Scans every time series blob row in the data store and fully deserialises each one, so that
 * corrupt content shows up as logged errors instead of stopping the run. One callback handed to
 * scanFull receives each row. It first checks for a repeated global row id and a repeated
 * (activity, partition, blob id) key, using sets shared across the whole scan. It then loads the
 * blob bytes and decodes every ensemble member and group combination. Decoded arrays go to
 * unpackFloats, which reads their float values only to force decompression; failures are logged
 * per blob or group and the scan goes on.
 */
package nl.ixvodex.fews.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.RowIdList;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Floats;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.scalars.ScalarMap;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Analyse database for anomalies in the time series blob storage
 *
 * Tests all blobs in database by deserialising them
 */
public final class CorruptTimeSeriesBlobAnalyser {
    private static final Logger log = LogManager.getLogger();

    private CorruptTimeSeriesBlobAnalyser() {
    }

    /**
     * Problems found in blob content are logged, not thrown, so this returns normally even when
     * corruptions exist; the declared DataStoreException comes from the store itself.
     */
    public static void testAllBlobs(final DataStore dataStore) throws DataStoreException {
        RegionLocations regionLocations = dataStore.getConfig().getDefaultRegionConfig().getLocations();
        TimeSeriesBlobs blobs = dataStore.getRuns().getTimeSeriesBlobs();

        // Shared by all callback invocations, so a row id seen twice anywhere in the database is
        // reported; the second blob is still tested.
        final RowIdSet rowIds = new RowIdSet();
        // Unlike a repeated row id, a repeated primary key is logged and that blob is skipped
        // without decoding.
        final HashSet<TripleKey<SystemActivityDescriptor, Integer, Integer> /*activityId,partitionIndex, blobId*/> primaryKeys =
                new HashSet<>();

        TimeSeriesBlobsStorage.RowScanCallBack scanCallBack = new TimeSeriesBlobsStorage.RowScanCallBack() {
            // The same buffer array is handed to every scalar or sample decode throughout the
            // scan, so those decodes need not allocate their own.
            private final TimeSeriesArray blobBufferArray = new TimeSeriesArray<>(TimeSeriesHeader.NONE);

            @Override
            public void found(
                    RowIdList rowIdList,
                    int index,
                    TimeSeriesBlob blob,
                    InputStream rowStream,
                    ExtendedResultSet resultSet,
                    AutoLock rowLock) {
                TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();
                // Rows without a stream, or with a blob size of 0 or 1, are treated as having
                // nothing to test.
                if (rowStream == null) return;
                int blobSize = blob.getSize();
                if (blobSize <= 1) return;

                if (!rowIds.add(blob.getRowId()))
                    log.error("Duplicate global row id " + blob.getRowId() + " detected");
                SystemActivityDescriptor systemActivityDescriptor = blob.getSystemActivityDescriptor();
                int partitionIndex = blob.getPartition();
                int partitionCount = systemActivityDescriptor.getPartitionCount();
                int blobId = blob.getBlobId();
                if (!primaryKeys.add(new TripleKey<SystemActivityDescriptor, Integer, Integer>(systemActivityDescriptor, partitionIndex, blobId))) {
                    // The decorated task run id is built only for the error message.
                    String taskRunId = TaskRunIdDecorationUtils.decorate(systemActivityDescriptor.getId(), partitionIndex, partitionCount);
                    log.error("Duplicate blob primary key " + taskRunId + "  " + blobId + " detected");
                    return;
                }
                try {
                    // fully load and parse tstable blob
                    blob.loadBytes(rowStream, TimeSeriesQueries.ALL, -1, true, rowLock);
                } catch (IOException e) {
                    // A read failure ends the check of this blob only; the scan continues with the
                    // next row.
                    log.error(e.getMessage(), e);
                    return;
                }
                Ensemble ensembleMembers = blob.getEnsembleMembers();
                // Byte arrays are indexed member-major and never reset: with 2 members and 3
                // groups, member 0 uses indices 0 to 2 and member 1 uses 3 to 5.
                int byteIndex = 0;
                for (int ensembleIndex = 0, ensembleCounterLimit = ensembleMembers.size(); ensembleIndex < ensembleCounterLimit; ensembleIndex++) {
                    EnsembleMember ensembleMember = ensembleMembers.get(ensembleIndex);
                    for (int groupIndex = 0, groupCount = timeSeriesGroup.size(); groupIndex < groupCount; groupIndex++, byteIndex++) {
                        TimeSeriesGroup group = timeSeriesGroup.get(groupIndex);
                        Location location = regionLocations.get(group.getLocationId());
                        // Geometry stays null when the group's location is not in the default
                        // region's locations.
                        Geometry geometry = location == null ? null : location.getDefaultGeometry(group.getValueType(), 0L);
                        byte[] bytes = blob.getBytes(byteIndex);
                        // The continue still runs the loop update, so byteIndex stays aligned with
                        // the next group.
                        if (bytes == null) {
                            log.error("No bytes for " + blob + ";" + group);
                            continue;
                        }
                        try {
                            // Decoded inside the try so that a bad encoded time step is reported
                            // together with the blob, member and group.
                            TimeStep timeStep = TimeStepUtils.decode(timeSeriesGroup.getEncodedTimeStep());
                            if (timeSeriesGroup.isModifier()) {
                                // Modifiers are only deserialised; their values are not passed to
                                // unpackFloats.
                                blob.toTimeSeriesModifier(group, timeStep, geometry, bytes);
                                continue;
                            }
                            // Byte arrays of 8 bytes or fewer are skipped without being decoded
                            // into an array.
                            if (bytes.length <= 8) continue;

                            TimeSeriesArray array = blob.toTimeSeriesArray(group, ensembleMember, timeStep, geometry, blobs, bytes,
                                                                             timeSeriesGroup.isScalarOrSample() ? blobBufferArray : null,
                                                                             Period.ANY_TIME, TaskRunDescriptor.NONE);


                            // uncompress floats to test decompression
                            unpackFloats(array);
                        } catch (Exception e) {
                            // Any failure while decoding or unpacking is logged with blob, member
                            // and group, and the loop moves on to the next group.
                            log.error(e.getMessage() + " for " + blob + ';' + ensembleMember + ';' + group, e);
                        }
                    }
                }
            }

        };
        if (log.isInfoEnabled()) log.info("Start unmarshalling all blobs in database to test for corruptions");
        // Returns once the scan has finished calling the callback; everything found is reported
        // through the log.
        blobs.scanFull(TimeSeriesQueries.ALL, scanCallBack, true);
        if (log.isInfoEnabled()) log.info("Finished unmarshalling all blobs in database to test for corruptions");
    }

    /**
     * Reads each coverage, or each scalar map's values and domain axes, into a scratch buffer that
     * is then discarded, so a decompression failure surfaces as an exception in the caller's
     * catch. The buffer is reallocated only when the needed size changes; for example, 50
     * coverages on one 100-cell geometry share a single 100-float buffer. Other array types are
     * left untouched.
     */
    private static void unpackFloats(TimeSeriesArray timeSeriesArray) throws IOException {
        float[] buffer = Clasz.floats.emptyArray();
        if (timeSeriesArray.getType() == TimeSeriesArray.Type.COVERAGE) {
            for (int i = 0, count = timeSeriesArray.size(); i < count; i++) {
                Coverage coverage = timeSeriesArray.getCoverage(i);
                if (coverage != null){
                    if (buffer.length != coverage.getGeometry().size())
                        buffer = new float[coverage.getGeometry().size()];
                    coverage.read(buffer);
                }
            }
        } else if (timeSeriesArray.getType() == TimeSeriesArray.Type.SCALAR_MAP) {
            for (int t = 0, count = timeSeriesArray.size(); t < count; t++) {
                ScalarMap coverage = timeSeriesArray.getScalarMap(t);
                if (coverage == null) continue;
                if (buffer.length != coverage.size())
                    buffer = new float[coverage.size()];
                coverage.getValues().read(buffer);
                // Every domain axis is read as well; axes can differ in length from the values and
                // from each other, so the buffer is resized per axis when needed.
                for (int a = 0, aCount = coverage.getDomainAxisCount(); a < aCount; a++) {
                     Floats axis = coverage.getDomainAxis(a);
                    if (buffer.length != axis.size()) buffer = new float[axis.size()];
                    axis.read(buffer);
                }
            }
        }
    }
}
