/*
 * Supplies the bytes of one time series, a group with an optional ensemble member, stored inside a
 * TimeSeriesBlob. getBytes tries, in order, bytes pinned with setNonExpirableBytes, a recorded
 * load failure, the blob's own failure flag, the blob's cached bytes at the series index, and
 * finally the TimeSeriesBlobs loader. Once a failure is recorded later calls no longer load: they
 * return null when the blob has expired and throw otherwise. The non-blocking variant turns any
 * IOException into null.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.IOException;
import java.util.Objects;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.util.ByteArrayResource;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ThreadUtils;

final class TimeSeriesBlobResource implements ByteArrayResource {

    private final TimeSeriesBlob timeSeriesBlob;
    private final TimeSeriesGroup timeSeriesGroup;
    private final EnsembleMember ensembleMember;
    private final TimeSeriesBlobs timeSeriesBlobs;
    /**
     * When set, these bytes are returned before any failure check or loading.
     */
    private byte[] nonExpirableBytes = null;
    /**
     * Set on the first failure and never cleared.
     */
    private boolean blobLoadingFailed = false;

    TimeSeriesBlobResource(TimeSeriesBlob timeSeriesBlob, TimeSeriesGroup timeSeriesGroup, EnsembleMember ensembleMember, TimeSeriesBlobs timeSeriesBlobs) {
        this.timeSeriesBlob = timeSeriesBlob;
        this.timeSeriesGroup = timeSeriesGroup;
        this.ensembleMember = ensembleMember;
        this.timeSeriesBlobs = timeSeriesBlobs;
    }

    public void setNonExpirableBytes(byte[] bytes) {
        this.nonExpirableBytes = bytes;
    }

    /**
     * Returns null on failure, and an empty array when the loader returned nothing without marking
     * the blob as failed.
     */
    public byte[] getBytesNonBlocking() {
        try {
            return getBytes(true);
        } catch (IOException ignored) {
            return null;
        }
    }

    @Override
    public byte[] getBytes() throws IOException {
        return getBytes(false);
    }

    private byte[] getBytes(boolean nonBlocking) throws IOException {
        byte[] bytes = nonExpirableBytes;
        if (bytes != null) return bytes;
        // The else belongs to the inner if: with a recorded failure, an expired blob yields null
        // and a live one throws.
        if (blobLoadingFailed) if (timeSeriesBlob.getExpiryTime() <= System.currentTimeMillis()) return null;
        else
            throw new IOException("Blob load failed " + timeSeriesBlob);
        TimeSeriesBlob timeSeriesBlob = this.timeSeriesBlob;
        if (timeSeriesBlob.isLoadFailed()) {
            blobLoadingFailed = true;
            if (this.timeSeriesBlob.getExpiryTime() <= System.currentTimeMillis()) return null;
            else
                throw new IOException("Blob load failed " + timeSeriesBlob);
        }
        // Index of this group and ensemble member within the blob; it is used for both the cached
        // lookup and the loader.
        int index = timeSeriesBlob.getIndex(timeSeriesGroup, ensembleMember);
        bytes = timeSeriesBlob.getBytes(index);
        if (bytes != null) return bytes;
        try {
            // Tells the loader whether this is the event dispatch thread and whether it may block.
            bytes = timeSeriesBlobs.getBytes(timeSeriesBlob, index, ThreadUtils.isEventDispatchThread(), nonBlocking);
            if (bytes != null) return bytes;
            // Here the failure throws whatever the expiry, unlike the earlier checks.
            if (timeSeriesBlob.isLoadFailed()) {
                blobLoadingFailed = true;
                throw new IOException("Blob load failed " + timeSeriesBlob);
            }
            // Blocking calls throw, with a distinct message when the blob has expired;
            // non-blocking calls get an empty array.
            if (!nonBlocking) {
                if (timeSeriesBlob.getExpiryTime() <= System.currentTimeMillis()) throw new IOException("Reloading bytes failed, blob is expired");
                throw new IOException("Reloading bytes failed");
            } else return Clasz.bytes.emptyArray();
        } catch (DataStoreException e) {
            blobLoadingFailed = true;
            throw new IOException(e.getMessage(), e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Cheap hash reject first. Equality ignores the pinned bytes, and hashCode uses only the
        // blob and the group, both also compared, so the two stay consistent.
        if (hashCode() != o.hashCode()) return false;
        if (TimeSeriesBlobResource.class != o.getClass()) return false;
        return equals((TimeSeriesBlobResource) o);
    }

    /**
     * Also requires equal ensemble members, with null allowed on both sides, and the very same
     * TimeSeriesBlobs instance.
     */
    public boolean equals(TimeSeriesBlobResource obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (this.hashCode() != obj.hashCode()) return false;
        if (!this.timeSeriesBlob.equals(obj.timeSeriesBlob)) return false;
        if (!this.timeSeriesGroup.equals(obj.timeSeriesGroup)) return false;
        if (!Objects.equals(this.ensembleMember, obj.ensembleMember)) return false;
        if (this.timeSeriesBlobs != obj.timeSeriesBlobs) return false;
        return true;
    }

    /**
     * Example: blob hash 2 and group hash 5 give 31 * 2 + 5 = 67; resources that differ only in
     * ensemble member share a hash but are not equal.
     */
    @Override
    public int hashCode() {
        return 31 * timeSeriesBlob.hashCode() + timeSeriesGroup.hashCode();
    }
}
