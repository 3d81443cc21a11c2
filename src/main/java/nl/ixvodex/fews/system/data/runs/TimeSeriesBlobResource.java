/*
 * Exposes the bytes of one time series group within a blob as a Resource whose only supported read
 * is getBytes. getBytes tries, in order, preset non-expirable bytes, a remembered failure, the
 * blob's own failed flag, bytes already held by the blob, and finally a load through the blobs
 * collection bracketed by reference counter increment and decrement. Whenever loading fails but
 * the blob has already expired, it returns null instead of throwing.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.IOException;
import java.io.InputStream;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.util.Resource;

public final class TimeSeriesBlobResource implements Resource {

    private TimeSeriesBlob timeSeriesBlob;
	private TimeSeriesGroup timeSeriesGroup;
	private TimeSeriesBlobs timeSeriesBlobs;

	/**
	 * When set, getBytes returns this array directly without consulting the blob.
	 */
	private byte[] nonExpirableBytes = null;
	/**
	 * Set once any load fails, after which getBytes never tries loading again.
	 */
	private boolean blobLoadingFailed = false;

    public TimeSeriesBlobResource(final TimeSeriesBlob timeSeriesBlob, final TimeSeriesGroup timeSeriesGroup, final TimeSeriesBlobs timeSeriesBlobs) {
        this.timeSeriesBlob = timeSeriesBlob;
		this.timeSeriesGroup = timeSeriesGroup;
		this.timeSeriesBlobs = timeSeriesBlobs;
    }

	public void setNonExpirableBytes(final byte[] nonExpirableBytes) {
		this.nonExpirableBytes = nonExpirableBytes;
	}

	/**
	 * Not supported, use getBytes
	 */
	public InputStream createInputStream() {
		throw new UnsupportedOperationException("use getBytes()");
	}

	/**
	 * Not supported, use getBytes and check for null
	 */
	public long size() {
		throw new UnsupportedOperationException("use getBytes()");
	}

	public byte[] getBytes() throws IOException {
		byte[] res;

		//shortcut for non-expirable blobs that one way or another are in memory already
		final byte[] nonExpirableBytes = this.nonExpirableBytes;
		if (nonExpirableBytes != null) return nonExpirableBytes;

		//another shortcut if the blob failed to load before we don't bother trying again
		if (blobLoadingFailed) {
			// An expiry time at or before now means the data is gone by design, so null is
			// returned instead of an error.
			if (timeSeriesBlob.getExpiryTime() <= System.currentTimeMillis()) return null;
			throw new IOException("Blob load failed " + timeSeriesBlob);
		}

		TimeSeriesBlob temp = timeSeriesBlob;
		if (timeSeriesBlob.isLoadFailed()) {
			blobLoadingFailed = true;
			if (timeSeriesBlob.getExpiryTime() <= System.currentTimeMillis()) return null;
			throw new IOException("Blob load failed " + temp);
		}

		res = temp.getBytes(temp.getIndex(timeSeriesGroup));
		if (res != null) return res;

		try {
			// The counter call may return a different blob instance or null; the returned one is
			// used for loading and stored for later calls.
			temp = timeSeriesBlobs.incrementReferenceCounter(temp);
			try {
				if (temp == null) {
					if (timeSeriesBlob.getExpiryTime() <= System.currentTimeMillis()) return null;
					throw new DataStoreException("Blob no longer in database " + timeSeriesBlob);
				}

				res = timeSeriesBlobs.getBytes(temp, temp.getIndex(timeSeriesGroup));
				if (res == null) {
					if (timeSeriesBlob.getExpiryTime() <= System.currentTimeMillis()) return null;
					throw new DataStoreException("Blob no longer in database " + timeSeriesBlob);
				}

				timeSeriesBlob = temp; //save the reference blob for future access
				return res;
			} finally {
				// Runs on every exit path, including the early returns and the throws above.
				timeSeriesBlobs.decrementReferenceCounter(new TimeSeriesBlob[] {temp});
			}
		} catch (DataStoreException e) {
			blobLoadingFailed = true;
			throw new IOException(e.getMessage(), e);
		}
	}

    public String getLocation() {
		return "Local int id " + timeSeriesBlob.getLocalIntId();
	}

	public boolean equals(final Object o) {
		if (this == o) return true;
		if (o == null) return false;
		// Comparing hash codes first is a cheap filter before the exact class check.
		if (hashCode() != o.hashCode()) return false;
		if (TimeSeriesBlobResource.class != o.getClass()) return false;
		return equals((TimeSeriesBlobResource)o);
	}

	public boolean equals(final TimeSeriesBlobResource o) {
		if (this == o) return true;
		if (o == null) return false;
		if (hashCode() != o.hashCode()) return false;
		if (!timeSeriesBlob.equals(o.timeSeriesBlob)) return false;
		if (!timeSeriesGroup.equals(o.timeSeriesGroup)) return false;
		// The blobs collection is compared by identity and is left out of hashCode.
		if (timeSeriesBlobs != o.timeSeriesBlobs) return false;
		return true;
	}

	public int hashCode() {
		return 31 * timeSeriesBlob.hashCode() + timeSeriesGroup.hashCode();
	}
}
