/*
 * Rewrites every stored time series blob into a gzip-compressed form and moves coverage data into
 * separate segment columns. covertAllBlobs scans all rows on the caller's thread, and convertBlob
 * with convertSubBlobs rebuilds each row's sub-blobs. compressBlob then gzips each rebuilt row on
 * a four-thread pool. Results are collected in batches and written by writePendingConvertBlobs as
 * one batched UPDATE into the blob, a, b and c columns and the two ratio columns. Those columns
 * must already exist, as createAZColumns makes them. close shuts the pool down after use.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.tables.TimeSeriesTable;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.ByteSize;
import nl.ixvodex.util.CloseableCompletionService;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.MemoryBytesSegmentResource;
import nl.ixvodex.util.MemoryBytesSegmentsOutput;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.ReusableGZipOutputStream;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.ChunkedByteArrayInputStream;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStepUtils;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TimeSeriesBlobGzAndSegmentsConverter implements AutoCloseable {
	private static final Logger log = LogManager.getLogger();
	/**
	 * A flush happens once more than this many compress tasks are pending.
	 */
	private static final int MAX_BATCH_COUNT = 100;
	/**
	 * 20 MiB (20,971,520 bytes) of estimated memory held by pending tasks, another flush trigger.
	 */
	private static final int MAX_PENDING_CONVERTED_BLOB_BYTES = 20 * 1024 * 1024;
	private final DataStore dataStore;
	/**
	 * Sum of the original sizes of blobs chosen for conversion, updated on the scan thread only.
	 */
	private long oldByteCount = 0;
	/**
	 * Atomic because the compress threads add to it concurrently.
	 */
	private final AtomicLong newByteCount = new AtomicLong(0);
	private int rowCount = 0;
	private int currentRow = 0;
	/**
	 * SQL type of column a, read in covertAllBlobs and used to bind NULL into unused segment
	 * columns; -1 until then.
	 */
	private int azColumnType = -1;
	private long lastProgressLogMessageTime = 0;
	/**
	 * Reusable array passed for scalar or sample groups when unmarshalling coverage bytes.
	 */
	private final TimeSeriesArray blobBufferArray = new TimeSeriesArray<>(TimeSeriesHeader.NONE);
	private final ThreadPoolExecutor gzExecutorService;
	/**
	 * Replaced after every flush, so it is not final.
	 */
	private CloseableCompletionService<ConvertedBlob> gzCompletionService;
	private final ExtendedDataSource dataSource;
	/**
	 * Estimated bytes held by tasks of the current batch; reset to 0 after each flush.
	 */
	private long pendingConvertedByteCount;

	public TimeSeriesBlobGzAndSegmentsConverter(final DataStore dataStore) {
		// Four fixed threads with an unbounded queue, so submit never blocks; the flush thresholds
		// are what keep memory bounded.
		this.gzExecutorService = new ThreadPoolExecutor(4, 4, 0L, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<>(), createLoadSegmentThreadFactory());
		this.gzCompletionService = new CloseableCompletionService<>(gzExecutorService, true);
		this.dataStore = dataStore;
		dataSource = dataStore.getDataSource();
	}

	/**
	 * The completion service is closed before the pool; shutdown lets queued tasks run but does
	 * not wait for them.
	 */
	@Override
	public void close() throws Exception {
		gzCompletionService.close();
		gzExecutorService.shutdown();
	}

	/**
	 * Builds CompressThread instances because compressBlob casts the current thread to that type.
	 * They are daemon threads with slightly lowered priority, numbered from 1.
	 */
	private static ThreadFactory createLoadSegmentThreadFactory() {
		final AtomicInteger i = new AtomicInteger(1);
		return r -> {
			Thread t = new CompressThread(DataStore.THREAD_GROUP, r,
					"_compress converted blobs" + i.getAndIncrement());
			t.setPriority(Thread.NORM_PRIORITY - 1);
			t.setDaemon(true);
			return t;
		};
	}

	/**
	 * Returns true only if compressed output was produced by this instance; it returns false
	 * without scanning when the region config has errors.
	 */
	public boolean covertAllBlobs() throws Exception {
		// Load config
		final RegionConfig regionConfig = dataStore.getConfig().unmarshalRegionConfig();
		// Under unit tests the config error check is bypassed.
		if (!SystemUtils.isUnitTestRunning() && regionConfig.hasError()) {
			log.error("Config.Error: Cannot convert blobs when there is an error in the " +
					"region config. See previous Config.Error messages");
			return false;
		}
		final RegionLocations locations = regionConfig.getLocations();

		// Convert blobs
		final TimeSeriesBlobs blobs = dataStore.getRuns().getTimeSeriesBlobs();
		rowCount = dataStore.getRuns().getTimeSeriesBlobs().getIndexedBlobCount();
		currentRow = 0;
		lastProgressLogMessageTime = System.currentTimeMillis();
		// The always-false condition returns no rows but still exposes the column metadata.
		azColumnType = dataSource.parse("SELECT a FROM TimeSeries WHERE 1=2", r -> r.getMetaData().getColumnType(1));
		log.printf(Level.INFO, "Start converting all %s  time series blobs", rowCount);
		blobs.scanFull(TimeSeriesQueries.ALL, (seqNr, rowId, blob, stream, scanBuffer, busyLock) ->
				convertBlob(blob, stream, busyLock, locations, blobs), true);

		// Writes whatever the last, partial batch produced.
		writePendingConvertBlobs(gzCompletionService.takeAll());

		// The azConverting column is only removed on an embedded database.
		if(dataSource.isEmbedded() && dataSource.getTableMetaData("TimeSeries").containsColumn("azConverting"))
			dataSource.commit("ALTER TABLE TimeSeries DROP COLUMN azConverting");

		// The logged figure is the size reduction: 1000 old and 300 new bytes give 100 - 30 = 70%;
		// Math.max avoids division by zero when nothing was converted.
		log.printf(Level.INFO, "Finished converting time series blobs from %s to %s, -%s%%",
				ByteSize.toString(oldByteCount), ByteSize.toString(newByteCount.get()), 100 - newByteCount.get() * 100 / Math.max(1, oldByteCount));

		return newByteCount.get() > 0;
	}

	public long getNewByteCount() {
		return newByteCount.get();
	}

	/**
	 * Each ALTER runs separately with errors only logged, so an existing column does not stop the
	 * others. Adds the two ratio columns and 26 columns a to z, of which this class writes a, b
	 * and c.
	 */
	public static void createAZColumns(final ExtendedDataSource dataSource) {
		ExceptionUtils.logOnError(() -> dataSource.commit("ALTER TABLE TimeSeries ADD " +
				"blobGZipCompressionRatio TINYINT DEFAULT 0 NOT NULL"));
		ExceptionUtils.logOnError(() -> dataSource.commit("ALTER TABLE TimeSeries ADD " +
				"azGZipCompressionRatio TINYINT DEFAULT 0 NOT NULL"));
		for (char columnName = 'a'; columnName <= 'z'; columnName++) {
			final String aColumnName = columnName + "";
			final String finalAColumnName = aColumnName;
			ExceptionUtils.logOnError(() -> dataSource.commit("ALTER TABLE TimeSeries ADD " +
					finalAColumnName + " LONG VARBINARY"));
		}
	}

	public static void dropAZColumns(final ExtendedDataSource dataSource) {
		ExceptionUtils.logOnError(() -> dataSource.commit("ALTER TABLE TimeSeries DROP COLUMN " +
				"blobGZipCompressionRatio"));
		ExceptionUtils.logOnError(() -> dataSource.commit("ALTER TABLE TimeSeries DROP COLUMN " +
				"azGZipCompressionRatio"));
		for (char columnName = 'a'; columnName <= 'z'; columnName++) {
			final String aColumnName = columnName + "";
			final String finalAColumnName = aColumnName;
			ExceptionUtils.logOnError(() -> dataSource.commit("ALTER TABLE TimeSeries DROP COLUMN " +
					finalAColumnName));
		}
	}

	public static void addAzConvertingColumn(final ExtendedDataSource dataSource) {
		ExceptionUtils.logOnError(() -> dataSource.commit("ALTER TABLE TimeSeries ADD azConverting BIT DEFAULT 0 NOT NULL"));
	}

	/**
	 * currentRow counts every scanned row, skipped or not, so progress follows the scan position.
	 * A nonzero ratio means the row was already converted, and rows without a stream, one byte or
	 * less, or a modifier group are left alone.
	 */
	private void convertBlob(final TimeSeriesBlob blob, final InputStream stream, final AutoLock busyLock,
						final RegionLocations locations, final TimeSeriesBlobs blobs) {
		++currentRow;
		if (stream == null) return;
		if (blob.getSize() <= 1) return;
		if (blob.getBlobGZipCompressionRatio() != 0) return;	// Already compressed
		if (blob.getAverageSegmentsGZipCompressionRatio() != 0) return; // Already compressed
		final TimeSeriesGroup group = blob.getTimeSeriesGroup();
		if (group.isModifier()) return;

		oldByteCount += blob.getSize();

		try { blob.loadBytes(stream, TimeSeriesQueries.ALL,
				-1, true, busyLock);
		} catch (final IOException e) { log.error(e.getMessage(), e); return; }

		if(!blob.containsMarshalledArray()) return;
		final Ensemble ensembles = blob.getEnsembleMembers();
		final TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();
		// One slot per ensemble member × series pair, in the same order convertSubBlobs fills
		// them.
		final byte[][] compactedPackedBytes = new byte[ensembles.size() * timeSeriesGroup.size()][];
		final BytesSegmentResourceWrapper[] segmentResources
				= new BytesSegmentResourceWrapper[ensembles.size() * timeSeriesGroup.size()];

		// The row is replaced only when every sub-blob converted; otherwise it stays untouched in
		// the table.
		if (convertSubBlobs(blob, locations, blobs, compactedPackedBytes, segmentResources)) {
			final TimeSeriesBlob replacementBlob = blob.newBytes(compactedPackedBytes);
			gzCompletionService.submit(() -> compressBlob(replacementBlob, segmentResources));
			// MemorySizeUtils gives an estimate of the memory the queued task keeps alive; it
			// feeds the 20 MiB flush trigger.
			pendingConvertedByteCount += MemorySizeUtils.sizeOf(compactedPackedBytes)
					+ MemorySizeUtils.sizeOf(segmentResources);
			writePendingBlobsWhenNeeded();
		}

		// Logs progress at most once every 10 seconds, using integer percentages.
		if (System.currentTimeMillis() - lastProgressLogMessageTime > 10 * 1000) {
			lastProgressLogMessageTime = System.currentTimeMillis();
			log.printf(Level.INFO, "Progress time series blob conversion %d%% (%d / %d)", currentRow * 100 / rowCount, currentRow, rowCount);
		}
	}

	/**
	 * Once more than 100 tasks or more than 20 MiB are pending, all results are collected and
	 * written. A write failure is only logged, and the scan continues with a fresh service.
	 */
	private void writePendingBlobsWhenNeeded() {
		if (gzCompletionService.submitCount() <= MAX_BATCH_COUNT
				&& pendingConvertedByteCount <= MAX_PENDING_CONVERTED_BLOB_BYTES) return;
		try {
			writePendingConvertBlobs(gzCompletionService.takeAll());
		} catch (final Exception e) {
			log.error(e.getMessage(), e);
		}
		gzCompletionService.close();
		gzCompletionService = new CloseableCompletionService<>(gzExecutorService, true);
		pendingConvertedByteCount = 0;
	}

	/**
	 * Fills both arrays at flattened index i and returns false on the first unknown location,
	 * missing bytes, failed unmarshal or exception. Non-coverage bytes and coverage payloads of 8
	 * bytes or fewer are kept unchanged. Larger coverage payloads are unmarshalled and marshalled
	 * again, with their segments captured in segmentResources.
	 */
	private boolean convertSubBlobs(final TimeSeriesBlob blob, final RegionLocations locations,
								 final TimeSeriesBlobs blobs, final byte[][] compactedPackedBytes,
								 final BytesSegmentResourceWrapper[] segmentResources) {
		final Ensemble ensembles = blob.getEnsembleMembers();
		final TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();
		int i = 0;
		for (int j = 0, size = ensembles.size(); j < size; j++) {
			final EnsembleMember ensemble = ensembles.get(j);
			for (int k = 0, timeSeriesCount = timeSeriesGroup.size(); k < timeSeriesCount; k++, i++) {
				final TimeSeriesGroup group = timeSeriesGroup.get(k);
				final Location location = locations.get(group.getLocationId());
				if(location == null) return false;
				final Geometry geometry = getDefaultGeometry(location,
						group.getValueType());
				final byte[] bytes = blob.getBytes(i);
				if (bytes == null) {
					log.error("No bytes for " + blob + ";" + group);
					return false;
				}

				// Convert bytes to segment representation
				if (timeSeriesGroup.getArrayType() != TimeSeriesArray.Type.COVERAGE) compactedPackedBytes[i] = bytes;
				else try {
					if(bytes.length <= 8) compactedPackedBytes[i] = bytes;
					else {
						final TimeSeriesArray segmentArray = blob.toTimeSeriesArray(group,
								ensemble, TimeStepUtils.decode(timeSeriesGroup.getEncodedTimeStep()), geometry,
								blobs, bytes, timeSeriesGroup.isScalarOrSample() ? blobBufferArray
										: null, Period.ANY_TIME, TaskRunDescriptor.NONE);
						if (segmentArray == null) return false;

						// Convert back to bytes
						final MemoryBytesSegmentsOutput segmentOutput = new MemoryBytesSegmentsOutput();
						// The second argument is true when no geometry was found for the location.
						compactedPackedBytes[i] = segmentArray.marshal(false, geometry==null, segmentOutput);
						final MemoryBytesSegmentResource resource = segmentOutput.toSegmentResource();
						// A slot stays null when marshalling produced no segment resource.
						segmentResources[i] = resource == null ? null : new BytesSegmentResourceWrapper(resource);
					}
				} catch (final Exception e) {
					log.error(e.getMessage() + " for " + blob + ";" + ensemble + ";" + group, e);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Uses the location's geometry at the current time, then the parent's; returns null when there
	 * is no parent or the parent has none either.
	 */
	private static Geometry getDefaultGeometry(final Location location, final TimeSeriesValueType valueType) {
		Geometry geometry = location.getDefaultGeometry(valueType, System.currentTimeMillis());
		if (geometry != null) return geometry;
		final Location parent = location.getParentLocation();
		if (parent == Location.NONE) return null;
		return parent.getDefaultGeometry(valueType, System.currentTimeMillis());
	}

	/**
	 * Runs on a pool thread. It prefixes the segment info, gzips the packed bytes and the segments
	 * with the thread's reusable stream, and adds the result size to newByteCount. Any failure is
	 * logged and yields null, which the writer skips.
	 */
	private ConvertedBlob compressBlob(final TimeSeriesBlob replacementBlob,
									   final BytesSegmentResourceWrapper[] segmentResources) {
		try {
			final TimeSeriesBlobUnsavedSegments unSavedSegments = new TimeSeriesBlobUnsavedSegments(segmentResources);

			replacementBlob.prefixBytesWithSegmentInfoWhenNotAlreadyDone(unSavedSegments);

			final byte[][] compactedPackedBytes = replacementBlob.getPackedBytes();
			// Safe cast only because the pool's thread factory creates CompressThread instances.
			final CompressThread compressThread = (CompressThread) Thread.currentThread();


			final ChunkedByteArrayInputStream reusableBlobBuffer = TimeSeriesTable.compressPackedBytes(true, compactedPackedBytes,
					compressThread.reusableGZipOutputStream);

			// Percentage saved: 1000 packed bytes compressed to 250 give 100 - 25 = 75, stored as
			// a byte in a TINYINT column.
			final byte blobGZIPCompressionRatio = (byte) (100L - reusableBlobBuffer.size() * 100L
					/ ByteArrayUtils.countElements(compactedPackedBytes));
			final InputStream[] compressSegments = unSavedSegments.compressSegments(compressThread.reusableGZipOutputStream);
			final long compressedSize = reusableBlobBuffer.size() + unSavedSegments.getCompressedSize();
			newByteCount.addAndGet(compressedSize);

			return new ConvertedBlob(replacementBlob.getRowId(), reusableBlobBuffer,
					compressSegments, blobGZIPCompressionRatio, unSavedSegments.getAverageGZIPCompressionRatio());
		} catch (final Exception e) {
			log.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * All results of one batch go through one prepared statement with a single executeBatch and
	 * commit. Null results are skipped, as are rows with more than three segments, since only a, b
	 * and c are bound.
	 */
	private void writePendingConvertBlobs(final List<ConvertedBlob> blobs) throws Exception {
		if (blobs.isEmpty()) return;
		dataSource.execute("UPDATE TimeSeries SET " +
				"blobGZipCompressionRatio = ?, " +
				"azGZipCompressionRatio = ?, " +
				"blob = ?, " +
				"a = ?, " +
				"b = ?, " +
				"c = ?  " +
				"WHERE [globalRowId][localIntId]=?", (Consumer<ExtendedPreparedStatement>) statement -> {
			for (final ConvertedBlob blob : blobs) {
				if(blob == null) continue;
				if (blob.compressedSegments.length > 3) {
					log.printf(Level.WARN, "Blob %d can not be converted, too many segments %d",
							blob.rowId, blob.compressedSegments.length);
					continue;
				}
				statement.setByte("blobGZipCompressionRatio", blob.blobGZipCompressionRatio);
				statement.setByte("azGZipCompressionRatio", blob.azGZIPCompressionRatio);
				statement.setBinaryStream("blob", blob.compactedPackedBytes);
				setBinaryStream(statement, blob.compressedSegments, 'a');
				setBinaryStream(statement, blob.compressedSegments, 'b');
				setBinaryStream(statement, blob.compressedSegments, 'c');
				statement.setLong(statement.findParameter("localIntId", "globalRowId"), blob.rowId);
				FewsSqlUtils.addUpdateBatch(statement);
			}

			statement.executeBatch();
			FewsSqlUtils.commit(statement);
		});
	}

	/**
	 * The column letter maps to segment index c - 'a'. With two segments, a and b get streams and
	 * c is bound as NULL using azColumnType.
	 */
	private void setBinaryStream(final ExtendedPreparedStatement statement, final InputStream[] segmentStreams,
								 final char c) throws SQLException {
		if (c - 'a' >= segmentStreams.length)
			statement.setNull(Character.toString(c), azColumnType);
		else {
			final InputStream blobBufferInputStream = segmentStreams[c - 'a'];
			statement.setBinaryStream(Character.toString(c), blobBufferInputStream);
		}
	}

	/**
	 * Compressed output of one row, keyed by its row id, ready to bind into the UPDATE.
	 */
	private static final class ConvertedBlob {
		private final long rowId;
		private final ChunkedByteArrayInputStream compactedPackedBytes;
		private final InputStream[] compressedSegments;
		private final byte blobGZipCompressionRatio;
		private final byte azGZIPCompressionRatio;

		private ConvertedBlob(final long rowId, final ChunkedByteArrayInputStream bytes,
							  final InputStream[] compressedSegments,
							  final byte blobGZipCompressionRatio, final byte azGZIPCompressionRatio){
			this.rowId = rowId;
			this.compactedPackedBytes = bytes;
			this.compressedSegments = compressedSegments;
			this.blobGZipCompressionRatio = blobGZipCompressionRatio;
			this.azGZIPCompressionRatio = azGZIPCompressionRatio;
		}
	}

	/**
	 * Each thread creates one ReusableGZipOutputStream when it starts, reuses it for every task it
	 * runs and disposes it when it ends. An IOException from creating the stream is rethrown
	 * unchecked.
	 */
	private static final class CompressThread extends Thread {
		private ReusableGZipOutputStream reusableGZipOutputStream = null;
		private CompressThread(final ThreadGroup group, final Runnable r, final String name) {
			super(group, r, name);
		}
		@Override
		public void run() {
			try {
				reusableGZipOutputStream = new ReusableGZipOutputStream();
				super.run();
			} catch (IOException e) {
				throw new RuntimeException(e);
			} finally {
				reusableGZipOutputStream.dispose();
			}
		}
	}
}
