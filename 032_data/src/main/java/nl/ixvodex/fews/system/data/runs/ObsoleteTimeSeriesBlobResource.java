/*
 * Serves byte segments of one time series, for a group and ensemble member, held inside a time
 * series blob. getBytes obtains the blob bytes, either already held by the blob or fetched through
 * TimeSeriesBlobs, and remembers load failures. If the bytes are a time series array stream, the
 * segment is cut at pos directly. Otherwise pos is mapped, through the offsets and times that
 * initTimes recorded, to a coverage in a lazily parsed array, and that coverage's Floats supply
 * the segment. Equality and hashing use the blob and group, with the TimeSeriesBlobs compared by
 * identity.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.IOException;
import java.util.Arrays;

import javax.annotation.Nullable;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.util.BytesSegment;
import nl.ixvodex.util.BytesSegmentResource;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastEquals;
import nl.ixvodex.util.Floats;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

final class ObsoleteTimeSeriesBlobResource implements BytesSegmentResource, FastEquals<ObsoleteTimeSeriesBlobResource> {
	private static final Clasz<ObsoleteTimeSeriesBlobResource> clasz = Clasz.get(ObsoleteTimeSeriesBlobResource.class);
	private final TimeSeriesBlob timeSeriesBlob;
	private final TimeSeriesGroup timeSeriesGroup;
	private final EnsembleMember ensembleMember;
	private final
	@Nullable
	Geometry defaultGeometry;
	private final TimeSeriesBlobs timeSeriesBlobs;

	/**
	 * Once set, this stays set. Later getBytes calls return null if the blob has expired and
	 * otherwise throw, without trying to load again.
	 */
	private boolean blobLoadingFailed = false;
	/**
	 * These are the resource positions of the non-null coverages, in array order. getFloats
	 * binary-searches them, so they must be ascending.
	 */
	private @Nullable
	int[] offsets = null; //sorted
	private @Nullable
	long[] times = null;  //index must match offsets index
	/**
	 * Parsed once from the blob bytes by getSegmentedTimeSeriesArray and reused afterwards.
	 */
	private @Nullable
	TimeSeriesArray<?> segmentedTimeSeriesArray = null;

	ObsoleteTimeSeriesBlobResource(TimeSeriesBlob timeSeriesBlob, TimeSeriesGroup timeSeriesGroup, EnsembleMember ensembleMember, @Nullable Geometry defaultGeometry, TimeSeriesBlobs timeSeriesBlobs) {
		this.timeSeriesBlob = timeSeriesBlob;
		this.timeSeriesGroup = timeSeriesGroup;
		this.ensembleMember = ensembleMember;
		this.defaultGeometry = defaultGeometry;
		this.timeSeriesBlobs = timeSeriesBlobs;
	}

	/**
	 * Only coverage arrays are recorded; for other types offsets and times stay null. Null
	 * coverages are skipped, and the arrays are trimmed to the count kept. For example, a size-5
	 * array with null coverages at 1 and 3 leaves 3 entries, holding the times and positions of
	 * indexes 0, 2 and 4.
	 */
	void initTimes(TimeSeriesArray<?> timeSeriesArray) throws IOException { //call once with fully loaded timeseries array
		if (timeSeriesArray.getType() != TimeSeriesArray.Type.COVERAGE) return;
		offsets = new int[timeSeriesArray.size()];
		times = new long[timeSeriesArray.size()];
		int idx = 0;
		for (int arrayIdx = 0; arrayIdx < offsets.length; arrayIdx++) {
			Coverage coverage = timeSeriesArray.getCoverage(arrayIdx);
			if (coverage != null) {
				times[idx] = timeSeriesArray.getTime(arrayIdx);
				BytesSegment resourceSegment = coverage.getValues().getResourceSegment();
				assert resourceSegment != null;
				offsets[idx] = resourceSegment.getPos();
				idx++;
			}
		}
		if (idx != offsets.length) {
			this.offsets = Clasz.ints.resizeArray(offsets, idx);
			this.times = Clasz.longs.resizeArray(times, idx);
		}
	}

	/**
	 * getBytes(true) returns the shared empty array when the bytes are not available without
	 * blocking, and this identity check turns that into BytesSegment.NONE. Any IOException becomes
	 * null.
	 */
	public @Nullable
	BytesSegment getSegmentNonBlocking(int pos, int defaultSize) {
		try {
			byte[] bytes = getBytes(true);
			if (bytes == null) return null;
			if (bytes == Clasz.bytes.emptyArray()) return BytesSegment.NONE;//avoid IOException later
			// A time series array stream is addressed by raw position, so no coverage lookup is
			// needed.
			if (TimeSeriesUtils.isTimeSeriesArrayStream(bytes)) return new BytesSegment(bytes, pos, defaultSize);
			Floats floats = getFloats(pos, bytes);
			if (floats == null) return null;
			return floats.getResourceSegmentNonBlocking();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Blocking variant. In this mode getBytes never returns the empty-array sentinel, because the
	 * blocking path throws instead, and any IOException is reported as null.
	 */
	@Override
	public @Nullable
	BytesSegment getSegment(int pos, int defaultSize) {
		try {
			byte[] bytes = getBytes(false);
			if (bytes == null) return null;
			assert bytes != Clasz.bytes.emptyArray();//avoid IOException later
			if (TimeSeriesUtils.isTimeSeriesArrayStream(bytes)) return new BytesSegment(bytes, pos, defaultSize);
			Floats floats = getFloats(pos, bytes);
			if (floats == null) return null;
			return floats.getResourceSegment();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Finds the exact index of pos in offsets; a position that is not a recorded coverage start
	 * raises IOException. The time stored at that index is then looked up in the parsed array, so
	 * the coverage is chosen by time rather than by offset alone. A null coverage yields null.
	 */
	private @Nullable
	Floats getFloats(int pos, byte[] bytes) throws IOException {
		//use offsets and index to find the specific Floats to be sure which Coverage it is, not halve sure with just the offset
		int idx = Arrays.binarySearch(offsets, pos);
		ExceptionUtils.ioExceptionWhen(idx < 0, "Invalid pos %d", pos);
		TimeSeriesArray<?> timeSeriesArray = getSegmentedTimeSeriesArray(bytes);
		assert timeSeriesArray.getType() == TimeSeriesArray.Type.COVERAGE;
		@SuppressWarnings("unchecked") TimeSeriesArray<Coverage> coverages = (TimeSeriesArray<Coverage>) timeSeriesArray;
		int index = coverages.indexOfTime(times[idx]);
		Coverage coverage = coverages.getCoverage(index);
		if (coverage == null) return null;
		Floats values = coverage.getValues();
		return values;
	}

	private TimeSeriesArray<?> getSegmentedTimeSeriesArray(byte[] bytes) {
		TimeSeriesArray<?> timeSeriesArray = segmentedTimeSeriesArray;
		if (timeSeriesArray != null) return timeSeriesArray;
		// Parses from the deepest merged blob when there is one, else from this blob, over any
		// time and with no task run filter.
		TimeSeriesBlob tsb = ObjectUtils.defaultIfNull(timeSeriesBlob.getDeepestMergedBlob(), timeSeriesBlob);
		segmentedTimeSeriesArray = timeSeriesArray = tsb.toTimeSeriesArray(timeSeriesGroup, ensembleMember, defaultGeometry, timeSeriesBlobs, bytes, null, Period.ANY_TIME, TaskRunDescriptor.NONE);
		return timeSeriesArray;
	}

	/**
	 * Works through these steps in order: an earlier failure, a blob already flagged as failed,
	 * bytes already held by the blob, then a fetch through TimeSeriesBlobs. Expired failed blobs
	 * give null rather than an exception. A DataStoreException from the fetch also sets the
	 * failure flag and is rethrown as IOException.
	 */
	private @Nullable
	byte[] getBytes(boolean nonBlocking) throws IOException {
		if (blobLoadingFailed) {
			long expiryTime = timeSeriesBlob.getExpiryTime();
			if (expiryTime <= System.currentTimeMillis())
				return null;//expired, no way to determine if data existed in the blob
			throw new IOException(String.format("Blob load failed %s", timeSeriesBlob));
		}
		TimeSeriesBlob tsb = timeSeriesBlob;
		if (timeSeriesBlob.isLoadFailed()) {
			blobLoadingFailed = true;
			long expiryTime = timeSeriesBlob.getExpiryTime();
			if (expiryTime <= System.currentTimeMillis())
				return null;//expired, no way to determine if data existed in the blob
			throw new IOException(String.format("Blob load failed %s", tsb));
		}
		int index = tsb.getIndex(timeSeriesGroup, ensembleMember);
		byte[] bytes = tsb.getBytes(index);
		if (bytes != null) return bytes;
		try {
			bytes = timeSeriesBlobs.getBytes(tsb, index, nonBlocking);
			if (bytes != null) return bytes;
			if (timeSeriesBlob.isLoadFailed()) {
				blobLoadingFailed = true;
				throw new IOException(String.format("Blob load failed %s", tsb));
			}
			// A blocking fetch without bytes is always an error; the message differs when the blob
			// has expired.
			if (!nonBlocking) {
				ExceptionUtils.ioExceptionWhen(timeSeriesBlob.getExpiryTime() <= System.currentTimeMillis(), "Reloading bytes failed, blob is expired");
				// a blocking reload is expected to return bytes
				throw new IOException("Reloading bytes failed");
			}
			// Shared empty instance; getSegmentNonBlocking recognises it by identity.
			return Clasz.bytes.emptyArray();//nonBlocking
		} catch (DataStoreException e) {
			blobLoadingFailed = true;
			throw new IOException(e.getMessage(), e);
		}
	}

	public boolean isInlined() {
		return true;
	}

	@Override
	public boolean equals(@Nullable final Object obj) {
		return obj instanceof ObsoleteTimeSeriesBlobResource && fastEquals((ObsoleteTimeSeriesBlobResource) obj);
	}

	@Override
	public boolean fastEquals(@Nullable final ObsoleteTimeSeriesBlobResource that) {
		if (this == that) return true;
		if (that == null) return false;
		// The cheap hash comparison runs first, so that differing objects are rejected before the
		// fastEquals calls on blob and group.
		if (hashCode() != that.hashCode()) return false;
		if (!timeSeriesBlob.fastEquals(that.timeSeriesBlob)) return false;
		if (!timeSeriesGroup.fastEquals(that.timeSeriesGroup)) return false;
		if (timeSeriesBlobs != that.timeSeriesBlobs) return false;
		return true;
	}

	@Override
	public int hashCode() {
		int result = timeSeriesBlob.hashCode();
		result = 31 * result + timeSeriesGroup.hashCode();
		return result;
	}

	/**
	 * Counts only this object's shallow size, and 0 when it was already counted, so the blob,
	 * group and cached arrays are not included.
	 */
	public long getMemorySize() {
		if (MemorySizeUtils.isAlreadyCounted(this)) return 0L;
		long result = clasz.getShallowMemorySize();
		return result;
	}
}
