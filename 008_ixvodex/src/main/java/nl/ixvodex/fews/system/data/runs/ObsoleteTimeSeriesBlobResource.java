/*
 * Serves byte segments of a time series blob's member, so that coverage values can be fetched
 * later by their position in the stored bytes. initTimes records the segment position and time of
 * each non-null coverage in two parallel arrays. The segment methods load the member's bytes
 * through getBytes. When those bytes form a time series array stream, the segment is sliced
 * straight from them. Otherwise the bytes are decoded once into a cached array, and the requested
 * position is mapped through its recorded time to a coverage and its Floats segment. A blob load
 * failure is remembered, so later calls fail without asking the blob again.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.IOException;
import java.util.Arrays;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.util.BytesSegment;
import nl.ixvodex.util.BytesSegmentResource;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.Floats;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;

/**
 * This BytesSegmentResource is based on a TimeSeriesBlob.
 */
final class ObsoleteTimeSeriesBlobResource implements BytesSegmentResource {
    private final TimeSeriesBlob timeSeriesBlob;
    private final TimeSeriesGroup timeSeriesGroup;
    private final EnsembleMember ensembleMember;
    private final TimeStep timeStep;
    private final Geometry defaultGeometry;
    private final TimeSeriesBlobs timeSeriesBlobs;

    /**
     * Set once a load failure is seen and never cleared; getBytes then fails fast on every later
     * call.
     */
    private boolean blobLoadingFailed = false;

    /**
     * Segment positions and times of the non-null coverages, index for index; both stay null
     * unless initTimes saw a coverage array, so a Floats lookup needs initTimes to have run first.
     */
    private int[] offsets = null;
    private long[] times = null;

    /**
     * Decoded lazily from the member bytes by the first Floats lookup and reused afterwards, even
     * if later calls pass other bytes.
     */
    private TimeSeriesArray segmentedTimeSeriesArray = null;

    ObsoleteTimeSeriesBlobResource(final TimeSeriesBlob timeSeriesBlob,
                                   final TimeSeriesGroup timeSeriesGroup,
                                   final EnsembleMember ensembleMember,
                                   final TimeStep timeStep,
                                   final Geometry defaultGeometry,
                                   final TimeSeriesBlobs timeSeriesBlobs) {
        this.timeSeriesBlob = timeSeriesBlob;
        this.timeSeriesGroup = timeSeriesGroup;
        this.ensembleMember = ensembleMember;
        this.timeStep = timeStep;
        this.defaultGeometry = defaultGeometry;
        this.timeSeriesBlobs = timeSeriesBlobs;
    }

    /**
     * Set member offsets and times if timeSeriesArray contains coverages.
     * Else, do nothing.
     */
    void initTimes(final TimeSeriesArray timeSeriesArray) throws IOException {
        // Scalar arrays have no per-member segments, so the lookup arrays stay null.
        if (timeSeriesArray.getType() != TimeSeriesArray.Type.COVERAGE)
            return;

        offsets = new int[timeSeriesArray.size()];
        times = new long[timeSeriesArray.size()];
        // n counts the kept coverages and compacts them to the front, so null coverages leave no
        // gaps.
        int n = 0;
        for (int i = 0; i < offsets.length; i++) {
            final Coverage coverage = timeSeriesArray.getCoverage(i);
            if (coverage != null) {
                times[n] = timeSeriesArray.getTime(i);
                final BytesSegment segment = coverage.getValues().getResourceSegment();
                assert segment != null;
                offsets[n] = segment.getPos();
                n++;
            }
        }
        // Example: for size 4 with a null coverage at index 2, n ends at 3, both arrays are cut to
        // length 3, and times[2] holds the time of index 3.
        if (n == offsets.length)
            return;

        offsets = Clasz.ints.resizeArray(offsets, n);
        times = Clasz.longs.resizeArray(times, n);
    }

    @Override
    public BytesSegment getSegmentNonBlocking(final int offset, final int length) {
        try {
            final byte[] bytes = getBytes(true);
            // Identity comparison with the shared empty array, which getBytes returns when a
            // non-blocking reload has no bytes yet; that case yields NONE instead of null.
            if (bytes == Clasz.bytes.emptyArray())
                return BytesSegment.NONE;
            if (TimeSeriesUtils.isTimeSeriesArrayStream(bytes))
                return new BytesSegment(bytes, offset, length);

            // Return a segment from the Floats.
            // Either the segment of the Floats itself or a segment of a merged Floats deeper down the chain.
            final Floats floats = getFloats(offset, bytes);
            if (floats == null)
                return null;
            // The non-blocking accessor of Floats is used here, so this path also avoids waiting
            // on a load.
            return floats.getResourceSegmentNonBlocking();
        } catch (final IOException e) {
            // Any load or lookup failure becomes a null segment, because this method has no
            // checked exception.
            return null;
        }
    }

    @Override
    public BytesSegment getSegment(final int offset, final int length) throws IOException {
        final byte[] bytes = getBytes(false);
        // A blocking getBytes either returns bytes or throws, so the empty array should not reach
        // this point.
        assert bytes != Clasz.bytes.emptyArray();
        if (TimeSeriesUtils.isTimeSeriesArrayStream(bytes))
            return new BytesSegment(bytes, offset, length);

        // Return a segment from the Floats.
        // Either the segment of the Floats itself or a segment of a merged Floats deeper down the chain.
        final Floats floats = getFloats(offset, bytes);
        if (floats == null)
            return null;
        return floats.getResourceSegment();
    }

