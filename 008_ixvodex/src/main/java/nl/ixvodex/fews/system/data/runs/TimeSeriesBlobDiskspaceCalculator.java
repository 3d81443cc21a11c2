/*
 * Estimates the disk space taken by a set of time series blob rows: the row size without the blob
 * plus the blob's compressed size, plus the external segment storage of blobs that have one. Blobs
 * whose segment compression ratio is positive and whose group is not a modifier are loaded in
 * chunks. Each sub-blob is then unmarshalled so its segments can be measured.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;

/**
 * Depends on the TimeSeriesBlobs store, the cache it loads through and the region locations, all
 * supplied by the caller.
 */
public final class TimeSeriesBlobDiskspaceCalculator {

	private final TimeSeriesBlobs blobs;
	private final TimeSeriesBlobsCache cache;
	private final RegionLocations locations;

	public TimeSeriesBlobDiskspaceCalculator(final TimeSeriesBlobs blobs, final TimeSeriesBlobsCache cache, final RegionLocations locations) {
		this.blobs = blobs;
		this.cache = cache;
		this.locations = locations;
	}

	/**
	 * The parameter shadows the field of the same name, so the store is always reached through
	 * this.blobs. The base sum covers every blob; only the filtered ones also add segment space.
	 */
	public long calculate(final TimeSeriesBlob[] blobs) throws DataStoreException {
		long diskspace = 0;
		for (final TimeSeriesBlob blob : blobs) diskspace += blob.getDatabaseRowSizeWithoutBlob() + blob.getCompressedSize();

		// A zero segment ratio marks a blob without separate segments, so it only counts its row
		// and blob size.
		final TimeSeriesBlob[] filteredBlobs = TimeSeriesBlob.clasz.newArrayFromWhere(blobs,
				blob -> blob.getAverageSegmentsGZipCompressionRatio() > 0 && !blob.getTimeSeriesGroup().isModifier());
		if (filteredBlobs.length == 0) return diskspace;

		// Loads blob bytes in groups of about 10 MiB (10,485,760 bytes) so that a large selection
		// is not loaded at once.
		for (final TimeSeriesBlob[] chunk : TimeSeriesBlob.toDatabaseChunks(filteredBlobs, 10 * 1024 * 1024)) {
			this.blobs.load(chunk, TimeSeriesQueries.ALL, this.cache);
			for (final TimeSeriesBlob blob : chunk) {
				final TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();

				final Ensemble ensembles = blob.getEnsembleMembers();
				// Flattened sub-blob index over member × series; with 3 series, member 1 series 0
				// gives i = 3.
				int i = 0;
				for (int j = 0, size = ensembles.size(); j < size; j++) {
					final EnsembleMember ensemble = ensembles.get(j);
					for (int k = 0, timeSeriesCount = timeSeriesGroup.size(); k < timeSeriesCount; k++, i++) {
						final TimeSeriesGroup group = timeSeriesGroup.get(k);
						final Location location = this.locations.get(group.getLocationId());
						// The geometry is taken at time 0 and is null for a location missing from
						// the region config.
						final Geometry geometry = location == null ? null : location.getDefaultGeometry(group.getValueType(), 0);
						final byte[] bytes = blob.getBytes(i);
						if (bytes != null) {
							final TimeStep step = TimeStepUtils.decode(timeSeriesGroup.getEncodedTimeStep());
							// Payloads of 8 bytes or fewer are skipped and add no segment space.
							if (bytes.length > 8) {
								final TimeSeriesArray segmentArray = blob.toTimeSeriesArray(group, ensemble, step,
										geometry, this.blobs, bytes, null, Period.ANY_TIME, TaskRunDescriptor.NONE);
								if (segmentArray != null) diskspace += TimeSeriesUtils.getBytesSegmentsDiskspace(segmentArray, 0, segmentArray.size());
							}
						}
					}
				}
			}
		}
		return diskspace;
	}
}
