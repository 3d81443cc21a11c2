package nl.ixvodex.fews.system.plugin.archive;

import java.io.File;
import java.util.List;
import java.util.Set;

import nl.ixvodex.fews.archiveserver.model.ZipArchive;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.synchdata.SynchData;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;

import org.apache.log4j.Logger;

/**
 * This contains the logic needed to create the Archive for Threshold Events.
 *
 * This class manages the creation and adding of Threshold Events to the archive.
 * It also manages the ArchiveManifest for the Archive.
 */
public class ExportThresholdEventsArchive {

    private static final Logger log = Logger.getLogger(ExportThresholdEventsArchive.class);

    /** The extended datasource used for the export */
    private final ExtendedDataSource dataSource;
    /** The ArchiveWriter used to write the archive */
    private FewsArchiveWriter myFewsArchiveWriter;
    /** The ZipArchive block to write for the archive*/
    private ZipArchive myZipArchiveManifest;
    /** Set of ThresholdEventKeys to export*/
    private Set myThresholdEventKeys;

    List timeSeriesIntIds;
    
    /**
     * Constructor to take the data source and the ThresholdEvent keys for the
     * archive.
     * @param dataSource - the extended data source.
     * @param thresholdEventKeys - the set of keys to be exported.
     */
    public ExportThresholdEventsArchive(ExtendedDataSource dataSource, Set thresholdEventKeys) {
        if (dataSource == null) throw new IllegalArgumentException("dataSource == null");
        if (thresholdEventKeys == null) throw new IllegalArgumentException("threshold EventKeys missing");
        this.dataSource = dataSource;
        myThresholdEventKeys = thresholdEventKeys;
    }

    /**
     * Create an archive containing the Threshold Events
     * are exported.
     *
     * @param archive the file that would contain all the events
     * @throws nl.ixvodex.fews.system.plugin.archive.ForecastArchiverException
     *          On any error creating the archive.
     */
    public void exportArchive(File archive) throws ForecastArchiverException {
        // The writer is created on first use. close() clears it, so an export after a close opens
        // a new writer on the given file.
        if (myFewsArchiveWriter == null) {
            myFewsArchiveWriter = new FewsArchiveWriter(archive);
        }
        try {
            // The manifest, if one is set, is written before the event data.
            if(myZipArchiveManifest!=null){
                myFewsArchiveWriter.writeArchiveManifest(myZipArchiveManifest);
            }
            write();
        } finally {
            close();
        }
    }

    /**
     * Writes the data to the archive.
     * @throws ForecastArchiverException - on any error creating the archive.
     */
    private void write() throws ForecastArchiverException {
        ArchiveData thresholdEventsData = ArchiveDataFactory.getInstance(ArchiveDataType.THRESHOLDEVENTS);

        // Write the Threshold Events data
        if (myThresholdEventKeys.size() > 0) {
            // With an empty key set no data is read, and the archive holds at most the manifest.
            SynchData[] ThresholdEventSynchData;
            try {
                // The connection is closed in finally, even when the query fails.
                ExtendedConnection connection = dataSource.getConnection();
                try {
                    ThresholdEventSynchData = thresholdEventsData.getData(myThresholdEventKeys, new DatabaseConnection(connection));
                } finally {
                    connection.close();
                }
            } catch (Exception e) {
                // Any exception from opening the connection or from the query becomes a
                // ForecastArchiverException.
                throw new ForecastArchiverException(e.getMessage(), e);
            }
            // The number of returned records must equal the number of keys; any difference aborts
            // before event data is written.
            if (ThresholdEventSynchData == null || ThresholdEventSynchData.length != myThresholdEventKeys.size()) {
                throw new ForecastArchiverException("Could not retrieve all required ThresholdEvents from the datastore.");
            }
            myFewsArchiveWriter.writeSynchData(ThresholdEventSynchData, ArchiveDataType.THRESHOLDEVENTS);
        }
    }

    /**
     * Closes the archive.
     * @throws ForecastArchiverException on any error writing the archive.
     */
    public void close() throws ForecastArchiverException {
        if (myFewsArchiveWriter != null) {
            myFewsArchiveWriter.close();
            myFewsArchiveWriter = null;
        }
    }

    /**
     * Sets the ZipArchive to be written to the archive.
     * This is the ArchiveManifest for the archive.
     * @param anArchiveManifest the ZipArchive to be written to the archive.
     */
    public void setArchiveManifest(ZipArchive anArchiveManifest) {
        // A null manifest is ignored with a warning, so a previously set manifest stays in use.
        if (anArchiveManifest == null) {
            log.warn("Trying to set ArchiveManifest to null.");
        } else {
            myZipArchiveManifest = anArchiveManifest;
        }
    }
}
