/*
 * Serves the bytes of one group's entry in a TimeSeriesBlob. It takes them from bytes pinned
 * through setNonExpirableBytes, then from the blob's own cache, and only then loads them through
 * the shared TimeSeriesBlobs. A load failure is remembered in blobLoadingFailed, so later calls
 * skip loading: they return null once the blob's expiry time has passed and throw IOException
 * otherwise. Equality is based on the blob, the group and the identity of the TimeSeriesBlobs.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.IOException;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.util.ByteArrayResource;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.ThreadUtils;

final class TimeSeriesBlobResource implements ByteArrayResource {

    private final TimeSeriesBlob timeSeriesBlob;
    private final TimeSeriesGroup timeSeriesGroup;
    private final TimeSeriesBlobs timeSeriesBlobs;

    private byte[] nonExpirableBytes = null;
    private boolean blobLoadingFailed = false;

    TimeSeriesBlobResource(TimeSeriesBlob timeSeriesBlob, TimeSeriesGroup timeSeriesGroup,
                           TimeSeriesBlobs timeSeriesBlobs) {
        this.timeSeriesBlob = timeSeriesBlob;
        this.timeSeriesGroup = timeSeriesGroup;
        this.timeSeriesBlobs = timeSeriesBlobs;
    }

    public void setNonExpirableBytes(byte[] nonExpirableBytes) {
        this.nonExpirableBytes = nonExpirableBytes;
    }

    public byte[] getBytesNonBlocking() {
        try {
            return getBytes(true);
        } catch (IOException e) {
            return null;
        }
    }

    public byte[] getBytes() throws IOException {
        return getBytes(false);
    }

    public byte[] getBytes(boolean nonBlocking) throws IOException {
        byte[] nonExpirableBytes = this.nonExpirableBytes;
        if (nonExpirableBytes != null) return nonExpirableBytes;

        if (blobLoadingFailed) {
            if (timeSeriesBlob.getExpiryTime() <= VirtualTime.currentTimeMillis()) return null;
            throw new IOException("Blob load failed " + timeSeriesBlob);
        }
        TimeSeriesBlob timeSeriesBlob = this.timeSeriesBlob;
        if (this.timeSeriesBlob.isLoadFailed()) {
            this.blobLoadingFailed = true;
            if (timeSeriesBlob.getExpiryTime() <= VirtualTime.currentTimeMillis()) return null;
            throw new IOException("Blob load failed " + timeSeriesBlob);
        }

        // The group's index within the blob selects the entry, and bytes the blob already holds
        // are returned without loading.
        int index = timeSeriesBlob.getIndex(timeSeriesGroup);
        byte[] res = timeSeriesBlob.getBytes(index);
        if (res != null) return res;

        try {
            // Also tells the loader whether the call runs on the event dispatch thread. The blob's
            // failure flag is checked again after loading, and a failure at this point throws
            // without the expiry check.
            res = timeSeriesBlobs.getBytes(timeSeriesBlob, index, ThreadUtils.isEventDispatchThread(), nonBlocking);
            if (this.timeSeriesBlob.isLoadFailed()) {
                this.blobLoadingFailed = true;
                throw new IOException("Blob load failed " + timeSeriesBlob);
            }
            // A blocking call returns the result as is, even null; a non-blocking call that got
            // nothing returns an empty array instead of null.
            if (res != null || !nonBlocking) return res;
            return ByteArrayUtils.EMPTY_ARRAY;
        } catch (DataStoreException e) {
            // A DataStoreException also counts as a load failure, so later calls stop trying to
            // load.
            this.blobLoadingFailed = true;
            throw new IOException(e.getMessage(), e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Comparing hash codes first rejects most mismatches before the exact class check.
        if (hashCode() != o.hashCode()) return false;
        if (TimeSeriesBlobResource.class != o.getClass()) return false;
        return equals((TimeSeriesBlobResource) o);
    }

    public boolean equals(TimeSeriesBlobResource o) {
        if (this == o) return true;
        if (o == null) return false;
        if (hashCode() != o.hashCode()) return false;
        if (!timeSeriesBlob.equals(o.timeSeriesBlob)) return false;
        if (!timeSeriesGroup.equals(o.timeSeriesGroup)) return false;
        // TimeSeriesBlobs is compared by identity and is left out of hashCode, which combines only
        // the blob and the group.
        if (timeSeriesBlobs != o.timeSeriesBlobs) return false;
        return true;
    }

    @Override
    public int hashCode() {
        return 31 * timeSeriesBlob.hashCode() + timeSeriesGroup.hashCode();
    }
}
