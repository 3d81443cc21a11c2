/*
 * Writes the time series rows selected by a LocalIntIdList into a FEWS archive file. exportArchive
 * opens a FewsArchiveWriter, writes the manifest if one was set, and then write() scans the time
 * series blobs twice: first to count the rows, then to convert each row to a TimeSeries and add it
 * to one zip entry. close() runs in a finally block and clears the writer, so each export creates
 * a new writer for the file it is given.
 */
package nl.ixvodex.fews.system.plugin.archive;

import java.io.File;
import java.util.List;

import nl.ixvodex.fews.archiveserver.model.ZipArchive;
import nl.ixvodex.fews.master.data.forecastdata.TimeSeries;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.LocalIntIdList;
import nl.ixvodex.fews.system.data.runs.Runs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsStorage;

import org.apache.log4j.Logger;

/**
 * The purpose of this class is to create an archive of time series data.
 */
public class ExportTimeSeriesArchive
{

    private static final Logger log = Logger.getLogger(ExportTimeSeriesArchive.class);

    private FewsArchiveWriter myFewsArchiveWriter;
    private ZipArchive myZipArchiveManifest;
    private LocalIntIdList myLocalIntIdList;
    private TimeSeriesBlobs myTimeSeriesBlobs;
    List timeSeriesIntIds;

    public ExportTimeSeriesArchive(LocalIntIdList localIntIdList, Runs runs) {
        if (localIntIdList == null) {
            throw new IllegalArgumentException("localIntIdList missing");
        }
        if (runs == null) {
            throw new IllegalArgumentException("runs missing");
        }
        myLocalIntIdList = localIntIdList;
        myTimeSeriesBlobs = runs.getTimeSeriesBlobs();
    }

    /**
     * Export the archive of time series data.
     *
     * @param archive
     *            file where the TPZ will be created
     * @throws ForecastArchiverException
     */
    public void exportArchive(File archive) throws ForecastArchiverException {
        // After close() the writer is null, so every call to exportArchive opens a new writer for
        // the given file.
        if (myFewsArchiveWriter == null) {
            myFewsArchiveWriter = new FewsArchiveWriter(archive);
        }

        try {
            // The manifest is optional. When set, it is written before the time series entry.
            if (myZipArchiveManifest != null) {
                myFewsArchiveWriter.writeArchiveManifest(myZipArchiveManifest);
            }

            write();
        } finally {
            close();
        }
    }

    private void write() throws ForecastArchiverException {
        log.info("Started writing TimeSeries data.");

        try {
            final TimeSeriesData timeSeriesData = (TimeSeriesData) ArchiveDataFactory.getInstance(ArchiveDataType.TIMESERIES);
            // One-element array so the anonymous callback can update the counter.
            final int[] count = { 0 };
            TimeSeriesBlobsStorage.RowScanCallBack rowCounter = new TimeSeriesBlobsStorage.RowScanCallBack() {
                public void found(LocalIntIdList localIntIdList, int pos, TimeSeriesBlob timeSeriesBlob, byte[] data) {
                    count[0]++;
                }
            };
            // The zip entry is created with the number of rows, so the rows are counted in a
            // separate scan before any are written.
            myTimeSeriesBlobs.scanFull(myLocalIntIdList, rowCounter, false);

            final Exception[] exception = { null };
            final int[] newCount = { 0 };
            myFewsArchiveWriter.createZipEntry(ArchiveDataType.TIMESERIES, count[0]);
            TimeSeriesBlobsStorage.RowScanCallBack rowScanCallBack = new TimeSeriesBlobsStorage.RowScanCallBack() {
                public void found(LocalIntIdList localIntIdList, int pos, TimeSeriesBlob timeSeriesBlob, byte[] data) {
                    // found declares no checked exception, so the first failure is stored and
                    // every later row is skipped.
                    if (exception[0] != null) {
                        return;
                    }
                    try {
                        TimeSeries timeSeries = timeSeriesData.getData(timeSeriesBlob, data);
                        myFewsArchiveWriter.addDataToZipEntry(timeSeries);
                        newCount[0]++;
                    } catch (Exception e) {
                        exception[0] = e;
                    }
                }
            };

            myTimeSeriesBlobs.scanFull(myLocalIntIdList, rowScanCallBack, true);
            // The entry is closed before a stored failure is rethrown.
            myFewsArchiveWriter.closeZipEntry();
            if (exception[0] != null) {
                throw new ForecastArchiverException(exception[0].getMessage(), exception[0]);
            }
            // Both scans must see the same rows. If 10 rows were counted but 11 were written, the
            // export fails.
            if (newCount[0] != count[0]) {
                throw new ForecastArchiverException("Archived rows rolling barreled while creating archive");
            }
        } catch (DataStoreException e) {
            throw new ForecastArchiverException(e.getMessage(), e);
        }

        log.info("Finished writing TimeSeries data.");
    }

    public void close() throws ForecastArchiverException {
        if (myFewsArchiveWriter != null) {
            myFewsArchiveWriter.close();
            // Clearing the writer makes a second close() do nothing.
            myFewsArchiveWriter = null;
        }
    }

    public void setArchiveManifest(ZipArchive anArchiveManifest) {
        // A null manifest is ignored and any earlier manifest is kept.
        if (anArchiveManifest == null) {
            log.warn("Trying to set ArchiveManifest to null.");
        } else {
            myZipArchiveManifest = anArchiveManifest;
        }
    }

}