    /**
     * Maps a segment position back to a member: the position must equal a recorded offset exactly,
     * and the member's time then selects the coverage in the decoded array.
     */
    private Floats getFloats(final int offset, final byte[] bytes) throws IOException {
        // Binary search expects offsets in ascending order. Example: with offsets {0, 400, 800},
        // position 400 gives member 1 and times[1], while position 100 gives a negative index and
        // an IOException.
        final int memberIndex = Arrays.binarySearch(offsets, offset);
        if (memberIndex < 0)
            throw new IOException(String.format("Invalid pos %d", offset));
        final TimeSeriesArray segmentedTimeSeriesArray = getSegmentedTimeSeriesArray(bytes);
        assert segmentedTimeSeriesArray.getType() == TimeSeriesArray.Type.COVERAGE;
        final Coverage coverage = segmentedTimeSeriesArray.getCoverage(segmentedTimeSeriesArray.indexOfTime(times[memberIndex]));
        if (coverage == null)
            return null;
        return coverage.getValues();
    }

    private TimeSeriesArray getSegmentedTimeSeriesArray(final byte[] bytes) {
        if (segmentedTimeSeriesArray != null)
            return segmentedTimeSeriesArray;

        // Decodes from the deepest merged blob when one exists, since the bytes may belong to a
        // merge further down the chain; otherwise the own blob is used.
        final TimeSeriesBlob mergedBlob = ObjectUtils.defaultIfNull(
                timeSeriesBlob.getDeepestMergedBlob(),
                timeSeriesBlob);

        segmentedTimeSeriesArray = mergedBlob.toTimeSeriesArray(timeSeriesGroup, ensembleMember, timeStep, defaultGeometry,
                timeSeriesBlobs,
                bytes, null, Period.ANY_TIME, TaskRunDescriptor.NONE);
        return segmentedTimeSeriesArray;
    }

    /**
     * Returns the bytes of this resource's member in the TimeSeriesBlob, reloading them when needed.
     * Returns an empty array when non-blocking reloading yields no bytes yet.
     */
    private byte[] getBytes(final boolean nonBlocking) throws IOException {
        // After a recorded failure an expired blob yields null instead of an exception, so callers
        // of an expired resource get no segment.
        if (blobLoadingFailed) {
            if (timeSeriesBlob.getExpiryTime() <= System.currentTimeMillis())
                return null;
            throw new IOException("Blob load failed " + timeSeriesBlob);
        }
        TimeSeriesBlob timeSeriesBlob = this.timeSeriesBlob;
        if (this.timeSeriesBlob.isLoadFailed()) {
            blobLoadingFailed = true;
            if (this.timeSeriesBlob.getExpiryTime() <= System.currentTimeMillis())
                return null;
            throw new IOException("Blob load failed " + timeSeriesBlob);
        }
        // The blob's cached bytes for this group and member are tried first; only a null result
        // triggers a reload through the blobs store.
        final int index = timeSeriesBlob.getIndex(timeSeriesGroup, ensembleMember);
        byte[] bytes = timeSeriesBlob.getBytes(index);
        if (bytes != null)
            return bytes;
        // reload bytes
        try {
            // The event dispatch thread flag and nonBlocking are passed on, so the store can
            // decide whether this call may wait for loading.
            bytes = timeSeriesBlobs.getBytes(timeSeriesBlob, index, ThreadUtils.isEventDispatchThread(), nonBlocking);
            if (bytes != null)
                return bytes;
            if (this.timeSeriesBlob.isLoadFailed()) {
                blobLoadingFailed = true;
                throw new IOException("Blob load failed " + timeSeriesBlob);
            }

            // A blocking caller gets an IOException that says whether the blob had expired,
            // whereas a non-blocking caller gets the empty-array marker and may retry later.
            if (!nonBlocking) {
                if (this.timeSeriesBlob.getExpiryTime() <= System.currentTimeMillis())
                    throw new IOException("Reloading bytes failed, blob is expired");
                throw new IOException("Reloading bytes failed");
            }
            else
                return Clasz.bytes.emptyArray();
        } catch (DataStoreException e) {
            blobLoadingFailed = true;
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * The cheap hash comparison runs before the class check and the field checks.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (hashCode() != obj.hashCode())
            return false;

        if (ObsoleteTimeSeriesBlobResource.class != obj.getClass()) return false;

        return equals((ObsoleteTimeSeriesBlobResource) obj);
    }

    public boolean equals(final ObsoleteTimeSeriesBlobResource other) {
        if (this == other)
            return true;
        if (other == null)
            return false;
        if (hashCode() != other.hashCode())
            return false;

        if (!timeSeriesBlob.equals(other.timeSeriesBlob))
            return false;
        if (!timeSeriesGroup.equals(other.timeSeriesGroup))
            return false;
        // The blobs store is compared by reference, not with equals; ensembleMember, timeStep and
        // defaultGeometry are not compared at all.
        if (timeSeriesBlobs != other.timeSeriesBlobs)
            return false;

        return true;
    }

    /**
     * Uses only the blob and the group, which equals also compares, so equal resources have equal
     * hashes.
     */
    @Override
    public int hashCode() {
        int result = timeSeriesBlob.hashCode();
        result = 31 * result + timeSeriesGroup.hashCode();
        return result;
    }
}
