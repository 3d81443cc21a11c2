/*
 * Exports the time series blobs listed in a LocalIntIdList as one serialized zip entry. write
 * scans the run's blob storage twice. The first pass only counts rows so the count can head the
 * entry. The second pass decodes each blob into a TimeSeries and appends it through
 * FewsArchiveWriter. The manifest, if set, is written first, and the writer is closed and
 * discarded after every export.
 */
package nl.ixvodex.fews.system.plugin.archive;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import nl.ixvodex.fews.archiveserver.gen.ZipArchive;
import nl.ixvodex.fews.master.data.forecastdata.TimeSeries;
import nl.ixvodex.fews.system.data.runs.LocalIntIdList;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;
import nl.ixvodex.util.IOUtils;

import org.apache.log4j.Logger;

/**
 * FEWS Export Time series Archive
 */
public class ExportTimeSeriesArchive {

	/** Logger to use */
	private static final Logger log = Logger.getLogger(ExportTimeSeriesArchive.class);

	private FewsArchiveWriter myFewsArchiveWriter;

	private ZipArchive myZipArchiveManifest;

	private LocalIntIdList myLocalIntIdList;
	private TimeSeriesBlobs myTimeSeriesBlobs;

	List timeSeriesIntIds;

	public ExportTimeSeriesArchive(final LocalIntIdList list, final Runs runs) {

		if (list == null) {
			throw new IllegalArgumentException("localIntIdList missing");
		}
		if (runs == null) {
			throw new IllegalArgumentException("runs missing");
		}

		myLocalIntIdList = list;
		// Only the blob storage of the runs is kept; the Runs object itself is not retained.
		myTimeSeriesBlobs = runs.getTimeSeriesBlobs();
	}

	public void exportArchive(final File archive) throws ForecastArchiverException {

		if (myFewsArchiveWriter == null) {
			myFewsArchiveWriter = new FewsArchiveWriter(archive);
		}

		if (myZipArchiveManifest != null) {
			myFewsArchiveWriter.writeArchiveManifest(myZipArchiveManifest);
		}

		try {
			write();
		} finally {
			close();
		}
	}

	private void write()
		throws ForecastArchiverException {

		log.info("Started writing TimeSeries data.");
		try {
			final TimeSeriesData timeSeriesData = (TimeSeriesData) ArchiveDataFactory.getInstance(ArchiveDataType.TIMESERIES);

			// One-element arrays let the anonymous callbacks update counters and the error slot,
			// since captured locals must be final.
			final int[] count = {0};

			TimeSeriesBlobsStorage.RowScanCallBack rowCounter = new TimeSeriesBlobsStorage.RowScanCallBack() {
				public void found(final LocalIntIdList localIntIdList,
								  final int pos,
								  final TimeSeriesBlob timeSeriesBlob,
								  final InputStream bytes,
								  final ReentrantLock lock) {
					count[0]++;
				}
			};
			// This is the counting pass. Its callback ignores the bytes, and it passes false where
			// the second scan passes true.
			myTimeSeriesBlobs.scanFull(myLocalIntIdList, rowCounter, false);

			final int[] newCount = {0};
			final Exception[] exception = {null};

			// The count must precede the objects because FewsArchiveReader reads this int first
			// and then exactly that many objects.
			myFewsArchiveWriter.createZipEntry(ArchiveDataType.TIMESERIES, count[0]);

			TimeSeriesBlobsStorage.RowScanCallBack rowScanCallBack = new TimeSeriesBlobsStorage.RowScanCallBack() {
				public void found(final LocalIntIdList localIntIdList,
								  final int pos,
								  final TimeSeriesBlob timeSeriesBlob,
								  final InputStream bytes,
								  final ReentrantLock lock) {

					// The callback cannot throw checked exceptions, so the first failure is stored
					// and every later row is skipped.
					if (exception[0] != null) return;
					try {
						final TimeSeries data = timeSeriesData.getData(timeSeriesBlob, IOUtils.readBytes(bytes));
						myFewsArchiveWriter.addDataToZipEntry(data);
						newCount[0]++;
					} catch (Exception e) {
						exception[0] = e;
					}
				}
			};
			myTimeSeriesBlobs.scanFull(myLocalIntIdList, rowScanCallBack, true);
			// The entry is closed before the stored failure is thrown, so the zip stream can still
			// be closed by close.
			myFewsArchiveWriter.closeZipEntry();
			if (exception[0] != null) {
				throw new ForecastArchiverException(exception[0].getMessage(), exception[0]);
			}

			// A differing count means rows appeared or vanished between the two scans. For
			// example, 100 counted but 98 written leaves a header that does not match the entry.
			if (newCount[0] != count[0]) {
				throw new ForecastArchiverException("Archived rows rolling barreled while creating archive");
			}
		} catch (Exception e) {
			throw new ForecastArchiverException(e.getMessage(), e);
		}
		log.info("Finished writing TimeSeries data.");
	}

	public void close() throws ForecastArchiverException {
		
		if (myFewsArchiveWriter != null) {
			myFewsArchiveWriter.close();
			myFewsArchiveWriter = null;
		}
	}

	/**
	 * Sets the manifest file of this archive. By default nothing is written to the zip file.
	 * 
	 */
	public void setArchiveManifest(final ZipArchive anArchiveManifest) {

		if (anArchiveManifest == null) {
			log.warn("Trying to set ArchiveManifest to null.");
		}
		else {
			myZipArchiveManifest = anArchiveManifest;
		}
	}
}
