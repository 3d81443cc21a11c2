/*
 * Writes the threshold events selected by a key set into a zip archive, with an optional manifest
 * entry first. exportArchive opens a FewsArchiveWriter on the target file and writes the manifest
 * set through setArchiveManifest. It then fetches the events from the database, stores them as one
 * entry, and closes the writer in every case. Because close drops the writer, a later
 * exportArchive call opens a fresh one.
 */
package nl.ixvodex.fews.system.plugin.archive;

import java.io.File;
import java.sql.SQLRecoverableException;
import java.util.List;
import java.util.Set;

import nl.ixvodex.fews.archiveserver.gen.ZipArchive;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.synchdata.SynchData;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;

import org.apache.log4j.Logger;

/**
 * FEWS Export Events Archive
 */
public class ExportThresholdEventsArchive {

	/** Logger to use */
	private static final Logger log = Logger.getLogger(ExportThresholdEventsArchive.class);

	private final ExtendedDataSource dataSource;
	private FewsArchiveWriter myFewsArchiveWriter;

	private ZipArchive myZipArchiveManifest;

	private Set myThresholdEventKeys;

	List timeSeriesIntIds;

	/**
	 * Both arguments are required. The key set is kept by reference, so changes the caller makes
	 * to it before exportArchive affect what is exported.
	 */
	public ExportThresholdEventsArchive(final ExtendedDataSource dataSource, final Set thresholdEventKeys) {

		if (dataSource == null) {
			throw new IllegalArgumentException("dataSource == null");
		}
		if (thresholdEventKeys == null) {
			throw new IllegalArgumentException("threshold EventKeys missing");
		}
		this.dataSource = dataSource;
		myThresholdEventKeys = thresholdEventKeys;
	}

	public void exportArchive(final File archive) throws Exception {

		if (myFewsArchiveWriter == null) {
			myFewsArchiveWriter = new FewsArchiveWriter(archive);
		}

		try {
			if (myZipArchiveManifest != null) {
				myFewsArchiveWriter.writeArchiveManifest(myZipArchiveManifest);
			}

			write();
		} finally {
			close();
		}
	}

	private void write() throws Exception {

		ArchiveData thresholdEventsData = ArchiveDataFactory.getInstance(ArchiveDataType.THRESHOLDEVENTS);
		// An empty key set writes no threshold-event entry at all.
		if (myThresholdEventKeys.size() > 0) {
			// The loop exists only to retry. A SQLRecoverableException gets a new connection and
			// repeats the whole fetch. Success breaks out, and any other exception leaves the
			// loop.
			while (true) {
				try {
					final SynchData[] thresholdEventSynchData;
					ExtendedConnection connection = dataSource.getConnection();
					try {
						thresholdEventSynchData = thresholdEventsData.getData(
							myThresholdEventKeys,
							new DatabaseConnection(connection));
					} finally {
						// The connection is released before the zip write starts, so it is not
						// held while writing.
						connection.close();
					}
					// Every key must yield one record. For example, 5 keys returning 4 records
					// aborts the export.
					if (thresholdEventSynchData == null || thresholdEventSynchData.length != myThresholdEventKeys.size()) {
						throw new ForecastArchiverException("Could not retrieve all required ThresholdEvents from the datastore.");
					}
					myFewsArchiveWriter.writeSynchData(thresholdEventSynchData, ArchiveDataType.THRESHOLDEVENTS);
					break;
				} catch (SQLRecoverableException e) {
					if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
				} catch (ForecastArchiverException e) {
					throw e;
				} catch (Exception e) {
					throw new ForecastArchiverException(e.getMessage(), e);
				}
			}
		}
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
