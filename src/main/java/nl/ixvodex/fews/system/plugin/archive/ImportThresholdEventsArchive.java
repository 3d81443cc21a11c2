package nl.ixvodex.fews.system.plugin.archive;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.synchdata.SynchData;
import nl.ixvodex.fews.system.data.timeseries.threshold.ThresholdEvents;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;

/**
 * Import the ThresholdEvents stream from the FEWS Archive File.
 */
 public class ImportThresholdEventsArchive {


    private final ExtendedDataSource dataSource;

    private FewsArchiveReader myFewsArchiveReader;

    /**
     * Fixed at construction: 2592000000 ms = 30 × 86400000 ms, shared by every record this
     * instance imports.
     */
    private Timestamp myExpiryTime = new Timestamp(System.currentTimeMillis() + 2592000000l); //+30 days


	/**
     * Create this ImportThresholdEventsArchive class to import the ThresholdEvents
     * table information from a FEWS Archive File.
     *
     * @param dataSource the ExtendedDataSource
     */
    public ImportThresholdEventsArchive(ThresholdEvents eventsTable,
            ExtendedDataSource dataSource) {
        if (eventsTable == null) {
            throw new NullPointerException("Argument 'eventsTable' missing");
        }
        if (dataSource == null) {
            throw new IllegalArgumentException("dataSource == null");
        }
        this.dataSource = dataSource;
    }

    /**
     * Insert the threshold events records held by the FEWS Archive File
     * into the database.
     *
     * @param archive Archive File
     * @throws ForecastArchiverException import failed
     */
    public void importArchive(File archive)
            throws ForecastArchiverException {
        if (archive == null) {
            throw new NullPointerException("Argument 'archive' missing");
        }
        if (!archive.exists()) {
            throw new IllegalArgumentException("Archive file does not exist: "
                    + archive.getPath());
        }
        // Create the Archive File Reader
        try {
            // Only the THRESHOLDEVENTS stream is read; no task run ids are checked before
            // inserting.
            myFewsArchiveReader = new FewsArchiveReader(archive);
            try {
                insertData(ArchiveDataType.THRESHOLDEVENTS);
            } finally {
                myFewsArchiveReader.close();
            }
        } catch (IOException e) {
            throw new ForecastArchiverException(e.getMessage(), e);
        }
    }

    private void insertData(ArchiveDataType archiveDataType)
    throws ForecastArchiverException {

        // Records collect here and are inserted whenever their byte counts reach 5242880 (5 MB).
        // The list and counter are then reset.
        final List list = new ArrayList(100);

        // One-element array so the anonymous callback can change it.
        final int[] byteRead = { 0 };

        final ArchiveData data = ArchiveDataFactory.getInstance(archiveDataType);

        FewsArchiveReader.ArchiveReaderCallBack callback = new FewsArchiveReader.ArchiveReaderCallBack() {

            public void found(Object synchDatum,int byteCount) throws IOException {
                list.add(synchDatum);
                byteRead[0] += byteCount;
                if(byteRead[0] < 5242880) {
                    return;
                }
                insertData(list, data);
                list.clear();
                byteRead[0] = 0;
            }
        };

        try {
            myFewsArchiveReader.read(archiveDataType, callback);
            // Inserts the remainder under 5 MB; an empty stream inserts nothing.
            if(list.size() > 0) {
                insertData(list, data);
            }
        } catch (IOException e) {
            throw new ForecastArchiverException(e.getMessage(), e);
        }
    }


    /**
     * One connection per batch, closed in finally. Any failure becomes an IOException so it can
     * pass back through the reader callback.
     */
    private void insertData(List list, ArchiveData archiveData) throws IOException {
        // Convert the list to an array
        SynchData[] synchData = (SynchData[]) list.toArray(new SynchData[list.size()]);
        // Set the synchData expiry times
        insertExpiryTime(synchData);
        // Insert a batch of data records
        try {
            ExtendedConnection connection = dataSource.getConnection();
            try {
                archiveData.insertData(synchData, new DatabaseConnection(connection));
            } finally {
                connection.close();
            }
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
    }


	/**
     * Set the time the data records will expire (30 days from now).
     */
    private void insertExpiryTime(SynchData[] synchData) {

        // A record whose expiry cannot be set is still inserted with its existing expiry.
        for (int i = 0; i < synchData.length; i++) {
            try {
                synchData[i].setExpiryTime(myExpiryTime);
            } catch (MCException ignore) {
                // ignored
            }
        }
    }


}
