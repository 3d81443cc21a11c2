/*
 * Estimates the disk space of time series blobs. Every blob contributes its row size without the
 * blob plus its compressed size. Blobs with a positive average gzip ratio and a non-modifier group
 * are also loaded in memory-bounded chunks and decoded segment by segment, and each segment's disk
 * space is added. The blob store, its cache and the region locations are supplied once and shared
 * by every call.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

public final class TimeSeriesBlobDiskspaceCalculator {

    private final TimeSeriesBlobs blobs;
    private final TimeSeriesBlobsCache cache;
    private final RegionLocations locations;

    public TimeSeriesBlobDiskspaceCalculator(final TimeSeriesBlobs blobs, final TimeSeriesBlobsCache cache,
            final RegionLocations locations){
        this.blobs=blobs;
        this.cache=cache;
        this.locations=locations;
    }

    public long calculate(final TimeSeriesBlob[] inputBlobs) throws DataStoreException {
        long bytes=0;
        for (TimeSeriesBlob blob: inputBlobs){
            bytes+=blob.getDatabaseRowSizeWithoutBlob()+ blob.getCompressedSize();
        }

        // Only blobs with a positive compression ratio and a non-modifier group get the decode
        // step; if none qualify, the base sum is returned without loading anything.
        TimeSeriesBlob[] calculatedBlobs= TimeSeriesBlob.clasz.newArrayFromWhere(inputBlobs,
            blob->blob.getAverageSegmentsGZipCompressionRatio()>0 && !blob.getTimeSeriesGroup().isModifier());
        if(calculatedBlobs.length==0){
            return bytes;
        }

        // chunks of at most 10 MB
        for (TimeSeriesBlob[] blobsWithinMemoryLimit: TimeSeriesBlob.toDatabaseChunks(calculatedBlobs, 10485760L)) {
            // Loading fills each blob's segment bytes through the cache before they are read
            // below, one chunk at a time.
            this.blobs.load(blobsWithinMemoryLimit, TimeSeriesQueries.ALL, this.cache);
            for (TimeSeriesBlob blob : blobsWithinMemoryLimit) {
                final TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();
                final Ensemble ensembleMemberDescriptors = blob.getEnsembleMembers();
                int segmentIndex = 0;
                for (int j = 0, ensembleSize = ensembleMemberDescriptors.size(); j < ensembleSize; j++) {
                    final EnsembleMember ensembleMember = ensembleMemberDescriptors.get(j);
                    // Segments are laid out member by member, each member holding one segment per
                    // singular group, so with 3 groups the second member's first group is segment
                    // 3.
                    for (int i = 0, groupsSize = timeSeriesGroup.size(); i < groupsSize; i++, segmentIndex++) {
                        final TimeSeriesGroup singularGroup = timeSeriesGroup.get_2(i);
                        final Location location = locations.get(singularGroup.getLocationId());
                        // A location missing from the region leaves the geometry null.
                        final Geometry geometry = location!=null ? location.getDefaultGeometry(singularGroup.getValueType(),0) : null;
                        final byte[] segmentBytes = blob.getBytes(segmentIndex);
                        // Only segments longer than 8 bytes are decoded; null or shorter ones add
                        // nothing beyond the base sum.
                        if (segmentBytes!=null && segmentBytes.length>8) {
                            final TimeSeriesArray segment = blob.toTimeSeriesArray(singularGroup, ensembleMember,
                                geometry, this.blobs, segmentBytes, null, Period.ANY_TIME, TaskRunDescriptor.NONE);
                            if (segment!=null) {
                                bytes += TimeSeriesUtils.getBytesSegmentsDiskspace(segment,0,segment.size());
                            }
                        }
                    }
                }
            }
        }
        return bytes;
    }
}
